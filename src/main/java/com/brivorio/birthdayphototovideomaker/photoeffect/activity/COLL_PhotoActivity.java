/*
 * Runs a photo collage editor. The starting intent carries a list of collage items, and their
 * image paths become stickers placed in the cells of a generated template. Layout waits until the
 * StickerView has been measured, so the square frame can use its real size. A bottom bar shows a
 * horizontal list of either layout templates or background textures, with filterMode deciding
 * which one onTemplateSelected applies, or it shows two seek bars for cell padding and corner
 * radius. Saving writes the sticker layout's drawing cache to a PNG and opens a preview through a
 * chain of interstitial ads. isResumed, kept by the lifecycle callbacks, decides whether a loaded
 * ad may be shown.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.appnext.ads.interstitial.Interstitial;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.brivorio.birthdayphototovideomaker.photoeffect.photocollage.StickerView;
import com.exampleqwe.foldergallery.MyApplication;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.videostatus.slowmotion.like.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import unnamed.AdState;
import unnamed.BitmapLoader;
import unnamed.CollageItem;
import unnamed.FreeDrawBrush;
import unnamed.GridLayoutItem;
import unnamed.LayoutAdapter;
import unnamed.LayoutGenerator;
import unnamed.LayoutTemplate;
import unnamed.ResultCodes;
import unnamed.Sticker;
import unnamed.StickerHandle;
import unnamed.TextureIds;
import unnamed.TouchGestureHandler;

/**
 * Listens to the StickerView for drag events and to the LayoutAdapter for list picks, which are
 * templates or textures depending on filterMode.
 */
public class COLL_PhotoActivity extends AppCompatActivity implements StickerView.StickerActionListener, LayoutAdapter.AdapterListener {

    public StickerView stickerView;
    public RelativeLayout sticker_layout;

    /**
     * Set only in onStickerDragEnd: the Sticker that was just released, or null when the drag
     * ended on anything else.
     */
    public Sticker selectedSticker;

    public TextView color;
    public TextView txt_layout, txt_background, txt_space;

    public RecyclerView recyclerView;

    private static final String TAG = "TAG";
    public LayoutGenerator layoutProvider;

    public LinearLayout layoutButton;
    public LinearLayout backgroundButton;
    public LinearLayout spaceButton;
    public LinearLayout filterLayout, seekbar_layout;

    public SeekBar thicknessSeekBar;
    public SeekBar radiusSeekBar;

    /**
     * Picks a uniformly random element, used for the starting background texture. An empty array
     * makes nextInt throw IllegalArgumentException.
     */
    public static int pickRandom(int[] a) {
        return a[new Random().nextInt(a.length)];
    }

    /**
     * True from onStart or onResume until onPause, onStop or onDestroy. Each ad's load callback
     * checks it, so an ad that finishes loading while the activity is not in front is skipped and
     * the next screen opens directly.
     */
    public boolean isResumed = true;
    public Toolbar toolbar;

    /**
     * Holds one entry per bundle item, carrying its image path. It is filled by loadGridLayouts,
     * and addStickers reads paths from it by index.
     */
    public List<GridLayoutItem> gridLayouts = new ArrayList<>();
    public ArrayList<CollageItem> bundleItems = new ArrayList<>();


    public COLL_PhotoActivity() {
        gridLayouts = new ArrayList<>();
        bundleItems = new ArrayList<>();
    }

