/*
 * The indicator's size is the view's shorter side, centred in the view. Each setter stores its
 * value and calls invalidate, so the next onDraw repaints with it. onDraw clips to the circle and
 * fills a rectangle whose top edge rises with progress.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/** A circle filled from the bottom up to the progress level (0 to 100) in the wave colour. */
public class CircularFillableLoaders extends View {
    public int waveColor = Color.RED;
    public float progress;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final Path circle = new Path();

    public CircularFillableLoaders(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setWaveColor(int color) {
        waveColor = color;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    public void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        circle.reset();
        circle.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        // Clipping to the circle turns the plain rectangle below into a circular segment.
        canvas.clipPath(circle);
        paint.setColor(waveColor);
        // The top edge sits 2 * radius * progress / 100 above the bottom. For a 200 x 200 view at
        // progress 25 it is at 200 - 50 = 150, so the lowest quarter of the diameter is filled.
        canvas.drawRect(cx - radius, cy + radius - 2 * radius * progress / 100f, cx + radius, cy + radius, paint);
        canvas.restore();
    }
}
