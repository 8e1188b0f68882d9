/*
 * Plays a video file whose path comes in the launching intent's text extra, and offers to share
 * that file with particular apps or through a general chooser. The custom video view reports play
 * and pause through the listener methods. These start or stop a 100 ms handler loop that copies
 * the playback position into the seek bar and the two time labels, and they fade the play/pause
 * icon out or in. Once the player is prepared, the seek bar's maximum is set to the duration in
 * milliseconds, so its progress values are positions in milliseconds. A completion flag, set when
 * playback ends and cleared on restart, stops the loop from rescheduling itself. onCreate must run
 * findViews before setupToolbarAndVideo and setListeners, because both use the fields it fills.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.brivorio.birthdayphototovideomaker.photoeffect.view.MyVideoView;
import com.videostatus.slowmotion.like.R;

import java.io.File;
import java.util.Random;
import java.util.regex.Pattern;

import unnamed.AppConfig;
import unnamed.ActivityNavigator;
import unnamed.VideoPaths;

/**
 * Acts as its own listener for the video view's play and pause callbacks, for clicks on the play
 * area and the share buttons, and for touches on the seek bar.
 */
public class VID_PlayActivity extends AppCompatActivity implements MyVideoView.OnPlayPauseListener, View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    public MyVideoView videoView;
    public TextView currentTimeView;
    public TextView durationView;
    public ImageView playPauseButton;
    /**
     * Created while the activity is constructed on the main thread, so progressRunnable runs on
     * that thread and may update views directly.
     */
    public Handler handler = new Handler();
    public Runnable progressRunnable = new ProgressRunnable();
    /**
     * Latest playback position in milliseconds, written by each progress tick and again when a
     * seek-bar drag ends.
     */
    public int currentPosition;
    public Toolbar toolbar;
    public File videoFile;
    /**
     * Grows by 100 on each progress tick while playback has not completed.
     */
    public Long elapsedTime = Long.valueOf(0L);
    public String videoPath;
    public TextView whatsAppButton,
            facebookButton,
            instagramButton;
    /**
     * Set to true by the completion listener and back to false when playback is started from
     * onClick; while it is true, the progress runnable neither updates anything nor reposts
     * itself.
     */
    public boolean completed;
    public SeekBar seekBar;

    /**
     * Every listener is attached to a field that findViews fills, so findViews must run first or
     * this method throws a NullPointerException.
     */
    public final void setListeners() {
        videoView.setOnPlayPauseListner(VID_PlayActivity.this);
        videoView.setOnPreparedListener(new PreparedListener());
        findViewById(R.id.list_item_video_clicker).setOnClickListener(this);
        findViewById(R.id.tvMore).setOnClickListener(this);
        instagramButton.setOnClickListener(this);
        facebookButton.setOnClickListener(this);
        whatsAppButton.setOnClickListener(this);
        videoView.setOnClickListener(this);
        playPauseButton.setOnClickListener(this);
        seekBar.setOnSeekBarChangeListener(this);
        //Set completions listener
        videoView.setOnCompletionListener(new CompletionListener());
    }

    public final void findViews() {
        toolbar = findViewById(R.id.toolbar);
        videoView = findViewById(R.id.videoView);
        currentTimeView = findViewById(R.id.tvDuration1);
        durationView = findViewById(R.id.tvDuration);
        playPauseButton = findViewById(R.id.ivPlayPause);
        seekBar = findViewById(R.id.sbVideo);

        whatsAppButton = findViewById(R.id.tvWhatsApp);
        facebookButton = findViewById(R.id.tvFacebook);
        instagramButton = findViewById(R.id.tvInstagram);
    }
    /**
     * The launching intent must carry the video path under the text extra; if it is absent, new
     * File(null) throws a NullPointerException before the video view is touched.
     */
    public final void setupToolbarAndVideo() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.primaryDark));
        }
        setSupportActionBar(this.toolbar);
        this.videoPath = getIntent().getStringExtra("android.intent.extra.TEXT");
        this.videoFile = new File(this.videoPath);
        this.videoView.setVideoPath(this.videoPath);
        // Up navigation is shown only when there is a back stack; without one, onBackPressed opens
        // the launcher activity instead of finishing.
        if (AppConfig.hasBackStack) {
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            this.toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    VID_PlayActivity.this.onBackPressed();
                }
            });
        }
        // Walks the toolbar's children until it finds the TextView whose text equals the current
        // activity title, restyles it, then stops; if no child matches, the loop ends after the
        // last child without changing anything.
        int i = 0;
        while (true) {
            if (i < this.toolbar.getChildCount()) {
                View view = this.toolbar.getChildAt(i);
                if (view instanceof TextView) {
                    TextView textView = (TextView) view;
                    Typeface typeface = Typeface.createFromAsset(getAssets(), "textfont/" + getString(R.string.proximanovasoftsemibold));
                    if (textView.getText().equals(getTitle())) {
                        textView.setTypeface(typeface);
                        textView.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                        textView.setTextSize(18.0f);
                        break;
                    }
                }
                i++;
            } else {
                break;
            }
        }
        // Pattern.quote makes the dot a literal rather than the regex any-character, and the title
        // becomes the text before the first dot, so "party.final.mp4" gives "party" and a name
        // such as ".mp4" gives an empty title.
        String[] nameParts = this.videoFile.getName().split(Pattern.quote("."));
        Log.d("TAG", "init: "+nameParts[0]);
        getSupportActionBar().setTitle(""+ nameParts[0]);
    }

    /**
     * Asks the package manager for the package; a NameNotFoundException means it is not installed
     * and is turned into false.
     */
    public final boolean isPackageInstalled(String packageName, Context context) {
        try {
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Treats percent as a percentage of durationMs in whole seconds, returned in milliseconds.
     * durationMs is cut to seconds by integer division first. For example, percent = 50 and
     * durationMs = 12345 give 50 / 100 * 12 = 6.0, so the result is 6000.
     */
    public int calculatePosition(int percent, int durationMs) {
        return ((int) ((percent / 100.0d) * (durationMs / 1000))) * 1000;
    }

    public void shareToApp(String packageName, String appName) {
        Intent intent = new Intent("android.intent.action.SEND");
        intent.setType("video/mp4");
        intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(this.videoFile));
        if (isPackageInstalled(packageName, this)) {
            intent.setPackage(packageName);
            startActivity(Intent.createChooser(intent, "Share Video"));
            return;
        }
        Toast.makeText(getApplicationContext(), "Please Install " + appName, Toast.LENGTH_LONG).show();
    }

    /**
     * Removes any pending tick before posting a new one 100 ms later, so repeated play events
     * never leave two loops running at the same time.
     */
    public void startProgressUpdates() {
        try {
            handler.removeCallbacks(this.progressRunnable);
        } catch (Exception e) {
            e.printStackTrace();
        }
        handler.postDelayed(this.progressRunnable, 100);
    }

    /**
     * Each run reads the position, refreshes both labels and the seek bar, and reposts itself
     * after 100 ms; the loop ends when completed is true or when the callback is removed on pause,
     * drag or destroy.
     */
    public class ProgressRunnable implements Runnable {
        public ProgressRunnable() {
        }

        @TargetApi(11)
        public void run() {
            if (!VID_PlayActivity.this.completed) {
                VID_PlayActivity.this.currentPosition = videoView.getCurrentPosition();
                VID_PlayActivity.this.elapsedTime = Long.valueOf(100 + VID_PlayActivity.this.elapsedTime);
                VID_PlayActivity.this.currentTimeView.setText(VideoPaths.formatDuration(videoView.getCurrentPosition()));
                VID_PlayActivity.this.durationView.setText(VideoPaths.formatDuration(videoView.getDuration()));
                // The seek bar's maximum is the duration in milliseconds, so the position is used
                // as progress directly: 3500 ms into a 12000 ms video puts the thumb at 3500 of
                // 12000.
                VID_PlayActivity.this.seekBar.setProgress(VID_PlayActivity.this.currentPosition);
                VID_PlayActivity.this.handler.postDelayed(this, 100);
            }
        }
    }

    @Override
    public void onVideoPlay() {
        startProgressUpdates();
        AlphaAnimation fadeOutAnimation = new AlphaAnimation(1f, 0f);
        fadeOutAnimation.setDuration(500);
        fadeOutAnimation.setFillAfter(true);
        playPauseButton.startAnimation(fadeOutAnimation);
        fadeOutAnimation.setAnimationListener(new FadeOutListener());
    }

    /**
     * Without a back stack, Back clears the task and opens LOUNCH_Activity through
     * ActivityNavigator instead of finishing this activity.
     */
    public void onBackPressed() {
        if (!AppConfig.hasBackStack) {
            Intent intent = new Intent(this, LOUNCH_Activity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ActivityNavigator.start(this.toolbar, intent);
            return;
        }
        super.onBackPressed();
    }

    /**
     * The play icon, the list-item clicker and the video surface share one toggle; starting
     * playback clears completed so that progress ticks run again after a replay.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivPlayPause:
            case R.id.list_item_video_clicker:
            case R.id.videoView:
                if (videoView.isPlaying()) {
                    videoView.pause();
                    return;
                }
                videoView.start();
                this.completed = false;
                return;
            case R.id.tvFacebook:
                shareToApp("com.facebook.katana", "Facebook");
                return;
            case R.id.tvInstagram:
                shareToApp("com.instagram.android", "Instagram");
                return;
            // Same share intent as shareToApp but with no package set, so any app that accepts
            // video/mp4 can be picked.
            case R.id.tvMore:
                Intent intent = new Intent("android.intent.action.SEND");
                intent.setType("video/mp4");
                intent.putExtra("android.intent.extra.STREAM", Uri.fromFile(this.videoFile));
                startActivity(Intent.createChooser(intent, "Share Video"));
                return;
            case R.id.tvWhatsApp:
                shareToApp("com.whatsapp", "Whatsapp");
                return;
            default:
                return;
        }
    }

    /**
     * nextInt(3) returns 0, 1 or 2, so an interstitial is loaded and shown on about one launch in
     * three, before the views are set up.
     */
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_play);
        if(new Random().nextInt(3) == 1) {
            Interstitial interstitialAd;
            interstitialAd = new Interstitial(VID_PlayActivity.this, SPLASH_Activity.fbInterstitialId);
            interstitialAd.loadAd();
            interstitialAd.showAd();
        }
        findViews();
        setupToolbarAndVideo();
        setListeners();
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        // The home menu is added only when there is no back stack, which matches the check in
        // onOptionsItemSelected.
        if (!AppConfig.hasBackStack) {
            getMenuInflater().inflate(R.menu.menu_home, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public View onCreateView(View view, String name, Context context, AttributeSet attributeSet) {
        return super.onCreateView(view, name, context, attributeSet);
    }

    /**
     * Stops the player and drops any pending tick so the runnable never touches views after the
     * activity is gone.
     */
    public void onDestroy() {
        videoView.stopPlayback();
        this.handler.removeCallbacks(this.progressRunnable);
        super.onDestroy();
    }

    public boolean onOptionsItemSelected(MenuItem menuItem) {
        // The home item clears the task and opens the launcher activity; super is still called, so
        // the base class also sees the selection.
        if (!AppConfig.hasBackStack && menuItem.getItemId() == R.id.menu_home) {
            Intent intent = new Intent(this, LOUNCH_Activity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    public void onPause() {
        super.onPause();
        this.videoView.pause();
    }

    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    /**
     * Stops the loop while the thumb is being dragged, so ticks do not pull it back to the playing
     * position under the finger.
     */
    public void onStartTrackingTouch(SeekBar seekBar) {
        handler.removeCallbacks(this.progressRunnable);
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        this.handler.removeCallbacks(this.progressRunnable);
        this.currentPosition = calculatePosition(seekBar.getProgress(), this.videoView.getDuration());
        // Progress is already a position in milliseconds because the maximum is the duration, so
        // it is passed to seekTo unchanged; the loop restarts only if the video is still playing.
        this.videoView.seekTo(seekBar.getProgress());
        if (this.videoView.isPlaying()) {
            startProgressUpdates();
        }
    }

    @Override
    public void onVideoPause() {
        if (!(this.handler == null || this.progressRunnable == null)) {
            this.handler.removeCallbacks(this.progressRunnable);
        }
        // Fades the icon from transparent to opaque over 500 ms; FadeInListener makes it visible
        // first, and fill-after keeps it opaque afterwards.
        AlphaAnimation fadeInAnimation = new AlphaAnimation(0f, 1f);
        fadeInAnimation.setDuration(500);
        fadeInAnimation.setFillAfter(true);
        playPauseButton.startAnimation(fadeInAnimation);
        fadeInAnimation.setAnimationListener(new FadeInListener());
    }

    public View onCreateView(String name, Context context, AttributeSet attributeSet) {
        return super.onCreateView(name, context, attributeSet);
    }

    /**
     * When playback ends, the loop is stopped and both labels show the full duration, so the
     * current-time label no longer lags the final tick.
     */
    public class CompletionListener implements MediaPlayer.OnCompletionListener {
        public void onCompletion(MediaPlayer mediaPlayer) {
            VID_PlayActivity.this.completed = true;
            VID_PlayActivity.this.handler.removeCallbacks(VID_PlayActivity.this.progressRunnable);
            currentTimeView.setText(VideoPaths.formatDuration(mediaPlayer.getDuration()));
            durationView.setText(VideoPaths.formatDuration(mediaPlayer.getDuration()));
        }
    }

    /**
     * After preparing, the player seeks 100 ms in and the seek bar's maximum becomes the duration
     * in milliseconds; an IllegalStateException from the player is printed and the labels keep
     * their old text.
     */
    public class PreparedListener implements MediaPlayer.OnPreparedListener {
        public PreparedListener() {
        }

        public void onPrepared(MediaPlayer mediaPlayer) {
            try {
                mediaPlayer.seekTo(100);
                seekBar.setMax(mediaPlayer.getDuration());
                calculatePosition(mediaPlayer.getDuration(), mediaPlayer.getDuration());
                currentTimeView.setText(VideoPaths.formatDuration(mediaPlayer.getCurrentPosition()));
                durationView.setText(VideoPaths.formatDuration(mediaPlayer.getDuration()));
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Keeps the play/pause icon visible while it fades out and hides it when the fade ends.
     */
    public class FadeOutListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            playPauseButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            playPauseButton.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Makes the icon visible as the fade-in starts; nothing is needed at the end because
     * fill-after holds it opaque.
     */
    public class FadeInListener implements Animation.AnimationListener {

        @Override
        public void onAnimationStart(Animation animation) {
            playPauseButton.setVisibility(View.VISIBLE);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
        }

    }
}