    /**
     * Defers the first layout until the StickerView has a measured size. Before the first layout
     * pass its width and height are 0, which would give an empty square frame.
     */
    public class GridLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        @Override
        public void onGlobalLayout() {
            // Removes itself first, because global layout callbacks fire on every layout pass.
            // Without this, each pass would append another set of grid items and stickers.
            stickerView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
            loadGridLayouts(stickerView.getMeasuredWidth(), stickerView.getMeasuredHeight());
            // Installs the brush that the view draws with once the color control turns on
            // free-hand mode.
            FreeDrawBrush b = new FreeDrawBrush();
            b.setColor(Color.CYAN);
            b.setStrokeWidth(15);
            b.setCornerRadius(15);
            b.setSegments(15);
            stickerView.setDrawingObject(b);

            stickerView.invalidate();
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_collage);
        initViews();
        bindClickListeners();
    }

    public ImageView layoutIcon, backgroundIcon, spaceIcon;

    public void initViews() {
        layoutIcon = findViewById(R.id.img_layout);
        backgroundIcon = findViewById(R.id.img_background);
        spaceIcon = findViewById(R.id.img_space);

        txt_layout = findViewById(R.id.txt_layout);
        txt_background = findViewById(R.id.txt_background);
        txt_space = findViewById(R.id.txt_space);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.primaryDark));

        toolbar = findViewById(R.id.collage_toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Finds the toolbar's title TextView by comparing its text with the activity title, then
        // gives it the asset font, white text and size 18. The break stops after the first match.
        for (int k = 0; k < toolbar.getChildCount(); k++) {
            View view = toolbar.getChildAt(k);
            if (view instanceof TextView) {
                TextView tv = (TextView) view;
                Typeface typeface = Typeface.createFromAsset(getAssets(), "textfont/" + getString(R.string.proximanovasoftsemibold));
                if (tv.getText().equals(getTitle())) {
                    tv.setTypeface(typeface);
                    tv.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    tv.setTextSize(18);
                    break;
                }
            }
        }
        getSupportActionBar().setTitle("Photo Collage Maker");

        Bundle extras = getIntent().getExtras();
        // Requires the starting intent to carry a "bundle" extra. With no extras at all, extras is
        // null and this line throws.
        bundleItems = (ArrayList<CollageItem>) extras.getSerializable("bundle");

        sticker_layout = findViewById(R.id.sticker_layout);

        layoutButton = findViewById(R.id.layout_layout);
        backgroundButton = findViewById(R.id.layout_background);
        spaceButton = findViewById(R.id.layout_space);
        filterLayout = findViewById(R.id.layout_filter);

        seekbar_layout = findViewById(R.id.layout_seekbar);
        seekbar_layout.setVisibility(View.GONE);

        thicknessSeekBar = findViewById(R.id.seekbar_thickness);
        radiusSeekBar = findViewById(R.id.seekbar_radius);

        stickerView = findViewById(R.id.stickerview);
        color = findViewById(R.id.color);

        recyclerView = findViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, false));
        recyclerView.setVisibility(View.GONE);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        android.view.ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
        // Makes the list strip one tenth of the screen height; a 1920 px tall screen gives a 192
        // px strip.
        params.height = metrics.heightPixels / 10;
        Log.d(TAG, "init: " + (metrics.widthPixels / 1.4) + "   " + metrics.widthPixels);

        recyclerView.setLayoutParams(params);

        // Starts with filter off, which matches filterMode's initial false, so the first list
        // shown is in template mode.
        LayoutAdapter adapter = new LayoutAdapter(getApplicationContext(), this, bundleItems.size());
        adapter.setFilter(false);
        recyclerView.setAdapter(adapter);


        // Grid loading starts from this listener after the first layout pass, not from onCreate.
        stickerView.getViewTreeObserver().addOnGlobalLayoutListener(new GridLayoutListener());
        layoutProvider = new LayoutGenerator();

        stickerView.setStickerActionListener(this);

        // Padding runs from 0 to 50 and radius from 0 to 100. loadGridLayouts later sets their
        // starting positions.
        thicknessSeekBar.setMax(50);
        radiusSeekBar.setMax(100);


    }

    /**
     * Turns the bundle paths into grid items, then fetches a template whose category is "category"
     * followed by the photo count. Three photos ask for "category3". With no photos, or a null or
     * empty template, it returns before any sticker is added and the view stays blank.
     */
    public final void loadGridLayouts(float width, float height) {

        for (int i = 0; i < bundleItems.size(); i++) {
            GridLayoutItem gridLayout = new GridLayoutItem();
            Log.d(TAG, "loadGridLayouts: " + bundleItems.get(i).imagePath);
            gridLayout.setPath(bundleItems.get(i).imagePath);
            gridLayouts.add(gridLayout);
        }
        if (gridLayouts == null || gridLayouts.size() <= 0)
            return;

        LayoutTemplate template = layoutProvider.getTemplate(getApplicationContext(), "rectangle", "category" + gridLayouts.size());
        if (template == null || template.cells.size() <= 0)
            return;

        // square frame centred vertically in the view
        float x = 0, y = (height - width) / 2;
        float w = width, h = width;
        // Fits the template into a square whose side is the view width. For a 1080×1600 view, y is
        // 260, so the frame spans from 260 to 1340 vertically. A view wider than it is tall gives
        // a negative y.
        layoutProvider.arrange(template, w, h, x, y);
        // The left edge is written as 0 rather than x; the two are equal because x is 0 here.
        stickerView.setFrameClipRect(new RectF(0, y, x + w, y + w));

        addStickers(gridLayouts, template.cells);
        stickerView.setTexture(BitmapFactory.decodeResource(getResources(), pickRandom(TextureIds.textures)));
        stickerView.setBlockPadding(5);
        stickerView.setCornerAngle(15);
        // The seek bar listeners are already bound from onCreate, so these calls fire
        // onProgressChanged and apply 5 and 15 to the view again, matching the two lines above.
        thicknessSeekBar.setProgress(5);
        radiusSeekBar.setProgress(15);
    }

    /**
     * Pairs grid items with template cells by index, stopping at the shorter list, so extra photos
     * or extra cells are ignored. The source path is read from the gridLayouts field, not the
     * parameter. In loadGridLayouts both refer to the same list.
     */
    public final void addStickers(final List<GridLayoutItem> layoutItems, List<List<StickerHandle>> cells) {

        for (int i = 0; i < layoutItems.size() && i < cells.size(); i++) {
            Sticker sticker = new Sticker(BitmapLoader.loadBitmap(getApplicationContext(), layoutItems.get(i).getPath(), 500, 500), getResources());
            sticker.setHandles(getResources(), cells.get(i), 1000, 1000);
            sticker.setSource(gridLayouts.get(i).getPath());

            stickerView.addSticker(sticker);
            // Each sticker is positioned right after it is added, so placeLastSticker acts on this
            // sticker.
            stickerView.placeLastSticker(getApplicationContext(), sticker.getX(), sticker.getY(), sticker.getBounds());
        }
        stickerView.invalidate();
    }

    public final void bindClickListeners() {

        // Switches the list to templates. filterMode is set before the new adapter is attached, so
        // later picks route to loadCollageTemplate.
        layoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterMode = false;
                recyclerView.setVisibility(View.VISIBLE);
                seekbar_layout.setVisibility(View.GONE);
                LayoutAdapter layoutAdapter = new LayoutAdapter(getApplicationContext(), COLL_PhotoActivity.this, bundleItems.size());
                layoutAdapter.setFilter(false);
                recyclerView.setAdapter(layoutAdapter);
            }
        });

        // Shows the padding and radius bars in place of the list. filterMode is left unchanged.
        spaceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recyclerView.setVisibility(View.GONE);
                seekbar_layout.setVisibility(View.VISIBLE);

            }
        });

        // Switches the list to background textures. A pick then indexes TextureIds.textures by
        // row.
        backgroundButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterMode = true;
                recyclerView.setVisibility(View.VISIBLE);
                seekbar_layout.setVisibility(View.GONE);
                LayoutAdapter layoutAdapter = new LayoutAdapter(getApplicationContext(), COLL_PhotoActivity.this, bundleItems.size());
                layoutAdapter.setFilter(true);
                recyclerView.setAdapter(layoutAdapter);
            }
        });

        // Applies the progress directly as block padding. This also fires when code calls
        // setProgress, not only on user drags.
        thicknessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                Log.d(TAG, "onProgressChanged: " + progress);
                stickerView.setBlockPadding(progress);
                stickerView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Applies the progress directly as the corner angle, with the same firing on programmatic
        // setProgress.
        radiusSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                stickerView.setCornerAngle(progress);
                stickerView.invalidate();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        // Enables free-hand drawing with the brush installed in GridLayoutListener. Nothing in
        // this activity turns the mode off.
        color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stickerView.setFreHandDrawMode(true);
            }
        });
    }


    @Override
    public void onStickerDragStart(Object dragged, TouchGestureHandler.TouchState touchState) {
    }

    /**
     * Clears every selection and then marks only a released Sticker as selected. Any other dragged
     * object clears selectedSticker and turns resize mode off.
     */
    @Override
    public void onStickerDragEnd(Object dragged, TouchGestureHandler.TouchState touchState) {


        stickerView.clearStickerSelection();
        if (dragged instanceof Sticker) {
            selectedSticker = (Sticker) dragged;
        } else {
            selectedSticker = null;
        }
        if (selectedSticker != null) {
            ((Sticker) dragged).setSelected(true);

        } else {
            stickerView.setResizeMode(false);
        }
        stickerView.invalidate();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            int position = getIntent().getExtras().getInt("position", 0);
            position = ResultCodes.value;
        }
    }

    /**
     * In template mode row is the template style. In texture mode row indexes TextureIds.textures,
     * and a row past its end would throw ArrayIndexOutOfBoundsException. col is not read.
     */
    @Override
    public void onTemplateSelected(int row, int col) {
        if (!filterMode) {
            loadCollageTemplate(row, stickerView.getWidth(), stickerView.getHeight());
        } else {
            stickerView.setTexture(BitmapFactory.decodeResource(getResources(), TextureIds.textures[row]));
        }
        stickerView.invalidate();
    }

    public boolean filterMode = false;

    /**
     * Rebuilds the current stickers into another template with the same number of cells, keeping
     * each photo's bitmap and source path in list order. style picks the variant within the
     * "category" plus count group.
     */
    public final void loadCollageTemplate(int style, float width, float height) {

        // Read before clearStickers below. The loop copies each bitmap and source path from these
        // into a fresh sticker for its new cell.
        List<Sticker> stickers = stickerView.getImages();
        if (stickers == null || stickers.size() <= 0) {
            stickerView.invalidate();
            return;
        }

        // With no template for this style, it returns before clearing, so the current layout
        // stays.
        LayoutTemplate template = layoutProvider.getTemplate(getApplicationContext(), "rectangle", "category" + stickers.size(), style);
        if (template == null || template.cells.size() <= 0)
            return;

        // Uses the same square frame arithmetic as loadGridLayouts, centred vertically by the view
        // height.
        float x = 0, y = (height - width) / 2;
        float w = width, h = width;
        layoutProvider.arrange(template, w, h, x, y);
        stickerView.clearStickers();
        for (int i = 0; i < stickers.size() && i < template.cells.size(); i++) {
            Sticker sticker = new Sticker(stickers.get(i).getBitmap(), getResources());
            sticker.setHandles(getResources(), template.cells.get(i), 1000, 1000);
            sticker.setSource(stickers.get(i).getSource());

            stickerView.addSticker(sticker);
            stickerView.placeLastSticker(getApplicationContext(), sticker.getX(), sticker.getY(), sticker.getBounds());
        }
        stickerView.setFrameClipRect(new RectF(x, y, x + w, y + w));
        stickerView.setTexture(BitmapFactory.decodeResource(getResources(), pickRandom(TextureIds.textures)));
        int padding = stickerView.getBlockPadding();
        stickerView.resetBlockPadding();

        int radius = stickerView.getCornerAngle();
        // The new stickers start with no corner, like the padding reset above.
        stickerView.cornerAngle = 0;

        // SeekBar.setProgress fires onProgressChanged when the value changes, so these two calls
        // also push 5 and the radius into the view through the listeners. The corner angle is then
        // set back to the value read before the reset, and the padding stays at 5.
        stickerView.setCornerAngle(15);
        stickerView.setBlockPadding(5);
        thicknessSeekBar.setProgress(5);
        radiusSeekBar.setProgress(radius);
        stickerView.setCornerAngle(radius);

        stickerView.invalidate();
    }

    /**
     * Second step of the ad chain. On load it shows the ad if it is loaded and the activity is in
     * front; otherwise it moves on. Dismissing the ad opens the next screen, and a load error
     * hands over to showAppnextAd.
     */
    public void showFacebookAd(final Intent i) {
        try {
            final InterstitialAd facebookAd = new InterstitialAd(this, SPLASH_Activity.fbInterstitialId);
            facebookAd.buildLoadAdConfig().withAdListener(new InterstitialAdListener() {
                @Override
                public void onInterstitialDisplayed(Ad ad) {

                }

                @Override
                public void onInterstitialDismissed(Ad ad) {
                    openNextAndFinish(i);
                }

                @Override
                public void onError(Ad ad, AdError adError) {
                    showAppnextAd(i);
                }

                @Override
                public void onAdLoaded(Ad ad) {
                    // Loading finishes asynchronously, so the activity may have been paused
                    // meanwhile. In that case the ad is dropped and the next screen opens instead.
                    if (facebookAd.isAdLoaded() && isResumed) {
                        facebookAd.show();
                    } else {
                        openNextAndFinish(i);
                    }
                }

                @Override
                public void onAdClicked(Ad ad) {

                }

                @Override
                public void onLoggingImpression(Ad ad) {

                }
            });

            // A placement id of "NA" skips loading and moves straight on.
            if (!facebookAd.getPlacementId().equals("NA"))
                facebookAd.loadAd();
            else
                openNextAndFinish(i);

        } catch (Exception e) {
            openNextAndFinish(i);
            e.printStackTrace();
        }
    }

    /**
     * Every ad path ends here. It starts the given intent and finishes this activity, so pressing
     * back from the preview does not return to the editor.
     */
    public void openNextAndFinish(Intent i) {
        startActivity(i);
        finish();
    }

    /**
     * Last step of the ad chain. A close and an error both open the next screen, so there is no
     * further fallback.
     */
    public void showAppnextAd(final Intent i) {
        try {
            final Interstitial interstitial = new Interstitial(this, SPLASH_Activity.appnextInterstitialId);
            interstitial.setOnAdLoadedCallback(new OnAdLoaded() {
                @Override
                public void adLoaded(String placementId) {
                    if (interstitial.isAdLoaded() && isResumed) {
                        interstitial.showAd();
                    } else {
                        openNextAndFinish(i);
                    }
                }
            });

            interstitial.setOnAdOpenedCallback(new OnAdOpened() {
                @Override
                public void adOpened() {

                }
            });
            interstitial.setOnAdClickedCallback(new OnAdClicked() {
                @Override
                public void adClicked() {

                }
            });
            interstitial.setOnAdClosedCallback(new OnAdClosed() {
                @Override
                public void onAdClosed() {
                    openNextAndFinish(i);
                }
            });
            interstitial.setOnAdErrorCallback(new OnAdError() {
                @Override
                public void adError(String error) {
                    openNextAndFinish(i);
                }
            });

            // As with the other networks, "NA" skips loading.
            if (interstitial.getPlacementID().equals("NA")) {
                openNextAndFinish(i);
            } else {
                interstitial.loadAd();
            }
        } catch (Exception e) {
            openNextAndFinish(i);
            e.printStackTrace();
        }
    }

    /**
     * Fallback chain: onAdFailedToLoad hands over to showFacebookAd, whose onError hands over to
     * showAppnextAd. Every remaining branch, including an exception while setting up, ends in
     * openNextAndFinish.
     */
    public final void showThirdPartyAd(final Intent i) {
        try {
            AdRequest adRequest = new AdRequest.Builder().build();
            final com.google.android.gms.ads.InterstitialAd admobLoader = new com.google.android.gms.ads.InterstitialAd(this);
            admobLoader.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Shows the AdMob ad only when it is loaded and the activity is in front;
                    // otherwise it goes straight to the next screen.
                    if (admobLoader.isLoaded() && isResumed) {
                        admobLoader.show();
                    } else {
                        openNextAndFinish(i);
                    }
                }

                @Override
                public void onAdClosed() {
                    openNextAndFinish(i);
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    showFacebookAd(i);
                }

                @Override
                public void onAdOpened() {

                }
            });

            // The ad unit id is set after the listener and then compared with "NA" before any
            // load.
            admobLoader.setAdUnitId(SPLASH_Activity.admobInterstitialId);
            if (admobLoader.getAdUnitId().equals("NA")) {
                openNextAndFinish(i);
            } else {
                admobLoader.loadAd(adRequest);
            }
        } catch (Exception e) {
            openNextAndFinish(i);
            e.printStackTrace();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_save:
                // Captures sticker_layout as it is drawn, including the frame texture and any
                // free-hand strokes.
                sticker_layout.setDrawingCacheEnabled(true);
                Bitmap bitmap = sticker_layout.getDrawingCache();

                // The result of mkdirs is not checked. If the directory cannot be made, the write
                // below throws and the catch block handles it.
                File myDir = new File(Environment.getExternalStorageDirectory() + "/Video Maker/Collage");
                if (!myDir.exists()) {
                    myDir.mkdirs();
                }
                // Names the file by the current time in milliseconds, so successive saves get
                // distinct names unless two fall in the same millisecond.
                final File myImage = new File(Environment.getExternalStorageDirectory() + "/Video Maker/Collage/" + System.currentTimeMillis() + ".png");

                try {
                    if (!myImage.exists()) {
                        myImage.createNewFile();
                    }
                    // try-with-resources closes the stream even when compress throws.
                    try (FileOutputStream out = new FileOutputStream(myImage)) {
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                    }
                    sticker_layout.invalidate();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Nothing was saved: the collage and the selection stay, and no preview opens.
                    myImage.delete();
                    Toast.makeText(this, "Collage not saved", Toast.LENGTH_SHORT).show();
                    return true;
                } finally {
                    // Runs on success and on the early return in the catch block, so the drawing
                    // cache is always switched off again.
                    sticker_layout.setDrawingCacheEnabled(false);
                }

                // Runs only after a successful write. It clears the shared image selection and
                // flags a refresh before leaving for the preview.
                MyApplication.getInstance().selectedImages.clear();
                MyApplication.refreshRequired = true;
                AdState.isAdAllowed = false;
                Intent i = new Intent(COLL_PhotoActivity.this, COll_PreviewActivity.class);
                i.putExtra("path", myImage.getAbsolutePath());
                // nextInt(3) returns 0, 1 or 2, so about one save in three starts the chain at
                // AdMob and the rest go straight to Appnext.
                if (new Random().nextInt(3) == 1) {
                    showThirdPartyAd(i);
                } else {
                    showAppnextAd(i);
                }


                // After the break, control falls through to the superclass call below for the
                // return value.
                break;

            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Back first closes an open list strip. The seek bar layout is not closed here, so back with
     * only the bars showing leaves the activity.
     */
    @Override
    public void onBackPressed() {
        if (recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        isResumed = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        isResumed = false;
    }

    /**
     * isResumed is set before super.onStart, so it is already true during start, ahead of
     * onResume.
     */
    @Override
    public void onStart() {
        isResumed = true;
        super.onStart();
    }
}
