/*
 * Robolectric tests of VID_AlbumActivity, which lists the files in the "Video Maker" folder on
 * external storage: videos in the folder itself and images in its Collage subfolder. Each test
 * first creates the folder contents and then calls open(), which sets the activity up and lets a
 * second of main-looper time pass so posted and delayed work has run. row() lays out the
 * RecyclerView and returns its one row. switchList fires the toolbar's menu_video_collage action,
 * which swaps between the video list and the collage list. A row click starts VID_PlayActivity for
 * a video and COll_PreviewActivity for a collage.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.videostatus.slowmotion.like.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import unnamed.AppConfig;
import unnamed.VideoPaths;

@RunWith(RobolectricTestRunner.class)
public class VID_AlbumActivityTest {
    File dir = new File(Environment.getExternalStorageDirectory(), "Video Maker");

    VID_AlbumActivity open(Intent intent) {
        VID_AlbumActivity a = Robolectric.buildActivity(VID_AlbumActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return a;
    }

    static View row(VID_AlbumActivity a) {
        RecyclerView rv = a.findViewById(R.id.rvVideoAlbum);
        // Forcing a 480x800 measure and layout makes the RecyclerView bind its rows, so
        // getChildAt(0) has a view to return even right after the list was swapped.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
        // Each test that calls row() puts exactly one item in the list being shown, so any extra
        // file in the folder fails here.
        assertEquals(1, rv.getAdapter().getItemCount());
        return rv.getChildAt(0);
    }

    static void switchList(VID_AlbumActivity a) {
        // Drains the main looper first so queued work has run before the menu item is fired.
        ShadowLooper.idleMainLooper();
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_video_collage, 0);
    }

    @Test
    public void listsVideosAndCollagesSwitchesAndOpensThem() throws Exception {
        new File(dir, "Collage").mkdirs();
        File video = new File(dir, "party.mp4");
        video.createNewFile();
        // Robolectric decodes no media, so the 65000 ms duration is registered for this path, and
        // the row must show it exactly as VideoPaths.formatDuration(65000) formats it.
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "65000");
        File collage = new File(dir, "Collage/1.png");
        FileOutputStream out = new FileOutputStream(collage);
        // A real 40x30 PNG, so the preview's decoded bitmap can be checked for those sizes later.
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();

        VID_AlbumActivity a = open(null);
        View row = row(a);
        assertEquals("party.mp4", ((TextView) row.findViewById(R.id.tvName)).getText().toString());
        assertEquals(VideoPaths.formatDuration(65000), ((TextView) row.findViewById(R.id.tvDuration)).getText().toString());
        // Cleared first, so the check after the click shows that the click sets it.
        AppConfig.hasBackStack = false;
        row.performClick();
        // The video path travels in EXTRA_TEXT, the key that VID_PlayActivityTest's open() fills
        // as well.
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VID_PlayActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(video.getPath(), play.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(AppConfig.hasBackStack);

        // The first switch shows the collage list, where the single row is 1.png; its path goes to
        // the preview in the "path" extra.
        switchList(a);
        row(a).performClick();
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(COll_PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(collage.getPath(), preview.getStringExtra("path"));
        // The preview is built from the captured intent, showing that it decodes the file at its
        // full 40x30 size.
        COll_PreviewActivity p = Robolectric.buildActivity(COll_PreviewActivity.class, preview).setup().get();
        Bitmap shown = ((BitmapDrawable) ((ImageView) p.findViewById(R.id.ivPreview)).getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());

        // The second switch brings the videos back, so the action toggles between the lists rather
        // than only showing collages.
        switchList(a);
        assertEquals("party.mp4", ((TextView) row(a).findViewById(R.id.tvName)).getText().toString());
    }

    // A plain file where the collage folder goes can't be listed: the album opens with no collages.
    @Test
    public void unlistableCollageFolderGivesNoCollages() throws Exception {
        dir.mkdirs();
        // File.listFiles gives null for a path that is not a directory, so this covers the null
        // case of the collage listing.
        new File(dir, "Collage").createNewFile();
        VID_AlbumActivity a = open(null);
        assertEquals(View.GONE, a.findViewById(R.id.progressbar).getVisibility());
        switchList(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.list_empty).getVisibility());
    }

    @Test
    public void emptyAlbumOpenedFromVideoShowsEmptyViewAndBackOpensStart() {
        // No files are created here, and EXTRA_FROM_VIDEO is set, so the empty view replaces the
        // list and back leads to the start screen.
        Intent intent = new Intent().putExtra("EXTRA_FROM_VIDEO", true);
        VID_AlbumActivity a = open(intent);
        assertEquals(View.GONE, a.findViewById(R.id.progressbar).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.list_empty).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.rvVideoAlbum).getVisibility());
        a.onBackPressed();
        Intent start = shadowOf(a).getNextStartedActivity();
        assertEquals(LOUNCH_Activity.class.getName(), start.getComponent().getClassName());
        // The flags are compared with equals, so no other flag may be set; NEW_TASK together with
        // CLEAR_TASK clears the task instead of returning to the screen that made the video.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, start.getFlags());
    }
}
