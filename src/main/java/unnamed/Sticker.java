package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.List;

/**
 * A photo clipped to its block (the rectangle of its four corner handles), inset by the padding and
 * rounded by the corner value. It always covers the inset block; touch moves and zooms it within.
 */
public class Sticker extends OverlayShape {
    public StickerHandle topLeftHandle, topRightHandle, bottomRightHandle, bottomLeftHandle;
    // the block, as the handles span it
    public RectF bounds = new RectF();
    public boolean scaleToFill;
    public boolean selected;
    public int blockPadding, cornerAngle;
    // the photo is zoomed at most to this size, unless covering the block needs more
    public int maxWidth, maxHeight;
    public String source;
    public Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public Sticker(Bitmap bitmap, Resources resources) {
        super(bitmap);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(2 * resources.getDisplayMetrics().density);
    }

    // The handles are taken in the order top-left, top-right, bottom-right, bottom-left.
    public void setHandles(Resources resources, List<StickerHandle> handles, int maxWidth, int maxHeight) {
        topLeftHandle = handles.get(0);
        topRightHandle = handles.get(1);
        bottomRightHandle = handles.get(2);
        bottomLeftHandle = handles.get(3);
        topLeftHandle.sameX = bottomLeftHandle;
        topLeftHandle.sameY = topRightHandle;
        topRightHandle.sameX = bottomRightHandle;
        topRightHandle.sameY = topLeftHandle;
        bottomRightHandle.sameX = topRightHandle;
        bottomRightHandle.sameY = bottomLeftHandle;
        bottomLeftHandle.sameX = topLeftHandle;
        bottomLeftHandle.sameY = bottomRightHandle;
        for (StickerHandle handle : handles) {
            handle.radius = 24 * resources.getDisplayMetrics().density;
        }
        this.maxWidth = maxWidth;
        this.maxHeight = maxHeight;
        updateBounds();
    }

    public void updateBounds() {
        bounds.set(topLeftHandle.x, topLeftHandle.y, bottomRightHandle.x, bottomRightHandle.y);
        keepCovering();
    }

    /** The visible block: the block inset by the padding. */
    public RectF getBlockRect() {
        RectF r = new RectF(bounds);
        r.inset(blockPadding, blockPadding);
        return r;
    }

    public RectF getBounds() {
        return bounds;
    }

    // the block's centre
    public float getX() {
        return bounds.centerX();
    }

    public float getY() {
        return bounds.centerY();
    }

    public void placeAt(Resources resources, float centerX, float centerY, float scale) {
        this.centerX = centerX;
        this.centerY = centerY;
        scaleX = scaleY = scale;
        angle = 0;
    }

    // The photo keeps its proportions and does not turn.
    @Override
    public boolean applyTransform(OverlayParams p) {
        centerX = p.centerX;
        centerY = p.centerY;
        scaleX = scaleY = p.scale;
        keepCovering();
        return true;
    }

    /** Clamps the zoom between covering the visible block and the largest size, then the centre so no gap shows. */
    public final void keepCovering() {
        RectF r = getBlockRect();
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        float cover = Math.max(r.width() / w, r.height() / h);
        float scale = Math.max(cover, Math.min(scaleX, Math.min(maxWidth / w, maxHeight / h)));
        scaleX = scaleY = scale;
        float dx = (w * scale - r.width()) / 2, dy = (h * scale - r.height()) / 2;
        centerX = Math.max(r.centerX() - dx, Math.min(centerX, r.centerX() + dx));
        centerY = Math.max(r.centerY() - dy, Math.min(centerY, r.centerY() + dy));
    }

    public boolean isPointInside(float x, float y) {
        return getBlockRect().contains(x, y);
    }

    @Override
    public void draw(Canvas canvas) {
        RectF r = getBlockRect();
        float corner = Math.max(0, cornerAngle);
        Path clip = new Path();
        clip.addRoundRect(r, corner, corner, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clip);
        super.draw(canvas);
        canvas.restore();
        if (selected) {
            framePaint.setStyle(Paint.Style.STROKE);
            canvas.drawRoundRect(r, corner, corner, framePaint);
            framePaint.setStyle(Paint.Style.FILL);
            for (StickerHandle handle : new StickerHandle[]{topLeftHandle, topRightHandle, bottomRightHandle, bottomLeftHandle}) {
                canvas.drawCircle(handle.x, handle.y, handle.radius / 2, framePaint);
            }
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    // A collage's photos are never pinned above the others.
    public boolean isPinned() {
        return false;
    }

    public void release() {
        bitmap.recycle();
    }

    public int getBlockPadding() {
        return blockPadding;
    }

    public void setBlockPadding(int blockPadding) {
        this.blockPadding = blockPadding;
        keepCovering();
    }

    public int getCornerAngle() {
        return cornerAngle;
    }

    public void setCornerAngle(int cornerAngle) {
        this.cornerAngle = cornerAngle;
    }
}
