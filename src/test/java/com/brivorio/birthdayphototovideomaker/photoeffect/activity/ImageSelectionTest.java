/*
 * Exercises the image selection screen against FakeMediaProvider. setUp inserts five MediaStore
 * rows and writes a real JPEG at each row's DATA path, and open() goes through a start-screen
 * button and builds the selection from the intent it started. The tests cover the album list,
 * tap-to-select with per-image counts, removal from the selected strip, long-press drag
 * reordering, Clear, and the Done rules for video and collage. The selection lives in
 * MyApplication, and the helpers read it to compare paths by album and image index.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.exampleqwe.foldergallery.MyApplication;
import com.videostatus.slowmotion.like.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.FakeMediaProvider;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.CollageItem;

@RunWith(RobolectricTestRunner.class)
public class ImageSelectionTest {
    MyApplication app;
    IMG_SelectionActivity screen;

    // MediaStore lists two albums of real JPEGs: Pictures (4 images), then DCIM (1).
    @Before
    public void setUp() throws Exception {
        app = (MyApplication) RuntimeEnvironment.getApplication();
        // Permissions are granted before any screen is built, since albums are loaded only once
        // storage access is granted.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(FakeMediaProvider.class, MediaStore.AUTHORITY);
        ContentResolver resolver = app.getContentResolver();
        for (String dir : new String[]{"Pictures/", "Pictures/", "Pictures/", "Pictures/", "DCIM/"}) {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
            values.put(MediaStore.Images.Media.RELATIVE_PATH, dir);
            // Insert creates only the row; querying its DATA column gives the file path the
            // provider chose, where the JPEG is then written.
            Cursor row = resolver.query(resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values), new String[]{MediaStore.Images.Media.DATA}, null, null, null);
            row.moveToFirst();
            File file = new File(row.getString(0));
            row.close();
            file.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(file)) {
                Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
    }

    static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    // Opens the selection from the start screen's button, as a user would.
    void open(int button) {
        // Going through the start screen's button sets isCollage the way a user's click would:
        // btnStart for video, btn_collage for collage.
        LOUNCH_Activity start = Robolectric.buildActivity(LOUNCH_Activity.class).setup().get();
        start.findViewById(button).performClick();
        Intent next = shadowOf(start).getNextStartedActivity();
        screen = Robolectric.buildActivity(IMG_SelectionActivity.class, next).setup().get();
        idle();
    }

    /**
     * Only works for a bound row; the callers idle first so the adapter has laid the rows out.
     */
    static View item(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Idles after every tap so the lists rebind before the next position is looked up.
     */
    static void tap(RecyclerView list, int... positions) {
        for (int position : positions) {
            item(list, position).performClick();
            idle();
        }
    }

    String count() {
        return ((TextView) screen.findViewById(R.id.tvImageCount)).getText().toString();
    }

    /**
     * The album index follows app.albums order, and the image index is the position within that
     * album.
     */
    String path(int album, int image) {
        return app.albums.get(album).images.get(image).imagePath;
    }

    ArrayList<String> selectedPaths() {
        ArrayList<String> paths = new ArrayList<>();
        for (CollageItem item : app.getSelectedImages()) {
            paths.add(item.imagePath);
        }
        return paths;
    }

    @Test
    public void albumsShowAndOpeningOneShowsItsImages() {
        open(R.id.btnStart);
        // Two albums, Pictures then DCIM; the image list stays hidden until an album is opened.
        assertEquals(2, screen.albumList.getAdapter().getItemCount());
        assertEquals("Pictures", ((TextView) item(screen.albumList, 0).findViewById(R.id.tvAlbumName)).getText().toString());
        assertEquals("DCIM", ((TextView) item(screen.albumList, 1).findViewById(R.id.tvAlbumName)).getText().toString());
        assertEquals(View.GONE, screen.imageAlbumList.getVisibility());

        tap(screen.albumList, 1);
        assertEquals(View.VISIBLE, screen.imageAlbumList.getVisibility());
        assertEquals(1, screen.imageAlbumList.getAdapter().getItemCount());
        assertTrue(path(1, 0).contains("/DCIM/"));
        // Back closes the open album so the album list can be tapped again.
        screen.onBackPressed();
        tap(screen.albumList, 0);
        assertEquals(4, screen.imageAlbumList.getAdapter().getItemCount());
        assertTrue(path(0, 3).contains("/Pictures/"));
    }

    @Test
    public void tapsSelectAndTheStripTapRemoves() {
        open(R.id.btnStart);
        View empty = screen.findViewById(R.id.list_empty1);
        assertEquals(View.VISIBLE, empty.getVisibility());
        tap(screen.albumList, 0);
        // Tapping image 0, then 1, then 0 selects image 0 twice; the selection keeps tap order and
        // keeps duplicates.
        tap(screen.imageAlbumList, 0, 1, 0);
        assertEquals("3", count());
        assertEquals(Arrays.asList(path(0, 0), path(0, 1), path(0, 0)), selectedPaths());
        assertEquals(3, screen.selectedList.getChildCount());
        assertEquals(View.VISIBLE, screen.selectedList.getVisibility());
        assertEquals(View.GONE, empty.getVisibility());
        // An image's tvCount shows how many times it is selected, and is hidden for an image that
        // is not selected.
        assertEquals("2", ((TextView) item(screen.imageAlbumList, 0).findViewById(R.id.tvCount)).getText().toString());
        assertEquals(View.VISIBLE, item(screen.imageAlbumList, 0).findViewById(R.id.tvCount).getVisibility());
        assertEquals(View.GONE, item(screen.imageAlbumList, 2).findViewById(R.id.tvCount).getVisibility());

        // Tapping strip position 1 removes only that entry, the copy of image 1, and the rest keep
        // their order.
        tap(screen.selectedList, 1);
        assertEquals("2", count());
        assertEquals(Arrays.asList(path(0, 0), path(0, 0)), selectedPaths());
        assertEquals(2, screen.selectedList.getChildCount());
        // Removing both copies of image 0 empties the selection, brings back the empty view and
        // clears and hides the image's count.
        tap(screen.selectedList, 0, 0);
        assertEquals("0", count());
        assertEquals(View.VISIBLE, empty.getVisibility());
        assertEquals(View.GONE, screen.selectedList.getVisibility());
        assertEquals("", ((TextView) item(screen.imageAlbumList, 0).findViewById(R.id.tvCount)).getText().toString());
        assertEquals(View.GONE, item(screen.imageAlbumList, 0).findViewById(R.id.tvCount).getVisibility());
    }

    // A long press on the first selected image, then a drag just past the next cell's right edge.
    @Test
    public void dragReordersAndSetsImagesMoved() {
        open(R.id.btnStart);
        tap(screen.albumList, 0);
        tap(screen.imageAlbumList, 0, 1, 2);
        View first = item(screen.selectedList, 0);
        // Starts at the centre of the first selected cell.
        float x = first.getWidth() / 2f, y = first.getHeight() / 2f;
        // Every event shares one down time, so together they form a single gesture.
        long down = SystemClock.uptimeMillis();
        screen.selectedList.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idling a full second after the down is long enough for a long press, which starts the
        // drag.
        idle();
        for (int step = 1; step <= 5; step++) {
            // Five moves of a quarter cell each end 1.25 cells to the right of the start.
            screen.selectedList.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + step * first.getWidth() / 4f, y, 0));
            idle();
        }
        screen.selectedList.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + first.getWidth() * 5 / 4f, y, 0));
        idle();
        // Images 0 and 1 swap places and image 2 stays put; minMovedPosition 0 is the lowest
        // position the move touched.
        assertTrue(MyApplication.imagesMoved);
        assertEquals(0, app.minMovedPosition);
        assertEquals(Arrays.asList(path(0, 1), path(0, 0), path(0, 2)), selectedPaths());
    }

    @Test
    public void clearEmptiesTheSelection() {
        open(R.id.btnStart);
        tap(screen.albumList, 0);
        tap(screen.imageAlbumList, 0, 1);
        // btnClear empties the whole selection and resets the count on every image.
        screen.findViewById(R.id.btnClear).performClick();
        idle();
        assertEquals("0", count());
        assertTrue(app.getSelectedImages().isEmpty());
        assertEquals(View.VISIBLE, screen.findViewById(R.id.list_empty1).getVisibility());
        assertEquals("", ((TextView) item(screen.imageAlbumList, 0).findViewById(R.id.tvCount)).getText().toString());
    }

    @Test
    public void videoDoneNeedsThreeImages() {
        open(R.id.btnStart);
        tap(screen.albumList, 0);
        tap(screen.imageAlbumList, 0, 1);
        // With two images selected, Done shows the toast and starts nothing.
        shadowOf(screen).clickMenuItem(R.id.menu_done);
        assertEquals("Select more than 2 Images for create video", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());

        // A third image is enough, and Done opens the editor.
        tap(screen.imageAlbumList, 2);
        shadowOf(screen).clickMenuItem(R.id.menu_done);
        assertEquals(IMG_EditActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void collageDoneTakesAtMostSixImages() {
        open(R.id.btn_collage);
        tap(screen.albumList, 0);
        // Seven taps on one image give seven selections; duplicates count toward the limit of six.
        tap(screen.imageAlbumList, 0, 0, 0, 0, 0, 0, 0);
        shadowOf(screen).clickMenuItem(R.id.menu_done);
        assertEquals("No more than 6 images", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
        // The refused Done keeps the screen open with the selection untouched.
        assertFalse(screen.isFinishing());

        shadowOf(screen).clickMenuItem(R.id.menu_clear);
        idle();
        // After menu_clear, images 3 then 1 are picked, and the "bundle" extra carries them in tap
        // order, not album order.
        tap(screen.imageAlbumList, 3, 1);
        shadowOf(screen).clickMenuItem(R.id.menu_done);
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(COLL_PhotoActivity.class.getName(), next.getComponent().getClassName());
        ArrayList<String> paths = new ArrayList<>();
        for (CollageItem item : (ArrayList<CollageItem>) next.getSerializableExtra("bundle")) {
            paths.add(item.imagePath);
        }
        assertEquals(Arrays.asList(path(0, 3), path(0, 1)), paths);
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backClosesAnOpenAlbumFirst() {
        open(R.id.btnStart);
        tap(screen.albumList, 0);
        tap(screen.imageAlbumList, 0);
        // The first back closes the album but keeps the selection.
        screen.onBackPressed();
        assertEquals(View.GONE, screen.imageAlbumList.getVisibility());
        assertFalse(screen.isFinishing());
        assertEquals(1, app.getSelectedImages().size());
        // The second back finishes the screen and clears the selection.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
        assertTrue(app.getSelectedImages().isEmpty());
    }
}
