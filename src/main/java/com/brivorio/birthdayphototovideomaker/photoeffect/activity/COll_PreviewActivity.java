/*
 * Decodes the collage file at full size in onCreate and sets the bitmap on the layout's preview
 * view; the screen does nothing else.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ImageView;

import com.videostatus.slowmotion.like.R;

/**
 * Shows a saved collage; its file path arrives as the "path" extra.
 */
public class COll_PreviewActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coll_preview);
        ImageView preview = findViewById(R.id.ivPreview);
        // decodeFile returns null for a missing or unreadable path, and a null bitmap leaves the
        // view empty.
        preview.setImageBitmap(BitmapFactory.decodeFile(getIntent().getStringExtra("path")));
    }
}
