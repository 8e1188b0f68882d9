/*
 * Inflates the settings layout and wires its privacy-policy entry to an ACTION_VIEW intent built
 * from SPLASH_Activity.privacyPolicyUrl, which a browser usually handles.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.videostatus.slowmotion.like.R;

/**
 * Settings: opens the privacy policy the splash fetched in the browser.
 */
public class SeetingActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_seeting);
        findViewById(R.id.privacy_policy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The static field is read at click time, so the intent gets whatever value the
                // splash stored by then.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(SPLASH_Activity.privacyPolicyUrl)));
            }
        });
    }
}
