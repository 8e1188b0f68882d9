/*
 * Album screen that lists saved videos and collage images from external storage in one recycler
 * view. onCreate shows a progress bar, sets up the toolbar and recycler view, and schedules
 * loadMediaFiles. One second later that method scans the Video Maker folder for video files and
 * its Collage subfolder for images, hides the progress bar and shows the videos in a one-column
 * list. The options-menu item switches between that list and a two-column collage grid, tracked by
 * isVideoMode, and redraws the menu so its icon follows the mode. A banner ad is requested when
 * the network is available. Back navigation restarts LOUNCH_Activity as a fresh task when the
 * screen was opened with EXTRA_FROM_VIDEO.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.banners.BannerView;
import com.brivorio.birthdayphototovideomaker.photoeffect.view.EmptyRecyclerView;
import com.exampleqwe.foldergallery.MyApplication;
import com.videostatus.slowmotion.like.R;

import java.io.File;
import java.util.ArrayList;

import unnamed.ActivityNavigator;
import unnamed.BannerAdManager;
import unnamed.CollageAlbumAdapter;
import unnamed.CollageItem;
import unnamed.VideoAlbumAdapter;
import unnamed.VideoItem;

public class VID_AlbumActivity extends AppCompatActivity {

    public Toolbar toolbar;
    public EmptyRecyclerView recyclerView;
    public ProgressBar progressBar;
    /**
     * True when the starting intent has the EXTRA_FROM_VIDEO extra at all; its value is never
     * read.
     */
    public boolean launchedFromVideo = false;
    /**
     * Replaced with a new list on every scan, so the adapter built afterwards sees only the latest
     * files.
     */
    public ArrayList<VideoItem> videoList = new ArrayList<>();
    public VideoAlbumAdapter videoAdapter;
    public CollageAlbumAdapter collageAdapter;
    public ArrayList<CollageItem> collageList = new ArrayList<>();
    /**
     * True while the one-column video list is shown; it decides the menu icon and which view the
     * toggle builds next.
     */
    public boolean isVideoMode = true;
    public BannerAdManager adManager;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        launchedFromVideo = getIntent().hasExtra("EXTRA_FROM_VIDEO");
        setContentView(R.layout.activity_movie_album);
        MyApplication.getInstance().selectedImages.clear();
        progressBar = findViewById(R.id.progressbar);
        // Stays visible until the delayed scan in loadMediaFiles finishes and hides it.
        progressBar.setVisibility(View.VISIBLE);
        setupVideoGridPlaceholder();
        setupToolbar();
        // Runs after setupToolbar, which assigns the recyclerView that the delayed scan fills.
        loadAlbums();
        setEmptyClickListener();
        FrameLayout adView = findViewById(R.id.ad_view_container);
        BannerView banner = findViewById(R.id.banner);
        LinearLayout facebookBannerAd = findViewById(R.id.facebook_banner);
        adManager = new BannerAdManager(VID_AlbumActivity.this);
        // The banner is only requested when BannerAdManager reports a network.
        if (adManager.isNetworkAvailable()) {
            adManager.loadBannerAd(banner, adView, facebookBannerAd);
        }
    }

    public final void setupVideoGridPlaceholder() {

    }

    public final void setEmptyClickListener() {
        findViewById(R.id.list_empty).setOnClickListener(new EmptyClickListener());
    }

    public final void setupToolbar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.primaryDark));
        }
        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Finds the toolbar's title TextView by matching its text to the activity title, and
        // restyles only the first match.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View view = toolbar.getChildAt(i);
            if (view instanceof TextView) {
                TextView tv = (TextView)view;
                // The font file is read from the assets folder textfont/, under a name taken from
                // a string resource.
                Typeface titleFont = Typeface.createFromAsset(this.getAssets(),
                        "textfont/"+getString(R.string.proximanovasoftsemibold));
                if (tv.getText().equals(getTitle())) {
                    tv.setTypeface(titleFont);
                    tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    tv.setTextSize(18);
                    break;
                }
            }
        }
        getSupportActionBar().setTitle("Album");
        recyclerView = findViewById(R.id.rvVideoAlbum);
    }

    public final void loadMediaFiles() {
        // The Handler is created on the UI thread, so after the one-second delay the folder scan
        // and metadata reads run on that thread too.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                videoList = new ArrayList<>();
                File videoDir = new File(Environment.getExternalStorageDirectory()
                        + "/Video Maker");

                File[] fileList = videoDir.listFiles();
                // listFiles gives null when the folder is missing or cannot be listed; in both
                // that case and the empty case the video list stays empty.
                if (fileList != null && fileList.length != 0) {
                    for (int i = 0; i < fileList.length; i++) {
                        // Subfolders, including Collage, are skipped.
                        if (fileList[i].isFile()) {
                            VideoItem videoItem = new VideoItem();
                            try {
                                Uri uri = Uri.parse((fileList[i].getAbsolutePath()));
                                String filePath = uri.getPath();
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                String time;
                                try {
                                    retriever.setDataSource(filePath);
                                    // The duration is a millisecond string, for example 15320 for
                                    // a clip of about 15 seconds; a null or unparsable value makes
                                    // parseLong throw, and the catch stores 0.
                                    time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                } finally {
                                    // Released in finally so the retriever is freed even when
                                    // setDataSource throws.
                                    retriever.release();
                                }
                                videoItem.duration = Long.parseLong(time);
                            } catch (Exception e) {
                                videoItem.duration = 0L;
                            }
                            videoItem.path = fileList[i].getAbsolutePath();
                            videoItem.name = fileList[i].getName();
                            videoItem.dateModified = fileList[i].lastModified();
                            if (new File(videoItem.path).exists()) {
                                videoList.add(videoItem);
                            }
                        }
                    }
                }

                File collageDir = new File(Environment.getExternalStorageDirectory()
                        + "/Video Maker/Collage");

                if (collageDir.exists()) {
                    File[] imageFileList = collageDir.listFiles();
                    // listFiles gives null for a folder that can't be listed.
                    for (int i = 0; imageFileList != null && i < imageFileList.length; i++) {
                        if (imageFileList[i].isFile()) {
                            CollageItem collageItem = new CollageItem();
                            collageItem.setPath(imageFileList[i].getAbsolutePath());
                            collageItem.setName(imageFileList[i].getName());
                            collageList.add(collageItem);
                        }
                    }
                }
                progressBar.setVisibility(View.GONE);
                showVideoGrid();
            }
        }, 1000);
    }

    public final void loadAlbums() {
        loadMediaFiles();
    }

    /**
     * Uses one column and a new adapter over the current videoList on each call, with list_empty
     * registered as the empty view.
     */
    public final void showVideoGrid() {

        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 1));
        recyclerView.setEmptyView(findViewById(R.id.list_empty));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        videoAdapter = new VideoAlbumAdapter(VID_AlbumActivity.this, videoList);
        recyclerView.setAdapter(videoAdapter);
    }

    /**
     * Same setup as showVideoGrid, but with two columns over collageList.
     */
    public final void setupCollageGrid() {
        recyclerView.setLayoutManager(new GridLayoutManager(getApplicationContext(), 2));
        recyclerView.setEmptyView(findViewById(R.id.list_empty));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        collageAdapter = new CollageAlbumAdapter(VID_AlbumActivity.this, collageList);
        recyclerView.setAdapter(collageAdapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_video_collage, menu);
        // The icon reflects the current mode and is refreshed through invalidateOptionsMenu after
        // each toggle.
        if (isVideoMode) {
            menu.getItem(0).setIcon(ContextCompat.getDrawable(VID_AlbumActivity.this, R.drawable.video));
        } else {
            menu.getItem(0).setIcon(ContextCompat.getDrawable(VID_AlbumActivity.this, R.drawable.layout1));
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public View onCreateView(View view, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(view, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.menu_video_collage:
                Interstitial appnextInterstitial = new Interstitial(VID_AlbumActivity.this, SPLASH_Activity.fbInterstitialId);
                appnextInterstitial.loadAd();
                appnextInterstitial.showAd();

                // Flips the mode and rebuilds the recycler view with the other adapter;
                // invalidateOptionsMenu makes the system call onCreateOptionsMenu again so the
                // icon changes.
                if (isVideoMode) {
                    isVideoMode = false;
                    setupCollageGrid();
                } else {
                    showVideoGrid();
                    isVideoMode = true;
                }
                invalidateOptionsMenu();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, a screen opened from video creation restarts
        // LOUNCH_Activity; NEW_TASK with CLEAR_TASK removes the existing activities so it becomes
        // the only one in the task.
        if (launchedFromVideo) {
            Intent intent = new Intent(this, LOUNCH_Activity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            ActivityNavigator.start(toolbar, intent);
            finish();
        }
    }

    public class EmptyClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {

        }
    }
}
