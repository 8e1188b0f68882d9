/*
 * start and pause first change playback in VideoView and only then tell the registered listener.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * A VideoView that tells its listener when playback is started or paused.
 */
public class MyVideoView extends VideoView {
    public OnPlayPauseListener listener;

    public MyVideoView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    /**
     * This must be called before start or pause, because both call the listener directly.
     */
    public void setOnPlayPauseListner(OnPlayPauseListener listener) {
        this.listener = listener;
    }

    @Override
    public void start() {
        super.start();
        listener.onVideoPlay();
    }

    @Override
    public void pause() {
        super.pause();
        listener.onVideoPause();
    }

    public interface OnPlayPauseListener {
        void onVideoPlay();

        void onVideoPause();
    }
}
