/*
 * Serves as the home screen: three buttons start the video flow, the collage flow or the saved
 * album, and each acts only once AdManager reports no permission missing. The screen also shows
 * ads and a grid of other apps fetched from a server. The static isCollage flag set here is what
 * IMG_SelectionActivity reads to choose its limits and its next screen. onCreate builds the ad
 * helper and runs initPermissions, which creates adManager and loads albums when nothing is
 * missing. It then creates the Volley queue, starts fetchAppList and binds the buttons, and
 * onDestroy stops that queue.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.appnext.banners.BannerView;
import com.exampleqwe.foldergallery.MyApplication;
import com.facebook.ads.NativeAdLayout;
import com.videostatus.slowmotion.like.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ActivityNavigator;
import unnamed.AdManager;
import unnamed.AppItem;
import unnamed.AppListAdapter;
import unnamed.BannerAdManager;
import unnamed.ExitHelper;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class LOUNCH_Activity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Static, so it outlives this activity. Start sets it false, Collage sets it true, and View
     * Album leaves it as it was.
     */
    public static boolean isCollage = false;
    public AdManager adManager;
    public View clickedView;
    public BannerAdManager nativeAdHelper;
    public FrameLayout adContainer;
    public BannerView bannerView;
    public NativeAdLayout nativeAdContainer;

    public RecyclerView adsList;
    /**
     * Filled from fetchAppList's response and handed to AppListAdapter. It is not cleared before
     * entries are added.
     */
    public ArrayList<AppItem> apps = new ArrayList<>();
    public RequestQueue requestQueue;

    public final void openAlbum(View view) {
        Intent intent = new Intent(this, VID_AlbumActivity.class);
        ActivityNavigator.start(view, intent);
    }

    @Override
    public void onBackPressed() {

        // Back does not call the superclass, so whether the screen closes depends on what
        // ExitHelper.show does.
        ExitHelper.show(LOUNCH_Activity.this, 0);

    }

    @Override
    public void onClick(View view) {
        this.clickedView = view;
        switch (view.getId()) {
            case R.id.btnViewAlbum:
                // Each button first asks adManager. When a permission is missing it only requests
                // it and returns, so the user must tap again after granting.
                if (this.adManager.needsPermission()) {
                    this.adManager.requestPermission();
                    return;
                } else {
                    openAlbum(this.clickedView);
                    return;
                }
            case R.id.btnStart:
                // Start clears isCollage before the permission check, while Collage sets it only
                // after passing the check.
                isCollage = false;
                if (this.adManager.needsPermission()) {
                    this.adManager.requestPermission();
                    return;
                }
                // Both flows reset the moved flag and the music data before opening the selection,
                // so a new project does not pick up an earlier drag order or track.
                MyApplication.imagesMoved = false;
                MyApplication.getInstance().setMusicData(null);
                openImageSelection(this.clickedView);
                return;
            case R.id.btn_collage:
                if (this.adManager.needsPermission()) {
                    this.adManager.requestPermission();
                    return;
                }
                MyApplication.imagesMoved = false;
                MyApplication.getInstance().setMusicData(null);
                isCollage = true;
                openImageSelection(this.clickedView);
                return;
            default:
                return;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.nativeAdHelper = new BannerAdManager(this);

        setContentView(R.layout.activity_launcher);
        findViewById(R.id.seeting_activity).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(LOUNCH_Activity.this, SeetingActivity.class);
                LOUNCH_Activity.this.startActivity(i);
            }
        });

        adContainer = findViewById(R.id.adContainer);

        bannerView = findViewById(R.id.banner);

        nativeAdContainer = findViewById(R.id.native_ad_container);

        this.nativeAdHelper = new BannerAdManager(this);

        // The native ad is requested only when the helper reports a network; otherwise the ad
        // containers stay as inflated.
        if (nativeAdHelper.isNetworkAvailable())
            this.nativeAdHelper.loadNativeAd(adContainer, R.layout.big_native_adavance, bannerView, nativeAdContainer, R.layout.native_small);

        setupLayout();
        initPermissions();

        // The queue must exist before fetchAppList adds its request to it; onDestroy stops it.
        requestQueue = Volley.newRequestQueue(LOUNCH_Activity.this);
        adsList = findViewById(R.id.ads_recycle);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(LOUNCH_Activity.this, 4);
        adsList.setLayoutManager(gridLayoutManager);

        fetchAppList();

        bindClickListeners();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        requestQueue.stop();
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    public final void setupLayout() {
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Re-checks needsPermission rather than reading grantResults. Albums load only once
        // nothing is missing, the same rule as in initPermissions.
        if (!this.adManager.needsPermission()) {
            MyApplication.getInstance().loadAlbums();
        }
    }

    // Loads the list of other apps to promote and shows them in the grid.
    public void fetchAppList() {
        // Posts with no parameters, since the anonymous subclass overrides nothing. On success the
        // response body is parsed for an info array.
        StringRequest request = new StringRequest(Request.Method.POST, "https://apps.example/appads.php",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jsonObject = new JSONObject(response);

                            JSONArray jsonArray = jsonObject.getJSONArray("info");

                            // An entry is kept only when its account_name equals the fixed name
                            // and its sound_name is not this app's package name. Its sound_name
                            // and sound_url then become the AppItem. For example, three matching
                            // entries where one names this package give two items.
                            for (int i = 0; i < jsonArray.length(); i++) {
                                Log.d("WWWWW", "" + jsonArray.getJSONObject(i).getString("sound_name"));
                                if (jsonArray.getJSONObject(i).getString("account_name").equals("Example Studio")) {
                                    if (!getPackageName().equals(jsonArray.getJSONObject(i).getString("sound_name"))) {
                                        apps.add(new AppItem(jsonArray.getJSONObject(i).getString("sound_name"), jsonArray.getJSONObject(i).getString("sound_url")));
                                    }
                                }
                            }

                        } catch (JSONException e) {
                            // A JSONException ends the loop, but entries already added stay in
                            // apps, and the adapter below is still set.
                            e.printStackTrace();
                        }

                        AppListAdapter appListAdapter = new AppListAdapter(apps, LOUNCH_Activity.this);
                        adsList.setAdapter(appListAdapter);

                    }
                }, new Response.ErrorListener() {

            // On a network error nothing is set, so the grid keeps no adapter.
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {

        };

        requestQueue.add(request);
    }

    public final void bindClickListeners() {
        findViewById(R.id.btn_collage).setOnClickListener(this);
        findViewById(R.id.btnStart).setOnClickListener(this);
        findViewById(R.id.btnViewAlbum).setOnClickListener(this);
    }

    /**
     * Besides setting the status bar, this creates adManager, which onClick and
     * onRequestPermissionsResult rely on. It must therefore run during onCreate, before any tap.
     */
    public final void initPermissions() {
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.primaryDark));
        }
        this.adManager = new AdManager(this);
        if (this.adManager.needsPermission()) {
            this.adManager.requestPermission();
        } else {
            MyApplication.getInstance().loadAlbums();
        }
    }

    public final void openImageSelection(View view) {
        Intent intent = new Intent(this, IMG_SelectionActivity.class);
        ActivityNavigator.start(view, intent);
    }
}
