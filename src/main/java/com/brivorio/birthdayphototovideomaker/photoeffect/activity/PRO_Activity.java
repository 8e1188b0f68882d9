/*
 * Shows the progress of video creation as an animated circular loader with a percentage label.
 * Between onResume and onStop the activity is registered with the application object as a
 * ProgressListener. The image and video callbacks map their stage progress onto one overall 0 to
 * 100 scale, move to the UI thread and call animateProgress. Each animation frame sets the loader
 * level, the label text and a wave colour blended from startColor toward endColor. animateProgress
 * and the animator listeners share lastProgress, targetProgress and canAnimate, so updates that
 * arrive mid-animation are merged into one follow-up animation. onCreate runs initViews and
 * loadColors before any progress can arrive, because the frame listener reads those views and
 * colours.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.activity;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.brivorio.birthdayphototovideomaker.photoeffect.service.CreateVideoService;
import com.brivorio.birthdayphototovideomaker.photoeffect.view.CircularFillableLoaders;
import com.exampleqwe.foldergallery.MyApplication;
import com.videostatus.slowmotion.like.R;

import unnamed.ProgressListener;

public class PRO_Activity extends AppCompatActivity implements ProgressListener {

    /**
     * Set to the newest instance in onCreate and cleared in onDestroy only if it still points at
     * this object.
     */
    public static Activity instance;
    /**
     * False from the start of an animation until it ends or is cancelled; animateProgress only
     * starts a new animator while this is true.
     */
    public boolean canAnimate = true;
    public String message;
    public TextView progressText;
    public int endColor;
    public int startColor;
    public int progressValue;
    /**
     * Value the most recently started animation runs to, and the start value of the next one.
     */
    public float lastProgress = 0.0f;
    /**
     * Newest requested value; it may be ahead of lastProgress while an animation is running.
     */
    public float targetProgress = 0.0f;
    public CircularFillableLoaders progressLoader;
    /**
     * Filled by loadColors from startColor and endColor; the frame listener interpolates between
     * them into currentHsv.
     */
    public final float[] startHsv = new float[3];
    public final float[] currentHsv = new float[3];
    public final float[] endHsv = new float[3];

    /**
     * On each frame the animated value is the overall percentage from 0 to 100. Example: with
     * start hue 0 and end hue 120, a value of 50 gives 50 * 120 / 100 + 0 = 60.
     */
    public class ProgressUpdateListener implements ValueAnimator.AnimatorUpdateListener {

        @Override
        public void onAnimationUpdate(ValueAnimator valueAnimator) {
            // Interpolate the HSV colour between start and end by the progress percentage
            PRO_Activity.this.currentHsv[0] = (((Float) valueAnimator.getAnimatedValue()).floatValue() * (PRO_Activity.this.endHsv[0] - PRO_Activity.this.startHsv[0])) / 100.0f + PRO_Activity.this.startHsv[0];
            PRO_Activity.this.currentHsv[1] = (((Float) valueAnimator.getAnimatedValue()).floatValue() * (PRO_Activity.this.endHsv[1] - PRO_Activity.this.startHsv[1])) / 100.0f + PRO_Activity.this.startHsv[1];
            PRO_Activity.this.currentHsv[2] = (((Float) valueAnimator.getAnimatedValue()).floatValue() * (PRO_Activity.this.endHsv[2] - PRO_Activity.this.startHsv[2])) / 100.0f + PRO_Activity.this.startHsv[2];
            float animatedValue = ((Float) valueAnimator.getAnimatedValue()).floatValue();
            // %05.2f pads to five characters, so 7.5 shows as Preparing Video 07.50% and 100 as
            // Preparing Video 100.00%.
            PRO_Activity.this.progressText.setText(String.format("%s %05.2f%%", new Object[]{"Preparing Video", Float.valueOf(animatedValue)}));
            // blendColor expects a fraction from 0 to 1, hence the division by 100; at 25 the wave
            // is a quarter of the way from startColor to endColor.
            PRO_Activity.this.progressLoader.setWaveColor(PRO_Activity.this.blendColor(((Float) valueAnimator.getAnimatedValue()).floatValue() / 100.0f, Integer.valueOf(PRO_Activity.this.startColor), Integer.valueOf(PRO_Activity.this.endColor)).intValue());
            PRO_Activity.this.progressLoader.setProgress(animatedValue);
        }
    }

    /**
     * Posted by onMessage to the UI thread; it reads the message field that onMessage stored just
     * before posting.
     */
    public class ProgressCompleteRunnable implements Runnable {

        @Override
        public void run() {
            PRO_Activity.this.progressValue = 101;
            PRO_Activity.this.showMessage(PRO_Activity.this.message);
        }
    }

    public class AnimationStateListener implements Animator.AnimatorListener {

        @Override
        public void onAnimationStart(Animator animator) {
            PRO_Activity.this.canAnimate = false;
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            PRO_Activity.this.canAnimate = true;
            // Catches up on updates that arrived while this animation ran. Example: while
            // animating from 0 to 10, calls for 15 and 20 only change targetProgress; at the end
            // lastProgress is 10, so one animation runs from 10 to 20 and 15 is never shown on its
            // own.
            if (PRO_Activity.this.targetProgress != PRO_Activity.this.lastProgress) {
                PRO_Activity.this.animateProgress(PRO_Activity.this.targetProgress);
            }
        }

        @Override
        public void onAnimationCancel(Animator animator) {
            // Unlike onAnimationEnd, a pending targetProgress is not followed here; the next
            // progress call starts from lastProgress.
            PRO_Activity.this.canAnimate = true;
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }
    }

    public MyApplication application;

    /**
     * Assigns progressLoader, which the progress callbacks check for null before doing anything.
     */
    public final void initViews() {
        progressLoader = findViewById(R.id.circularProgress);
        progressText = findViewById(R.id.tvProgress);
    }

    /**
     * Runs on the UI thread, through runOnUiThread in the listener callbacks. Each accepted call
     * animates linearly from lastProgress to target over 300 ms. A call made while an animation is
     * still running is kept as targetProgress and animated to when that animation ends.
     */
    public final synchronized void animateProgress(float target) {
        Log.e("progress", "progress__" + target);
        this.targetProgress = target;
        if (canAnimate) {
            ValueAnimator animator = ValueAnimator.ofFloat(new float[]{this.lastProgress, target});
            animator.setDuration(300);
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(new ProgressUpdateListener());
            animator.addListener(new AnimationStateListener());
            animator.start();
            // Updated only when an animation actually starts, so the next one begins where this
            // one ends.
            this.lastProgress = target;
        }
    }

    /**
     * Blends each ARGB channel linearly. fraction = 0 returns fromColor and fraction = 1 returns
     * toColor. Each channel offset is truncated toward zero: red going from 200 to 0 at
     * fraction = 0.5 gives 200 + (int)(-100.0) = 100.
     */
    public Integer blendColor(float fraction, Integer fromColor, Integer toColor) {
        int endAlpha = Color.alpha(toColor.intValue());
        int startAlpha = Color.alpha(fromColor.intValue());
        int endRed = Color.red(toColor.intValue());
        int startRed = Color.red(fromColor.intValue());
        int endGreen = Color.green(toColor.intValue());
        int startGreen = Color.green(fromColor.intValue());
        int endBlue = Color.blue(toColor.intValue());
        int startBlue = Color.blue(fromColor.intValue());
        return Integer.valueOf(Color.argb(startAlpha + (int) ((endAlpha - startAlpha) * fraction), startRed + (int) ((endRed - startRed) * fraction),
                startGreen + (int) ((endGreen - startGreen) * fraction), startBlue + (int) ((endBlue - startBlue) * fraction)));
    }

    /**
     * Runs in onCreate after initViews; the frame listener reads these colours and HSV arrays, so
     * this must run before any animation starts.
     */
    public final void loadColors() {
        this.startColor = getResources().getColor(R.color.red_material);
        this.endColor = getResources().getColor(R.color.m_green_accent);
        Color.colorToHSV(this.startColor, this.startHsv);
        Color.colorToHSV(this.endColor, this.endHsv);
    }

    // Image stage fills the first 25% of the overall progress
    @Override
    public void onImageProgress(final float progress) {
        if (this.progressLoader != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Example: image progress 60 gives 60 * 25 / 100 = 15 overall.
                    animateProgress((progress * 25f) / 100.0f);
                }
            });
        }
    }

    // Video stage fills the remaining 75%
    @Override
    public void onVideoProgress(final float progress) {
        Log.e("TAG", "onVideoProgressFrameUpdate: " + progress);
        if (this.progressLoader != null) {
            runOnUiThread(new Runnable() {
                public void run() {
                    // Example: video progress 40 gives 25 + 40 * 75 / 100 = 55 overall, and 100
                    // gives 100.
                    animateProgress(25f + ((progress * 75f) / 100.0f));
                }
            });
        }
    }

    @Override
    public void onMessage(String message) {
        // Stored in a field for the posted runnable, so a second call before that runnable runs
        // replaces the first message.
        this.message = message;
        runOnUiThread(new ProgressCompleteRunnable());
    }


    public final void showMessage(String message) {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PRO_Activity.instance = this;
        setContentView(R.layout.activity_progress);
        // Keeps the screen on while this activity is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        application = MyApplication.getInstance();
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.primaryDark));
        }
        initViews();
        loadColors();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered here and cleared in onStop, so progress is only delivered while the activity
        // is in front; on return, the next reported value animates from lastProgress.
        application.setProgressListener(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        application.setProgressListener(null);
        MyApplication.isServiceRunning(this, CreateVideoService.class);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guards against clearing the field when a newer instance was created before this one is
        // destroyed.
        if (instance == this) {
            instance = null;
        }
    }
}
