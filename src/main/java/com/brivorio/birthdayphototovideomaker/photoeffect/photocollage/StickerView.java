/*
 * Displays and edits a photo collage: a centred base bitmap, a tiled texture background, stickers,
 * overlay items and shapes, and freehand strokes, all drawn in onDraw in that order. Touch input
 * goes to one of three paths. In freehand mode it extends drawPath. A down on a corner handle of
 * the selected sticker starts resizing through dragSelected. Any other touch goes to
 * TouchGestureHandler, which calls back findTouchedObject, configureObject, applyTouchAction and
 * the drag callbacks. Fields such as selectedSticker, draggedSticker and resizeMode carry state
 * between these callbacks, and releasing a dragged sticker over another sticker swaps their
 * bitmaps.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.photocollage;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import unnamed.DrawingTool;
import unnamed.LayerItem;
import unnamed.OverlayItem;
import unnamed.OverlayShape;
import unnamed.Sticker;
import unnamed.StickerHandle;
import unnamed.TouchGestureHandler;

@SuppressLint({"NewApi"})
public class StickerView extends View implements TouchGestureHandler.TouchListener {
    // Set by applyTouchAction while a sticker is being moved; handleTouchStart reads it on
    // ACTION_UP to swap with the sticker under the finger, then clears it.
    public Sticker draggedSticker;
    public Paint guidePaint;
    public boolean freeHandDrawMode;
    public BitmapDrawable textureDrawable;
    public DrawingTool drawingTool;
    // Tools that finished a stroke on ACTION_UP in freehand mode; onDraw replays all of them every
    // frame in unscaled view coordinates.
    public List<DrawingTool> pendingDrawings;
    // One path shared by every freehand stroke: each ACTION_DOWN adds a new contour with moveTo,
    // and the whole path is drawn with the current strokePaint.
    public Path drawPath;
    public Paint strokePaint;
    // Lower limits, in pixels, on a sticker's bounds while resizing; isOverlappingOrTooSmall
    // rejects any handle move that goes below them.
    public float minWidth;
    public float minHeight;
    public StickerHandle touchedHandle;
    public Sticker selectedSticker;
    public ArrayList<Sticker> stickers;
    // Drawn after the stickers and hit-tested before them, so overlays sit on top for both drawing
    // and touch.
    public ArrayList<Object> overlays;//this is a list of either OverlayItem or OverlayShape
    // Left pointing at the last sticker that findTouchedObject tested, whether or not it was hit.
    public Object touchedObject;
    public TouchGestureHandler touchHandler;
    public TouchGestureHandler.TouchState touchState;
    public boolean resizeMode;
    public boolean showGuides;
    // Bit 0x1 is passed with the rotation angle in configureObject; bit 0x2 chooses between
    // separate x/y scaling and the averaged uniform scale.
    public int controlFlags;
    // Zoom applied around the canvas centre to the base bitmap, stickers and overlays in onDraw;
    // freehand strokes and guides are drawn after it is undone.
    public float scaleFactor;
    public Bitmap bitmap;
    public int cornerAngle;
    public int blockPadding;
    public int drawColor;
    public int brushSize;
    // Integer positions of the previous resize event; dragSelected moves the handle by the
    // difference from them.
    public int lastTouchX;
    public int lastTouchY;
    // Every frame is clipped to this rect, so nothing outside it is drawn; the default is an empty
    // RectF until setFrameClipRect is called.
    public RectF frameClipRect;
    public StickerActionListener actionListener;

    // Delegates to the three-argument constructor, then sets the software layer type again, which
    // has no further effect.
    public StickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    // Stickers and layers start empty, controlFlags 1 enables rotation with uniform scaling, and
    // the minimum resize size is 50x50 pixels.
    public StickerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.layers = new ArrayList();
        this.stickers = new ArrayList();
        this.overlays = new ArrayList();
        this.touchHandler = new TouchGestureHandler(this);
        this.touchState = new TouchGestureHandler.TouchState();
        this.showGuides = true;
        this.controlFlags = 1;
        this.guidePaint = new Paint();
        this.resizeMode = false;
        this.pendingDrawings = new ArrayList<>();
        this.drawPath = new Path();
        this.drawColor = Color.WHITE;
        this.brushSize = 10;
        this.frameClipRect = new RectF();
        this.minWidth = 50.0F;
        this.minHeight = 50.0F;
        this.scaleFactor = 1.0F;
        // A software layer type makes the view draw without hardware acceleration.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        // Must run after drawColor and brushSize are assigned, because the paint copies both.
        initStrokePaint();
    }

    // Throws ClassCastException for anything but a DrawingTool. Only the stroke width is kept, in
    // brushSize; strokePaint keeps its old width until setBrushSize is called.
    public void setDrawingObject(Object object) {
        this.drawingTool = ((DrawingTool) object);
        this.drawingTool.getColor();
        this.brushSize = this.drawingTool.getStrokeWidth();
        this.drawingTool.getRadius();
        this.drawingTool.getStyle();
        this.drawingTool.getAlpha();
        this.drawingTool = null;
    }

    public void setFreHandDrawMode(boolean mode) {
        this.freeHandDrawMode = mode;
    }

    // Because the single drawPath is always drawn with strokePaint, changing the colour also
    // recolours every freehand stroke already made.
    public void setDrawColor(int color) {
        this.drawColor = color;
        this.strokePaint.setColor(color);
        invalidate();
    }

    // Like the colour, the new width applies to the whole existing drawPath on the next draw.
    public void setBrushSize(int size) {
        this.brushSize = size;
        this.strokePaint.setStrokeWidth(this.brushSize);
        invalidate();
    }

    public final void initStrokePaint() {
        this.strokePaint = new Paint();
        this.strokePaint.setStrokeWidth(this.brushSize);
        this.strokePaint.setAntiAlias(true);
        this.strokePaint.setDither(true);
        this.strokePaint.setStyle(Paint.Style.STROKE);
        this.strokePaint.setStrokeJoin(Paint.Join.ROUND);
        this.strokePaint.setStrokeCap(Paint.Cap.ROUND);
        this.strokePaint.setColor(this.drawColor);
    }

    @Override
    public Object findTouchedObject(TouchGestureHandler.TouchState state) {
        float x = state.getX();
        float y = state.getY();
        for (int i = this.overlays.size() - 1; i >= 0; i--) {
            Object item = this.overlays.get(i);
            if ((item instanceof OverlayItem)) {
                if (((OverlayItem) item).containsPoint(x, y)) {
                    return item;
                }
            } else if (((item instanceof OverlayShape)) && (((OverlayShape) item).containsPoint(x, y))) {
                return item;
            }
        }
        for (int j = this.stickers.size() - 1; j >= 0; j--) {
            Object item = this.stickers.get(j);
            if ((item instanceof Sticker)) {
                this.touchedObject = item;
                if (((Sticker) this.touchedObject).isPointInside(x, y)) {
                    return this.touchedObject;
                }
            }
        }
        return null;
    }

    @Override
    public void onDragStart(Object object, TouchGestureHandler.TouchState state) {
        // Any non-sticker target, or null, clears the selection, so the resize handles only apply
        // to a sticker.
        if ((object instanceof Sticker)) {
            this.selectedSticker = ((Sticker) object);
        } else {
            this.selectedSticker = null;
        }
        // Throws NullPointerException if no listener was set.
        this.actionListener.onStickerDragStart(object, state);
    }

    @Override
    public void onObjectSelected(Object object, TouchGestureHandler.TouchState state) {
        this.touchState.set(state);
        Log.e("lp", "selecte object");
        invalidate();
    }

    @Override
    public void configureObject(Object object, OverlayShape.OverlayParams overlayParams) {
        if ((object instanceof OverlayItem)) {
            OverlayItem overlayItem = (OverlayItem) object;
            overlayParams.set(overlayItem.getCenterX(), overlayItem.getCenterY(), (this.controlFlags & 0x2) == 0, (overlayItem.getScaleX() + overlayItem.getScaleY()) / 2.0F, (this.controlFlags & 0x2) != 0, overlayItem.getScaleX(), overlayItem.getScaleY(), (this.controlFlags & 0x1) != 0, overlayItem.getAngle());
        } else if ((object instanceof OverlayShape)) {
            OverlayShape overlayShape = (OverlayShape) object;
            overlayParams.set(overlayShape.getCenterX(), overlayShape.getCenterY(), (this.controlFlags & 0x2) == 0, (overlayShape.getScaleX() + overlayShape.getScaleY()) / 2.0F, (this.controlFlags & 0x2) != 0, overlayShape.getScaleX(), overlayShape.getScaleY(), (this.controlFlags & 0x1) != 0, overlayShape.getAngle());
        } else if ((object instanceof Sticker)) {
            Sticker sticker = (Sticker) object;
            overlayParams.set(sticker.getCenterX(), sticker.getCenterY(), (this.controlFlags & 0x2) == 0, (sticker.getScaleX() + sticker.getScaleY()) / 2.0F, (this.controlFlags & 0x2) != 0, sticker.getScaleX(), sticker.getScaleY(), (this.controlFlags & 0x1) != 0, sticker.getAngle());
        }
    }

    @Override
    public void onDragEnd(Object object, TouchGestureHandler.TouchState state) {
        if ((object instanceof Sticker)) {
            this.selectedSticker = ((Sticker) object);
        } else {
            this.selectedSticker = null;
        }
        this.actionListener.onStickerDragEnd(object, state);
    }

    @Override
    public boolean applyTouchAction(Object object, OverlayShape.OverlayParams params, TouchGestureHandler.TouchState state) {
        this.touchState.set(state);
        boolean flag = false;
        if ((object instanceof OverlayItem)) {
            flag = ((OverlayItem) object).applyTransform(params);
        } else if ((object instanceof Sticker)) {
            this.draggedSticker = ((Sticker) object);
            flag = ((Sticker) object).applyTransform(params);
        } else if ((object instanceof OverlayShape)) {
            flag = ((OverlayShape) object).applyTransform(params);
        }
        invalidate();
        return flag;
    }

    // Clears the selected flag on every sticker, but selectedSticker itself is left as it is.
    public void clearStickerSelection() {
        Iterator<Sticker> iterator = this.stickers.iterator();

        while (iterator.hasNext()) {
            iterator.next().setSelected(false);
        }

    }

    public Bitmap getBitmap() {
        return this.bitmap;
    }


    public int getBlockPadding() {
        return this.blockPadding;
    }

    public int getCornerAngle() {
        return this.cornerAngle;
    }

    // Returns the live list, so changes made by the caller affect drawing and hit-testing.
    public ArrayList<Sticker> getImages() {
        return this.stickers;
    }

    public ArrayList<LayerItem> getLayers() {
        return this.layers;
    }

    public int getLayersCount() {
        return this.layers.size();
    }

    // Renders the whole view, then crops a rectangle the size of the base bitmap centred in the
    // view, where onDraw places it. For example, a 1080x1200 view and a 1000x1000 bitmap give a
    // crop from (40,100). Needs a non-null bitmap no larger than the view, or Bitmap.createBitmap
    // throws.
    public Bitmap getSavedBitmap() {
        Bitmap viewBitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(viewBitmap));

        return Bitmap.createBitmap(viewBitmap, getWidth() / 2 - bitmap.getWidth() / 2, getHeight() / 2 - bitmap.getHeight() / 2, bitmap.getWidth(), bitmap.getHeight());
    }

    @Deprecated
    public int getStickersCount() {
        return this.stickers.size();
    }

    // Swaps only with the first other sticker, in list order, whose block rect contains the point;
    // if none does, nothing changes.
    public void swapWithStickerAt(Sticker sticker, int x, int y) {
        for (int i = 0; ; i++) {
            if (i >= this.stickers.size()) {
                return;
            }
            if ((sticker != this.stickers.get(i)) && (this.stickers.get(i).getBlockRect().contains(x, y))) {
                swapStickers(sticker, this.stickers.get(i));
                return;
            }
        }
    }

    public final void drawBackground(Canvas c) {
        if (textureDrawable != null) {
            textureDrawable.draw(c);
        }
    }

    // The first bitmap is saved before being overwritten. Each sticker keeps its own block rect
    // and is refitted to it with its new bitmap.
    public void swapStickers(Sticker first, Sticker second) {
        Bitmap firstBitmap = first.getBitmap();
        first.setBitmap(second.getBitmap());
        fitStickerToBounds(getResources(), first);
        second.setBitmap(firstBitmap);
        fitStickerToBounds(getResources(), second);
        invalidate();
    }

    // Handles are tested in the order top-left, top-right, bottom-right, bottom-left, so where two
    // overlap the earlier one wins. Without a selected sticker the result is always null.
    public final StickerHandle findTouchedHandle(MotionEvent event) {
        StickerHandle handle = null;
        if (this.selectedSticker != null) {
            if (this.selectedSticker.topLeftHandle.contains(event.getX(), event.getY())) {
                handle = this.selectedSticker.topLeftHandle;
            } else if (this.selectedSticker.topRightHandle.contains(event.getX(), event.getY())) {
                handle = this.selectedSticker.topRightHandle;
            } else if (this.selectedSticker.bottomRightHandle.contains(event.getX(), event.getY())) {
                handle = this.selectedSticker.bottomRightHandle;
            } else if (this.selectedSticker.bottomLeftHandle.contains(event.getX(), event.getY())) {
                handle = this.selectedSticker.bottomLeftHandle;
            } else {
                handle = null;
            }
        }
        return handle;
    }

    public final void handleTouchStart(MotionEvent event) {
        // A down on a corner handle turns on resizeMode, and nothing here turns it off; only
        // setResizeMode does.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // For a resize gesture, onTouchEvent then passes this same down event to dragSelected,
            // which records the start position.
            this.touchedHandle = findTouchedHandle(event);
            if (this.touchedHandle != null) {
                this.resizeMode = true;
                return;
            } else {
                clearStickerSelection();
                onDragEnd(null, null);
                return;
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP && this.draggedSticker != null) {
            // The release position, truncated to integers, picks the sticker to swap with.
            swapWithStickerAt(this.draggedSticker, (int) event.getX(), (int) event.getY());
            this.draggedSticker = null;
        }
    }

    // Always consumes the event. Each move shifts the handle by the change since the last event
    // and rebuilds the bounds. If the result overlaps another sticker or falls below the minimum
    // size, the same shift is undone. For example, from (100,100) to (110,95) the handle moves by
    // (10,-5), and it moves back if the width becomes 48 with a minimum of 50.
    public final boolean dragSelected(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                this.lastTouchX = ((int) event.getX());
                this.lastTouchY = ((int) event.getY());
                break;
            case MotionEvent.ACTION_MOVE:
                // Needs touchedHandle and selectedSticker to be set, which the down that entered
                // resize mode provides.
                this.touchedHandle.moveBy(event.getX() - this.lastTouchX, event.getY() - this.lastTouchY);
                this.selectedSticker.updateBounds();
                if (isOverlappingOrTooSmall(this.selectedSticker)) {
                    this.touchedHandle.moveBy(-(event.getX() - this.lastTouchX), -(event.getY() - this.lastTouchY));
                    this.selectedSticker.updateBounds();
                }
                this.lastTouchX = ((int) event.getX());
                this.lastTouchY = ((int) event.getY());
                break;
        }
        invalidate();
        return true;
    }

    // Appends the sticker, so it is drawn last and found first by findTouchedObject.
    public void addSticker(Sticker sticker) {
        if ((sticker instanceof Sticker)) {
            this.stickers.add(sticker);
        } else {
            LayerItem layerItem = new LayerItem();

            // insert before the first pinned sticker, or before the last one if none is pinned
            for (int i = 0; ; i++) {
                if (i >= this.stickers.size()) {
                    break;
                }
                if (!this.stickers.get(i).isPinned() && this.stickers.size() != i + 1) {
                    continue;
                }
                if (i != 0) {
                    this.stickers.add(i, sticker);
                } else {
                    this.stickers.add(i, sticker);
                }
                break;
            }
            if (this.stickers.size() == 0) {
                this.stickers.add(sticker);
            }
            // The thumbnail is a 50x50 scaled copy of the sticker's bitmap.
            layerItem.setIndex(getLayers().size() != 0 ? getLayers().size() - 1 : 0);
            layerItem.setThumbnail(Bitmap.createScaledBitmap(sticker.getBitmap(), 50, 50, true));
            getLayers().add(layerItem);
        }
    }

    // Releases every sticker and recycles the base bitmap. When the list was not empty it is
    // set to null, so the view is not drawn or touched after detaching.
    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (this.stickers.size() > 0) {
            for (Sticker sticker : this.stickers) {
                sticker.release();
            }
            this.stickers.clear();
            this.stickers = null;
        }
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
        }
        System.gc();
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();
        canvas.clipRect(this.frameClipRect);
        drawBackground(canvas);

        canvas.save();
        canvas.scale(this.scaleFactor, this.scaleFactor, canvas.getWidth() / 2, canvas.getHeight() / 2);
        if (this.bitmap != null)
            canvas.drawBitmap(this.bitmap, getWidth() / 2 - this.bitmap.getWidth() / 2, getHeight() / 2 - this.bitmap.getHeight() / 2, null);
        // The loop draws each sticker and, once the index reaches the end, draws the rest of the
        // frame and returns, so an empty sticker list still draws overlays and strokes.
        for (int i = 0; ; i++) {
            if (i >= this.stickers.size()) {
                for (int j = 0; ; j++) {

                    if (j >= this.overlays.size()) {
                        break;
                    } else if ((this.overlays.get(j) instanceof OverlayItem))
                        ((OverlayItem) this.overlays.get(j)).draw(canvas);
                    else {
                        ((OverlayShape) this.overlays.get(j)).draw(canvas);
                    }
                }

                canvas.restore();

                for (DrawingTool drawingTool : pendingDrawings) {
                    drawingTool.draw(canvas);
                }
                if (this.drawingTool != null) {
                    drawingTool.draw(canvas);
                }
                canvas.drawPath(drawPath, strokePaint);

                if (this.showGuides) {
                    drawTouchGuides(canvas);
                }
                canvas.restore();
                return;
            }
            this.stickers.get(i).draw(canvas);

        }


    }

    // In freehand mode every event is consumed. ACTION_DOWN starts drawPath at the touch point and
    // each ACTION_MOVE extends it; the current tool, if any, receives moves and the final up.
    public boolean onTouchEvent(MotionEvent ev) {
        if (this.freeHandDrawMode) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    drawPath.moveTo(ev.getX(), ev.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    drawPath.lineTo(ev.getX(), ev.getY());
                    if (drawingTool != null)
                        drawingTool.onTouch(ev);
                    break;
                case MotionEvent.ACTION_UP:
                    if (drawingTool != null) {
                        pendingDrawings.add(drawingTool);
                        drawingTool.onTouch(ev);
                        // Once finished, the tool is kept in pendingDrawings and the next stroke
                        // starts with no current tool.
                        drawingTool = null;
                    }
                    break;
            }

            invalidate();
            return true;
        } else {
            // The handle hit test runs first for every event, so a down can switch on resizeMode
            // before the event is routed.
            handleTouchStart(ev);
            if (this.resizeMode)
                return dragSelected(ev);
            else
                return touchHandler.onTouchEvent(ev);
        }
    }

    // Because && binds tighter than ||, the width check applies whatever the other sticker is. The
    // size checks only run inside the loop, so with an empty list the result is false. A sticker
    // compared with itself counts only for size.
    public final boolean isOverlappingOrTooSmall(Sticker sticker) {
        Iterator<Sticker> iterator = this.stickers.iterator();

        while (iterator.hasNext()) {
            Sticker other = iterator.next();
            if (sticker != other && RectF.intersects(other.bounds, sticker.bounds) || sticker.bounds.width() < minWidth) {
                return true;
            }

            if (sticker.bounds.height() < this.minHeight) {
                return true;
            }
        }

        return false;
    }

    // Uses the larger of the width-fit and height-fit scales so the bitmap covers the whole block
    // rect. For example, a 200x300 block and a 400x400 bitmap give a width scale of 0.5 and a
    // height of 200, which is below 300, so the scale becomes 0.75 and the bitmap is 300x300.
    public final void fitStickerToBounds(Resources resources, Sticker sticker) {
        RectF stickerBounds = sticker.getBlockRect();
        float bitmapHeight = sticker.getBitmap().getHeight();
        float bitmapWidth = sticker.getBitmap().getWidth();
        float widthScale = stickerBounds.width() / bitmapWidth;
        float scaledHeight = bitmapHeight * widthScale;
        float scale;
        if (scaledHeight < stickerBounds.height()) {
            scale = stickerBounds.height() / bitmapHeight;
        } else {
            scale = widthScale;
        }
        sticker.scaleToFill = true;

        sticker.placeAt(resources, stickerBounds.centerX(), stickerBounds.centerY(), scale);
    }

    // Requires a non-empty sticker list. Uses the same covering scale as fitStickerToBounds for
    // the last sticker's block rect, but centres the sticker at the given point instead of at the
    // rect's centre.
    public void placeLastSticker(Context context, float centerX, float centerY, RectF containerBounds) {
        float bitmapHeight;
        float bitmapWidth;
        float scale;
        float scaledHeight;

        Resources resources = context.getResources();
        if ((this.stickers.get(this.stickers.size() - 1) instanceof Sticker)) {
            RectF targetRect = this.stickers.get(this.stickers.size() - 1).getBlockRect();
            bitmapHeight = this.stickers.get(this.stickers.size() - 1).getBitmap().getHeight();
            bitmapWidth = this.stickers.get(this.stickers.size() - 1).getBitmap().getWidth();
            scale = targetRect.width() / bitmapWidth;
            scaledHeight = bitmapHeight * scale;
            if (scaledHeight < targetRect.height()) {
                scale = targetRect.height() / bitmapHeight;
            }
            this.stickers.get(this.stickers.size() - 1).placeAt(resources, centerX, centerY, scale);
        }
    }

    // Draws only while a pointer is down, for at most two pointers. Each circle has radius 40
    // times the reported touch size, so a size of 0.5 gives 20 pixels. With two pointers a line
    // joins them.
    public final void drawTouchGuides(Canvas canvas) {
        if (this.touchState.isDown()) {
            this.guidePaint.setColor(Color.BLACK);
            this.guidePaint.setStrokeWidth(1.0F);
            this.guidePaint.setStyle(Paint.Style.STROKE);
            this.guidePaint.setAntiAlias(true);
            float[] xValues = this.touchState.getXs();
            float[] yValues = this.touchState.getYs();
            float[] touchSizes = this.touchState.getTouchSizes();
            int pointCount = Math.min(this.touchState.getPointerCount(), 2);
            for (int i = 0; i < pointCount; i++) {
                float touchX = xValues[i];
                float touchY = yValues[i];
                float touchRadius = 20.0F * touchSizes[i];
                canvas.drawCircle(touchX, touchY, 2 * touchRadius, this.guidePaint);
            }
            if (pointCount == 2) {
                this.guidePaint.setStrokeWidth(2.0F);
                canvas.drawLine(xValues[0], yValues[0], xValues[1], yValues[1], this.guidePaint);
            }
        }
    }

    // The previous bitmap is recycled before it is replaced, so callers must not keep drawing it.
    public void setBitmap(Bitmap bitmap) {
        if (this.bitmap != null) {
            this.bitmap.recycle();
            this.bitmap = null;
            System.gc();
        }
        this.bitmap = bitmap;
        invalidate();
    }

    // Shifts each sticker's own padding by the change in the view-wide value, which keeps
    // differences between stickers. For example, going from 10 to 15 adds 5 to every sticker. The
    // stored value is updated only after the loop, so the difference is computed from the old
    // value.
    public void setBlockPadding(int padding) {
        int paddingDifference = padding - blockPadding;
        Log.e("pad", paddingDifference + " " + padding + " " + blockPadding);

        for (int i = 0; ; i++) {
            if (i >= this.stickers.size()) {
                this.blockPadding = padding;
                return;
            }
            if ((this.stickers.get(i) instanceof Sticker)) {
                this.stickers.get(i).setBlockPadding(this.stickers.get(i).getBlockPadding() + paddingDifference);
            }
        }
    }

    // Works like setBlockPadding: each sticker's corner angle is shifted by the difference between
    // the new and old view-wide values.
    public void setCornerAngle(int angle) {
        int angleDiff = angle - cornerAngle;
        for (int i = 0; ; i++) {
            if (i >= this.stickers.size()) {
                this.cornerAngle = angle;
                return;
            }
            if ((this.stickers.get(i) instanceof Sticker)) {
                this.stickers.get(i).setCornerAngle(this.stickers.get(i).getCornerAngle() + angleDiff);
            }
        }
    }

    // Stores the given rect itself and does not invalidate, so the change appears on the next
    // draw.
    public void setFrameClipRect(RectF clipRect) {
        this.frameClipRect = clipRect;
    }

    public void setLayers(ArrayList<LayerItem> layers) {
        this.layers = layers;
    }

    // Stores the listener for drag start and end, which onDragStart and onDragEnd call without a
    // null check.
    public void setStickerActionListener(StickerActionListener listener) {
        this.actionListener = listener;
    }

    public void setResizeMode(boolean enabled) {
        this.resizeMode = enabled;
    }

    // Read on the next onDraw. The texture bounds depend on it but are only recomputed through
    // updateBackgroundBounds, which setTexture calls.
    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    // The texture repeats in both directions to fill the bounds set by updateBackgroundBounds.
    public void setTexture(Bitmap bitmap) {
        this.textureDrawable = new BitmapDrawable(getResources(), bitmap);
        textureDrawable.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
        updateBackgroundBounds();
    }

    // Replaces the list without releasing the old stickers, and leaves layers unchanged.
    public void clearStickers() {
        this.stickers = new ArrayList<Sticker>();
    }

    public void resetBlockPadding() {
        blockPadding = 0;
    }

    // Shrinks the view rect about its centre by 1/scaleFactor. For example, a 1000x800 view at
    // scale 2 gives bounds (250,200) to (750,600). Before layout the width and height are 0, so
    // the bounds are empty.
    public final void updateBackgroundBounds() {
        if (this.textureDrawable == null) {
            return;
        } else {
            RectF frameRect = new RectF(0, 0, getWidth(), getHeight());
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(1.0F / this.scaleFactor, 1.0F / this.scaleFactor, frameRect.centerX(), frameRect.centerY());
            scaleMatrix.mapRect(frameRect);
            this.textureDrawable.setBounds((int) frameRect.left, (int) frameRect.top, (int) frameRect.right, (int) frameRect.bottom);
        }
    }

    // Thumbnail entries for the layer list, kept separately from stickers; they are not drawn by
    // this view.
    public ArrayList<LayerItem> layers;
    // Receives the start and end of each drag, with the object that was dragged, or null when a
    // touch misses every handle.
    public interface StickerActionListener {
        void onStickerDragEnd(Object object, TouchGestureHandler.TouchState state);

        void onStickerDragStart(Object object, TouchGestureHandler.TouchState state);
    }
}
