package com.brivorio.birthdayphototovideomaker.photoeffect.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

import com.videostatus.slowmotion.like.R;

public class CustomTestview extends TextView {

    public CustomTestview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        applyCustomFont(attrs);
    }

    /**
     * The font file name is the customFont attribute and loads from
     * "textfont/<name>" in assets. A missing or bad file is logged, and the default typeface
     * stays.
     */
    public void applyCustomFont(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            String fontName = typedArray.getString(R.styleable.CustomTextView_customFont);
            if (fontName != null) {
                try {
                    Typeface typeface = Typeface.createFromAsset(getContext().getAssets(),"textfont/"+fontName);
                    setTypeface(typeface);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Runs whether or not a font was found.
            typedArray.recycle();
        }
    }

}
