/*
 * Runs video creation end to end. setUp puts three 65×49 JPEGs into the app's selection and builds
 * the editor. createVideo() clicks Create, builds the two screens that click started, then runs
 * the image service and the video service by hand, in the order they were queued. The tests check
 * the frame count, the duration measured by ffprobe, an audio stream when music was picked, the
 * progress text, the dots thread on recreation, and adding images through the selection screen.
 * run() starts ffmpeg and ffprobe as host processes, so both must be on the PATH.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.activity;

import static java.util.concurrent.TimeUnit.SECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;

import com.brivorio.birthdayphototovideomaker.photoeffect.service.CreateVideoService;
import com.brivorio.birthdayphototovideomaker.photoeffect.service.ImageCreatorService;
import com.brivorio.birthdayphototovideomaker.photoeffect.tictactoe.New_Activity;
import com.exampleqwe.foldergallery.MyApplication;
import com.videostatus.slowmotion.like.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppConfig;
import unnamed.CollageItem;
import unnamed.VideoPaths;

@RunWith(RobolectricTestRunner.class)
public class IMG_EditActivityTest {
    MyApplication app;
    IMG_EditActivity edit;
    File dir;

    @Before
    public void setUp() throws Exception {
        // VideoPaths keeps the external storage of its first use in this JVM.
        ShadowEnvironment.setExternalStorageDirectory(VideoPaths.appFolder.getParentFile().toPath());
        app = MyApplication.getInstance();
        dir = app.getCacheDir();
        for (int i = 0; i < 3; i++) {
            addImage("photo" + i);
        }
        edit = Robolectric.buildActivity(IMG_EditActivity.class).setup().get();
    }

    void addImage(String name) throws Exception {
        File file = new File(dir, name + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Odd sizes: the frames must still be even for libx264.
            Bitmap.createBitmap(65, 49, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        CollageItem item = new CollageItem();
        item.setPath(file.getPath());
        app.addSelectedImage(item);
    }

    /**
     * Reads all of stdout before waitFor so a full pipe cannot stall the process, asserts exit
     * status 0 and returns the trimmed output.
     */
    static String run(String... command) throws Exception {
        Process process = new ProcessBuilder(command).start();
        String out = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(0, process.waitFor());
        return out;
    }

    Intent nextActivity(Activity from) {
        return shadowOf(from).getNextStartedActivity();
    }

    /**
     * Robolectric only records startService, so the test checks the recorded intent names the
     * expected service, then creates it and handles the intent on the test thread.
     */
    void runNextService(Class<? extends android.app.IntentService> service) {
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        Robolectric.buildIntentService(service, intent).create().handleIntent();
    }

    // Creates the video as Android would run it; returns the path the player was opened with.
    String createVideo() {
        // Create starts two activities in order: New_Activity first, then PRO_Activity, and each
        // nextActivity call takes the next one.
        shadowOf(edit).clickMenuItem(R.id.menu_create);
        New_Activity game = Robolectric.buildActivity(New_Activity.class, nextActivity(edit)).setup().get();
        Robolectric.buildActivity(PRO_Activity.class, nextActivity(edit)).setup();
        runNextService(ImageCreatorService.class);
        // The frames folder holds FRAMES_PER_IMAGE frames for each of the three images once the
        // image service has run.
        assertEquals(3 * ImageCreatorService.FRAMES_PER_IMAGE, new File(VideoPaths.tempFolder, VideoPaths.tempFolderName).list().length);
        runNextService(CreateVideoService.class);
        // Runs what the video service posted to the main thread, which finishes the wait screen
        // and starts the player.
        shadowOf(Looper.getMainLooper()).idle();
        Intent play = nextActivity(game);
        assertEquals(VID_PlayActivity.class.getName(), play.getComponent().getClassName());
        assertTrue(game.isFinishing());
        return play.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void createWritesFramesAndVideoOfImagesTimesSeconds() throws Exception {
        // Set to true first, so the assertion after creation shows that the flow clears it.
        AppConfig.hasBackStack = true;
        String video = createVideo();
        assertFalse(AppConfig.hasBackStack);
        // ffmpeg's last progress line counts (nearly) all the frames.
        assertTrue(New_Activity.percentageText.getText().toString().matches("\\((9\\d|100)%\\)"));
        // The finished video is written directly into appFolder.
        assertEquals(VideoPaths.appFolder, new File(video).getParentFile());
        // csv=p=0 makes ffprobe print only the container duration in seconds.
        float duration = Float.parseFloat(run("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", video));
        // Three images at two seconds each give 6 s, within 0.1 s.
        assertEquals(3 * 2f, duration, 0.1f);
    }

    @Test
    public void pickedMusicGivesTheVideoAnAudioStream() throws Exception {
        File mp3 = new File(dir, "song.mp3");
        // The lavfi sine source gives ten seconds of tone, written as an MP3 in the cache folder.
        run("ffmpeg", "-v", "error", "-y", "-f", "lavfi", "-i", "sine=d=10", mp3.getPath());
        shadowOf(edit).clickMenuItem(R.id.menu_music);
        Intent pick = nextActivity(edit);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("audio/mpeg", pick.getType());
        // Hands the file's URI back as the picker's result, as a chosen track would be.
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(mp3)));
        String video = createVideo();
        // One line per stream: a video stream followed by an audio stream, and nothing else.
        assertEquals("video\naudio", run("ffprobe", "-v", "error", "-show_entries", "stream=codec_type", "-of", "csv=p=0", video));
    }

    @Test
    public void progressScreenShowsTheImageProgress() {
        shadowOf(edit).clickMenuItem(R.id.menu_create);
        // The first started activity is New_Activity, which this test does not need; the second is
        // the progress screen.
        nextActivity(edit);
        PRO_Activity progress = Robolectric.buildActivity(PRO_Activity.class, nextActivity(edit)).setup().get();
        runNextService(ImageCreatorService.class);
        ShadowLooper.idleMainLooper(1, SECONDS);
        // The image stage is a quarter of the whole; the updates that come while an animation
        // runs are animated to after it.
        assertEquals("Preparing Video 25.00%", progress.progressText.getText().toString());
        assertTrue(ImageCreatorService.imagesCreated);
    }

    @Test
    public void recreatedWaitScreenEndsItsDotsThread() throws Exception {
        // recreate() destroys the screen and builds a new one, which replaces the static
        // dotsThread.
        ActivityController<New_Activity> screen = Robolectric.buildActivity(New_Activity.class).setup();
        Thread dots = New_Activity.dotsThread;
        screen.recreate();
        // The old thread must end within two seconds of the destroy, while the new one keeps
        // running.
        dots.join(2000);
        assertFalse(dots.isAlive());
        assertTrue(New_Activity.dotsThread.isAlive());
    }

    @Test
    public void addComesBackWithTheSelectionKept() throws Exception {
        // Add images opens the selection with the "extra_from_preview" extra and switches the app
        // into edit mode.
        shadowOf(edit).clickMenuItem(R.id.menu_add_images);
        Intent add = nextActivity(edit);
        assertTrue(add.hasExtra("extra_from_preview"));
        assertTrue(app.isEditMode);
        IMG_SelectionActivity selection = Robolectric.buildActivity(IMG_SelectionActivity.class, add).setup().get();
        // A fourth image is added while the selection is open; back sets the result that the
        // editor then receives.
        addImage("photo3");
        selection.onBackPressed();
        shadowOf(edit).receiveResult(add, shadowOf(selection).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(4, app.getSelectedImages().size());
        // After idling, the editor's list shows all four images, so the earlier three were kept.
        assertEquals(4, edit.imageList.getChildCount());
    }
}
