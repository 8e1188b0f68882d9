/*
 * Robolectric tests of VID_PlayActivity, which plays one saved video whose path arrives in
 * EXTRA_TEXT. open() creates an empty file in "Video Maker" and sets AppConfig.hasBackStack to say
 * whether the player was reached from the album. It then starts the activity. The tests drive
 * MyVideoView through Robolectric's ShadowVideoView and ShadowMediaPlayer, calling the prepared
 * and completion listeners by hand. They cover the play and seek controls and the two time labels,
 * sharing to WhatsApp, and where back and home lead: with hasBackStack set, back only finishes;
 * otherwise it starts LOUNCH_Activity on a cleared task.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.widget.Toolbar;
import android.widget.SeekBar;
import android.widget.TextView;

import com.brivorio.birthdayphototovideomaker.photoeffect.view.MyVideoView;
import com.videostatus.slowmotion.like.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import unnamed.AppConfig;
import unnamed.VideoPaths;

@RunWith(RobolectricTestRunner.class)
public class VID_PlayActivityTest {
    File video;
    VID_PlayActivity a;

    void open(boolean fromAlbum) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Video Maker");
        dir.mkdirs();
        // The name has two dots on purpose: the title check shows that only the text before the
        // first dot is kept, so "party.clip.mp4" becomes "party".
        video = new File(dir, "party.clip.mp4");
        video.createNewFile();
        // Static, so each test sets it before the activity is built; a value left by an earlier
        // test would otherwise decide where back leads.
        AppConfig.hasBackStack = fromAlbum;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VID_PlayActivity.class)
                .putExtra(Intent.EXTRA_TEXT, video.getPath());
        a = Robolectric.buildActivity(VID_PlayActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
    }

    String text(int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void playsPausesSeeksAndShowsTimes() throws Exception {
        open(true);
        assertEquals("party", a.getSupportActionBar().getTitle().toString());
        MyVideoView view = a.findViewById(R.id.videoView);
        ShadowVideoView shadow = shadowOf(view);
        assertEquals(video.getPath(), shadow.getVideoPath());
        // The player is prepared with a 10 s video.
        shadow.setDuration(10000);
        // ShadowMediaPlayer needs media info registered for the path before setDataSource and
        // prepare; MediaInfo(10000, 0) means a 10000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getPath()), new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(video.getPath());
        player.prepare();
        // ShadowVideoView prepares no media itself, so the listener is called by hand; this is
        // where the bar gets its max of 10000 and tvDuration its text.
        shadow.getOnPreparedListener().onPrepared(player);
        SeekBar bar = a.findViewById(R.id.sbVideo);
        assertEquals(10000, bar.getMax());
        assertEquals(VideoPaths.formatDuration(10000), text(R.id.tvDuration));

        a.findViewById(R.id.ivPlayPause).performClick();
        assertTrue(view.isPlaying());
        bar.setProgress(4000);
        // setProgress alone doesn't reach the video; the activity seeks when the touch ends, so
        // calling onStopTrackingTouch moves the view to 4000 ms.
        shadowOf(bar).getOnSeekBarChangeListener().onStopTrackingTouch(bar);
        assertEquals(4000, view.getCurrentPosition());
        // 100 ms of looper time lets the activity's repeating update write formatDuration(4000)
        // into tvDuration1.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(VideoPaths.formatDuration(4000), text(R.id.tvDuration1));

        // Pausing stops the updates of the time and the bar.
        a.findViewById(R.id.videoView).performClick();
        assertFalse(view.isPlaying());
        // The view moves to 6000 ms while paused, yet after 300 ms of looper time the label and
        // bar still read 4000, which shows that the updates stopped rather than just running late.
        view.seekTo(6000);
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(VideoPaths.formatDuration(4000), text(R.id.tvDuration1));
        assertEquals(4000, bar.getProgress());
        // At the end both times show the length.
        shadow.getOnCompletionListener().onCompletion(player);
        assertEquals(VideoPaths.formatDuration(10000), text(R.id.tvDuration1));

        // Opened from the album, back goes back to it.
        a.onBackPressed();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void sharesToInstalledAppOrTellsItIsMissing() throws Exception {
        open(true);
        // No package named com.whatsapp is installed yet, so the click only shows the toast and
        // starts nothing.
        a.findViewById(R.id.tvWhatsApp).performClick();
        assertEquals("Please Install Whatsapp", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(a).getNextStartedActivity());

        PackageInfo info = new PackageInfo();
        info.packageName = "com.whatsapp";
        // A PackageInfo with only the package name is enough for the activity's installed check to
        // pass.
        shadowOf(a.getPackageManager()).installPackage(info);
        a.findViewById(R.id.tvWhatsApp).performClick();
        Intent chooser = shadowOf(a).getNextStartedActivity();
        // The send intent arrives wrapped in a chooser; inside, it must target com.whatsapp, have
        // the type video/mp4 and carry the played file's URI in EXTRA_STREAM.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("video/mp4", send.getType());
        assertEquals(Uri.fromFile(video), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void backAndHomeOpenStartScreenAfterVideoCreation() throws Exception {
        // false means the player was not reached from the album, as after making a video, so
        // neither home nor back may simply finish.
        open(false);
        ((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.menu_home, 0);
        Intent home = shadowOf(a).getNextStartedActivity();
        assertEquals(LOUNCH_Activity.class.getName(), home.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, home.getFlags());

        // The home start was already taken off the record, so this reads only the start caused by
        // back.
        a.onBackPressed();
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(LOUNCH_Activity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK, back.getFlags());
        // Neither action calls finish(); with NEW_TASK and CLEAR_TASK the system clears the old
        // task when the start really happens.
        assertFalse(a.isFinishing());
    }
}
