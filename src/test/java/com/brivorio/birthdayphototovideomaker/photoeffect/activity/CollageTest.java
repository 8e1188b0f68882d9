/*
 * Drives the collage screen under Robolectric. open() selects n generated JPEGs on the selection
 * screen in collage mode, presses Done, builds the collage screen from the intent that Done
 * started, and stores its StickerView and sticker list in fields that every test reads. The tests
 * check that the photos tile the square frame without overlap, and they cover the style and
 * texture pickers, the spacing and corner bars, drag-to-swap, corner-handle resizing, free drawing
 * and saving to PNG. Touches go as synthetic MotionEvents straight to the StickerView. The screen
 * qualifier fixes the view size the width checks compare against.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Environment;
import android.view.MotionEvent;

import com.brivorio.birthdayphototovideomaker.photoeffect.photocollage.StickerView;
import com.exampleqwe.foldergallery.MyApplication;
import com.videostatus.slowmotion.like.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import unnamed.CollageItem;
import unnamed.Sticker;
import unnamed.TextureIds;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h800dp")
public class CollageTest {
    MyApplication app;
    COLL_PhotoActivity screen;
    StickerView view;
    List<Sticker> stickers;

    /**
     * Advances the main looper's clock by one second and runs every task that becomes due, so
     * posted layout and list work lands before the next assertion.
     */
    static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    // Opens the selection, makes n photos, selects them, presses Done in collage mode, then opens what that starts.
    void open(int n) throws Exception {
        app = MyApplication.getInstance();
        // isCollage is a static flag that must be set before Done is pressed, so that Done leads
        // to the collage screen rather than to the video editor.
        LOUNCH_Activity.isCollage = true;
        IMG_SelectionActivity selection = Robolectric.buildActivity(IMG_SelectionActivity.class).setup().get();
        for (int i = 0; i < n; i++) {
            File file = new File(app.getCacheDir(), "photo" + i + ".jpg");
            try (FileOutputStream out = new FileOutputStream(file)) {
                // Widths step by 40 (60, 100, 140, …) at a fixed height of 90, so the photos range
                // from portrait to landscape and the cover checks see both kinds of crop.
                Bitmap.createBitmap(60 + 40 * i, 90, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
            CollageItem item = new CollageItem();
            item.setPath(file.getPath());
            // Adding straight to selectedImages makes the selection order equal the file index,
            // which the source-path check in the layout test relies on.
            app.selectedImages.add(item);
        }
        // Robolectric only records started activities, so the intent from Done is taken and used
        // to build the collage screen by hand.
        shadowOf(selection).clickMenuItem(R.id.menu_done);
        Intent next = shadowOf(selection).getNextStartedActivity();
        screen = Robolectric.buildActivity(COLL_PhotoActivity.class, next).setup().get();
        idle();
        view = screen.stickerView;
        // This is the list as open() left it; tests that change the style must fetch getImages()
        // again to see the new stickers.
        stickers = view.getImages();
    }

    void touch(int action, float x, float y) {
        // Down and event times are both 0, and x and y are in the StickerView's own coordinates
        // because the event goes to it directly.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    /**
     * The single move jumps from start to end, so the view never sees the points in between.
     */
    void drag(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        touch(MotionEvent.ACTION_MOVE, x1, y1);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    /**
     * Style and background options share screen.recyclerView; without the idle its rows are not
     * bound and findViewHolderForAdapterPosition returns null.
     */
    void pick(int button, int row) {
        screen.findViewById(button).performClick();
        idle();
        screen.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
    }

    // The photos tile the square frame, each covered by its photo, in selection order.
    @Test
    public void placesPhotosInTemplateForTheirCount() throws Exception {
        for (int n = 2; n <= 6; n++) {
            open(n);
            // The frame is as wide as the view and square, each within half a pixel.
            RectF frame = view.frameClipRect;
            assertEquals(view.getWidth(), frame.width(), 0.5f);
            assertEquals(frame.width(), frame.height(), 0.5f);
            assertEquals(n, stickers.size());
            float area = 0;
            for (int i = 0; i < n; i++) {
                Sticker s = stickers.get(i);
                assertEquals(app.getCacheDir() + "/photo" + i + ".jpg", s.getSource());
                // The frame grown by one pixel on every side allows for rounding at the outer
                // edges.
                assertTrue(new RectF(frame.left - 1, frame.top - 1, frame.right + 1, frame.bottom + 1).contains(s.bounds));
                area += s.bounds.width() * s.bounds.height();
                // Checking each sticker against only the earlier ones tests every pair exactly
                // once.
                for (int j = 0; j < i; j++) assertFalse(RectF.intersects(s.bounds, stickers.get(j).bounds));
                // The scaled bitmap is at least as large as its block in both directions, so the
                // photo fills its cell with no gap, within half a pixel.
                assertTrue(s.getBitmap().getWidth() * s.getScaleX() >= s.getBlockRect().width() - 0.5f);
                assertTrue(s.getBitmap().getHeight() * s.getScaleY() >= s.getBlockRect().height() - 0.5f);
            }
            // The cells' areas add up to the frame's area; a tolerance of width × 2 allows roughly
            // two pixel rows lost or gained along the seams.
            assertEquals(frame.width() * frame.height(), area, frame.width() * 2);
        }
    }

    @Test
    public void stripStyleRearrangesAndBackgroundChangesTexture() throws Exception {
        open(3);
        // With three photos the first cell starts at a third of the width; after style row 1 it
        // spans the full width and half the height, and photo2 stays last.
        assertEquals(view.getWidth() / 3f, stickers.get(0).bounds.width(), 1);
        pick(R.id.layout_layout, 1);
        assertEquals(3, screen.recyclerView.getAdapter().getItemCount());
        stickers = view.getImages();
        assertEquals(view.getWidth(), stickers.get(0).bounds.width(), 1);
        assertEquals(view.getWidth() / 2f, stickers.get(0).bounds.height(), 1);
        assertEquals(app.getCacheDir() + "/photo2.jpg", stickers.get(2).getSource());

        // Picks a texture that differs from the current one so the change can be seen: if the
        // bitmap was decoded from textures[0], row 1 is taken, otherwise row 0.
        int row = shadowOf(view.textureDrawable.getBitmap()).getCreatedFromResId() == TextureIds.textures[0] ? 1 : 0;
        pick(R.id.layout_background, row);
        assertEquals(TextureIds.textures.length, screen.recyclerView.getAdapter().getItemCount());
        assertEquals(TextureIds.textures[row], shadowOf(view.textureDrawable.getBitmap()).getCreatedFromResId());
    }

    @Test
    public void barsSetEveryStickersPaddingAndCorners() throws Exception {
        open(4);
        // layout_space shows the two bars, and setProgress fires their listeners as a user's drag
        // would.
        screen.findViewById(R.id.layout_space).performClick();
        screen.thicknessSeekBar.setProgress(20);
        screen.radiusSeekBar.setProgress(40);
        for (Sticker s : stickers) {
            assertEquals(20, s.getBlockPadding());
            assertEquals(40, s.getCornerAngle());
            // The block is the bounds shrunk by the padding on both sides: width − 2 × 20.
            assertEquals(s.bounds.width() - 40, s.getBlockRect().width(), 0.01f);
        }
        // Another style keeps the radius the bar shows; the padding goes back to 5.
        pick(R.id.layout_layout, 1);
        assertEquals(40, screen.radiusSeekBar.getProgress());
        for (Sticker s : view.getImages()) {
            assertEquals(5, s.getBlockPadding());
            assertEquals(40, s.getCornerAngle());
        }
    }

    @Test
    public void draggingAPhotoOntoAnotherSwapsTheirPictures() throws Exception {
        open(2);
        Sticker a = stickers.get(0), b = stickers.get(1);
        Bitmap pa = a.getBitmap(), pb = b.getBitmap();
        // getX/getY give a sticker's centre, so this drags from a's centre and drops it on b's.
        drag(a.getX(), a.getY(), b.getX(), b.getY());
        // assertSame shows that the two bitmap objects were exchanged, not copied.
        assertSame(pb, a.getBitmap());
        assertSame(pa, b.getBitmap());
        // After the drop, a's x is back at its cell centre: only the pictures move, not the cells.
        assertEquals(a.getX(), a.getCenterX(), 0.5f);
        // a drag that ends on its own photo swaps nothing
        drag(b.getX(), b.getY(), b.getX() + 5, b.getY() + 5);
        assertSame(pa, b.getBitmap());
    }

    @Test
    public void cornerHandleResizesWithinNeighboursAndMinimum() throws Exception {
        open(2);
        Sticker a = stickers.get(0);
        float right = a.bounds.right, top = a.bounds.top;
        // This zero-length drag acts as a tap that selects a, and the handle drags below start
        // from that state.
        drag(a.getX(), a.getY(), a.getX(), a.getY());
        assertTrue(a.selected);
        // Grabbing the corner at (right, top) and moving 40 to the left pulls the right edge in by
        // 40, and the handle follows it.
        drag(right, top, right - 40, top);
        assertEquals(right - 40, a.bounds.right, 0.01f);
        assertEquals(right - 40, a.bottomRightHandle.x, 0.01f);
        // A drag that would push the edge 40 past its first position, into the neighbour's cell,
        // leaves the edge at right − 40.
        drag(right - 40, top, right + 40, top);
        assertEquals(right - 40, a.bounds.right, 0.01f);
        // A drag to x = 20 would make the cell smaller than the minimum, so the edge does not move
        // either.
        drag(right - 40, top, 20, top);
        assertEquals(right - 40, a.bounds.right, 0.01f);
    }

    @Test
    public void drawLeavesAStrokeAlongTheDrag() throws Exception {
        open(2);
        // R.id.color puts the view in drawing mode, so the touches below draw instead of moving
        // stickers.
        screen.findViewById(R.id.color).performClick();
        touch(MotionEvent.ACTION_DOWN, 20, 30);
        touch(MotionEvent.ACTION_MOVE, 120, 30);
        touch(MotionEvent.ACTION_MOVE, 120, 200);
        touch(MotionEvent.ACTION_UP, 120, 200);
        RectF stroke = new RectF();
        view.drawPath.computeBounds(stroke, true);
        // The path's exact bounds are the box spanned by the three touched points (20,30),
        // (120,30) and (120,200).
        assertEquals(new RectF(20, 30, 120, 200), stroke);
    }

    @Test
    public void saveWritesPngThenOpensPreview() throws Exception {
        open(2);
        // A plain file where the folder goes: the save fails, and the collage stays open.
        File blocker = new File(Environment.getExternalStorageDirectory(), "Video Maker/Collage");
        blocker.getParentFile().mkdirs();
        blocker.createNewFile();
        shadowOf(screen).clickMenuItem(R.id.menu_save);
        assertNull(shadowOf(screen).getNextStartedActivity());
        assertFalse(app.selectedImages.isEmpty());
        assertFalse(screen.isFinishing());
        blocker.delete();
        shadowOf(screen).clickMenuItem(R.id.menu_save);
        idle();
        // Once the blocker is gone, the save leaves exactly one file in the folder.
        File[] saved = new File(Environment.getExternalStorageDirectory(), "Video Maker/Collage").listFiles();
        assertEquals(1, saved.length);
        byte[] head = new byte[4];
        try (FileInputStream in = new FileInputStream(saved[0])) {
            assertEquals(4, in.read(head));
        }
        // A PNG file's signature has the ASCII letters PNG at bytes 1 to 3, after a non-ASCII
        // first byte.
        assertEquals("PNG", new String(head, 1, 3));
        // A successful save empties the shared selection and passes the file's absolute path to
        // the preview under "path".
        assertTrue(app.selectedImages.isEmpty());
        Intent preview = shadowOf(screen).getNextStartedActivity();
        assertEquals(COll_PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(saved[0].getAbsolutePath(), preview.getStringExtra("path"));
        assertTrue(screen.isFinishing());
    }
}
