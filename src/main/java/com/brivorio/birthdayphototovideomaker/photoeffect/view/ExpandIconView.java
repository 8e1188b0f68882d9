/*
 * Draws a white chevron pointing up, made of two strokes that meet at the top centre and scale
 * with the view's size.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

// The arrow above the selected strip; the screen's click listener shows or hides the panel.
public class ExpandIconView extends View {
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ExpandIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        // The stroke is three density-independent pixels, so it looks equally thick at any screen
        // density.
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        // The points are fractions of width and height: from 25% across and 65% down, up to the
        // middle at 35% down, then back down at 75% across.
        canvas.drawLine(w * 0.25f, h * 0.65f, w * 0.5f, h * 0.35f, paint);
        canvas.drawLine(w * 0.5f, h * 0.35f, w * 0.75f, h * 0.65f, paint);
    }
}
