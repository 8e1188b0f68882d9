/*
 * Lets the user pick images from device albums into an ordered selection, then hands that
 * selection to the collage flow or the video flow. All selection state lives in the shared
 * MyApplication instance. The three adapters read it, and the listeners here only refresh the
 * count label, the grids and the empty view after an adapter reports an album open, an image pick
 * or a removal. onCreate must run initViews, initAdapters and bindListeners in that order, because
 * each step uses fields the one before it sets. The selected grid can be reordered by dragging
 * through DragCallback, and LOUNCH_Activity.isCollage decides which limits the Done item checks
 * and where proceedToNext goes.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brivorio.birthdayphototovideomaker.photoeffect.view.EmptyRecyclerView;
import com.brivorio.birthdayphototovideomaker.photoeffect.view.ExpandIconView;
import com.exampleqwe.foldergallery.MyApplication;
import com.videostatus.slowmotion.like.R;

import unnamed.AlbumAdapter;
import unnamed.ActivityNavigator;
import unnamed.ImageAdapter;
import unnamed.OnItemActionListener;
import unnamed.SelectedAdapter;

public class IMG_SelectionActivity extends AppCompatActivity {
    /**
     * Set in onCreate when the launching intent carries extra_from_preview. When it is set, Done,
     * Back and proceedToNext return RESULT_OK to the caller instead of moving forward, and the
     * Clear menu item is removed.
     */
    public boolean fromPreview = false;
    public View homePanel;
    public Button clearButton;
    public AlbumAdapter albumAdapter;
    public ImageAdapter imageAdapter;
    public RecyclerView albumList;
    public RecyclerView imageAlbumList;
    public EmptyRecyclerView selectedList;
    public SelectedAdapter selectedAdapter;
    public Toolbar toolbar;
    /**
     * Set in onPause so that onResume refreshes the views only when the user comes back, not on
     * the first resume right after onCreate has built the adapters.
     */
    public boolean paused = false;
    public MyApplication app;
    public TextView imageCount;
    public ExpandIconView dragArrow;
    /**
     * Created with the activity, so it already exists when initAdapters attaches it to the
     * selected grid.
     */
    public ItemTouchHelper.Callback dragCallback = new DragCallback();

    /**
     * Wired to the Clear button in bindListeners. It does the same as the Clear menu item.
     */
    public class ClearClickListener implements View.OnClickListener {
        public ClearClickListener() {
        }

        @Override
        public void onClick(View v) {
            IMG_SelectionActivity.this.clearSelection();
        }
    }

    /**
     * Runs when AlbumAdapter reports an album tap. It rebinds both the image grid and the selected
     * grid, then sets the empty view from the current selection size.
     */
    public class OnAlbumOpenListener implements OnItemActionListener<Object> {
        public OnAlbumOpenListener() {
        }

        @Override
        public void onItemAction(View view, Object item) {
            // Opening an album shows the image grid, which starts hidden in initAdapters.
            IMG_SelectionActivity.this.imageAlbumList.setVisibility(View.VISIBLE);
            IMG_SelectionActivity.this.imageAdapter.notifyDataSetChanged();
            IMG_SelectionActivity.this.selectedAdapter.notifyDataSetChanged();

                // The empty view is shown only when the shared selection is empty: 0 selected
                // images shows it and 1 hides it. The same check follows every change to the
                // selection in this class.
                LinearLayout emptyView = IMG_SelectionActivity.this.findViewById(R.id.list_empty1);
                if (IMG_SelectionActivity.this.app.getSelectedImages().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
        }
    }

    /**
     * Runs when ImageAdapter reports a pick. Only the count label and the selected grid are
     * refreshed; the image grid itself is not rebound here.
     */
    public class OnImageSelectedListener implements OnItemActionListener<Object> {
        public OnImageSelectedListener() {
        }

        @Override
        public void onItemAction(View view, Object item) {
            IMG_SelectionActivity.this.imageCount.setText(String.valueOf(IMG_SelectionActivity.this.app.getSelectedImages().size()));
            IMG_SelectionActivity.this.selectedAdapter.notifyDataSetChanged();

                LinearLayout emptyView = IMG_SelectionActivity.this.findViewById(R.id.list_empty1);
                if (IMG_SelectionActivity.this.app.getSelectedImages().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
        }
    }

    /**
     * Runs when SelectedAdapter reports a removal. Unlike a pick, it also rebinds the image grid,
     * so both grids reflect the smaller selection.
     */
    public class OnImageRemovedListener implements OnItemActionListener<Object> {
        public OnImageRemovedListener() {
        }

        @Override
        public void onItemAction(View view, Object item) {
            IMG_SelectionActivity.this.imageCount.setText(String.valueOf(IMG_SelectionActivity.this.app.getSelectedImages().size()));
            IMG_SelectionActivity.this.imageAdapter.notifyDataSetChanged();
            IMG_SelectionActivity.this.selectedAdapter.notifyDataSetChanged();
            Log.d("TAG", "onItemClick: " + IMG_SelectionActivity.this.app.getSelectedImages().size());

                LinearLayout emptyView = IMG_SelectionActivity.this.findViewById(R.id.list_empty1);
                if (IMG_SelectionActivity.this.app.getSelectedImages().size() == 0) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                }
        }
    }

    // Lets the user reorder the selected images by dragging them in the grid.
    public class DragCallback extends ItemTouchHelper.Callback {
        public DragCallback() {
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // Flags are built only for ItemTouchHelper.ACTION_STATE_DRAG. Swiping is therefore off
            // and onSwiped has nothing to do.
            return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.START | ItemTouchHelper.END);
        }

        /**
         * Returns true for every target. That lets ItemTouchHelper go on to call onMoved, where
         * the swap is actually made.
         */
        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
            return true;
        }

        @Override
        public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
            Log.e("action", "actoinState " + actionState);
            // ACTION_STATE_IDLE means the drag has ended. The whole list is rebound once here
            // rather than on every step.
            if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {
                IMG_SelectionActivity.this.selectedAdapter.notifyDataSetChanged();
            }
        }

        @Override
        public void onMoved(RecyclerView recyclerView, RecyclerView.ViewHolder from, int fromPos, RecyclerView.ViewHolder to, int toPos, int x, int y) {
            // Swaps by the holders' current adapter positions, so each drag step exchanges two
            // entries in the adapter's data.
            IMG_SelectionActivity.this.selectedAdapter.swapItems(from.getAdapterPosition(), to.getAdapterPosition());
            // minMovedPosition only decreases here; it keeps the lowest index any drag has
            // touched. For example, with a stored 7, a move from 5 to 4 makes it 4, and a later
            // move from 9 to 10 leaves it at 4. imagesMoved is static and stays true until the
            // launcher resets it when a new project starts.
            IMG_SelectionActivity.this.app.minMovedPosition = Math.min(IMG_SelectionActivity.this.app.minMovedPosition, Math.min(fromPos, toPos));
            MyApplication.imagesMoved = true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }

    public IMG_SelectionActivity() {
        super();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_select_activity);
        app = MyApplication.getInstance();
        // Only the presence of the extra matters, not its value.
        fromPreview = getIntent().hasExtra("extra_from_preview");
        initData();
        initViews();
        initAdapters();
        bindListeners();

    }

    public final void initData() {
    }

    public final void initViews() {
        // setStatusBarColor exists only from API 21, so older devices keep the theme's status bar
        // color.
        if (Build.VERSION.SDK_INT >= 21) {
            getWindow().setStatusBarColor(ContextCompat.getColor(getApplicationContext(), R.color.primaryDark));
        }
        this.imageCount = findViewById(R.id.tvImageCount);
        dragArrow = findViewById(R.id.settings_drag_arrow);
        this.albumList = findViewById(R.id.rvAlbum);
        this.imageAlbumList = findViewById(R.id.rvImageAlbum);
        this.selectedList = findViewById(R.id.rvSelectedImagesList);
        this.homePanel = findViewById(R.id.default_home_screen_panel);
        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(this.toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Apply the custom font to the toolbar's title view.
        for (int i = 0; i < this.toolbar.getChildCount(); i++) {
            View child = this.toolbar.getChildAt(i);
            if (child instanceof TextView) {
                TextView textChild = (TextView) child;

                // The font is loaded for each TextView child before its text is compared. Only the
                // child whose text equals the activity title gets the font, and the loop then
                // stops.
                Typeface myFont = Typeface.createFromAsset(getAssets(), "textfont/"+getString(R.string.proximanovasoftsemibold));
                if (textChild.getText().equals(getTitle())) {
                    textChild.setTypeface(myFont);
                    textChild.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.white));
                    textChild.setTextSize(18);
                    break;
                }
            }
        }
        // Set after the loop above, which found the title view by the text getTitle() returned
        // before this change.
        getSupportActionBar().setTitle("Select Images");
        this.clearButton = findViewById(R.id.btnClear);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        return super.onCreateView(parent, name, context, attrs);
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        return super.onCreateView(name, context, attrs);
    }

    /**
     * Needs initViews and initAdapters to have run first, since it dereferences the Clear button,
     * the drag arrow and all three adapters.
     */
    public final void bindListeners() {
        this.clearButton.setOnClickListener(new ClearClickListener());
        this.albumAdapter.setOnItemActionListener(new OnAlbumOpenListener());
        this.imageAdapter.setOnItemActionListener(new OnImageSelectedListener());
        this.selectedAdapter.setOnItemActionListener(new OnImageRemovedListener());
        dragArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the arrow toggles the home panel between shown and gone.
                // onPanelExpanded and onPanelCollapsed instead set it one specific way.
                if(homePanel.getVisibility()==View.VISIBLE){
                    homePanel.setVisibility(View.GONE);
                }else {
                    homePanel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Empties the shared selection and sets the count to 0 directly rather than recomputing it.
     */
    public final void clearSelection() {
        // Removes from the last index down to 0. If each call deletes the entry at that index,
        // every index still to be visited refers to an existing entry; for 3 images it removes 2,
        // then 1, then 0.
        for (int i = this.app.getSelectedImages().size() - 1; i >= 0; i--) {
            this.app.removeSelectedImage(i);
        }
        this.imageCount.setText("0");
        this.selectedAdapter.notifyDataSetChanged();
        this.imageAdapter.notifyDataSetChanged();

            LinearLayout emptyView = IMG_SelectionActivity.this.findViewById(R.id.list_empty1);
            if (IMG_SelectionActivity.this.app.getSelectedImages().size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
    }

    public final void initAdapters() {
        // In edit mode the image data already in MyApplication is kept. Otherwise initImages runs
        // before the adapters are built, so they start from its state.
        if (!this.app.isEditMode) {
            this.app.initImages();
        }
        this.albumAdapter = new AlbumAdapter(this);
        this.imageAdapter = new ImageAdapter(this);
        this.selectedAdapter = new SelectedAdapter(this);
        // The album grid and the image grid use 3 columns; the selected grid uses 4.
        RecyclerView.LayoutManager lmAlbum = new GridLayoutManager(getApplicationContext(), 3);
        this.albumList.setLayoutManager(lmAlbum);
        this.albumList.setItemAnimator(new DefaultItemAnimator());
        this.albumList.setAdapter(this.albumAdapter);
        RecyclerView.LayoutManager lmImageAlbum = new GridLayoutManager(getApplicationContext(), 3);
        this.imageAlbumList.setLayoutManager(lmImageAlbum);
        this.imageAlbumList.setItemAnimator(new DefaultItemAnimator());
        this.imageAlbumList.setAdapter(this.imageAdapter);
        RecyclerView.LayoutManager lmSelected = new GridLayoutManager(getApplicationContext(), 4);
        this.selectedList.setLayoutManager(lmSelected);
        this.selectedList.setItemAnimator(new DefaultItemAnimator());
        this.selectedList.setAdapter(this.selectedAdapter);
        // The same list_empty1 view is also toggled by hand below and in every listener.
        this.selectedList.setEmptyView(findViewById(R.id.list_empty1));
        // The image grid starts hidden. OnAlbumOpenListener shows it and onBackPressed hides it
        // again, which is how Back steps from an album's images to the album list.
        this.imageAlbumList.setVisibility(View.GONE);
        // Drag reordering applies only to the selected grid.
        new ItemTouchHelper(this.dragCallback).attachToRecyclerView(this.selectedList);
        this.imageCount.setText(String.valueOf(this.app.getSelectedImages().size()));

            LinearLayout emptyView = IMG_SelectionActivity.this.findViewById(R.id.list_empty1);
            if (IMG_SelectionActivity.this.app.getSelectedImages().size() == 0) {
                emptyView.setVisibility(View.VISIBLE);
            } else {
                emptyView.setVisibility(View.GONE);
            }
    }

    public void onPanelAnchored(View panel) {
    }

    public void onPanelShown(View panel) {
    }

    /**
     * Hides the home panel and sets the adapter flag before rebinding, so every cell is drawn with
     * the new isExpanded value. onPanelCollapsed does the reverse.
     */
    public void onPanelExpanded(View panel) {
        if (this.homePanel != null) {
            this.homePanel.setVisibility(View.GONE);
        }
        this.selectedAdapter.isExpanded = true;
        this.selectedAdapter.notifyDataSetChanged();
    }

    public void onPanelCollapsed(View panel) {
        if (this.homePanel != null) {
            this.homePanel.setVisibility(View.VISIBLE);
        }
        this.selectedAdapter.isExpanded = false;
        this.selectedAdapter.notifyDataSetChanged();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_selection, menu);
        // When opened from preview, the Clear item is removed, so only the Clear button can still
        // empty the selection.
        if (this.fromPreview) {
            menu.removeItem(R.id.menu_clear);
        }
        return super.onCreateOptionsMenu(menu);
    }

    public final void proceedToNext() {
        // Collage passes the selection as a Serializable extra under "bundle" and finishes this
        // screen. Video resets isEditMode. From preview it returns RESULT_OK; otherwise it
        // opens IMG_EditActivity and this screen is not finished.
        if (LOUNCH_Activity.isCollage) {
            Intent intent = new Intent(this, COLL_PhotoActivity.class);
            Bundle bd = new Bundle();
            bd.putSerializable("bundle", this.app.getSelectedImages());
            intent.putExtras(bd);
            ActivityNavigator.start(this.toolbar, intent);
            finish();
        } else {
            this.app.isEditMode = false;
            if (this.fromPreview) {
                setResult(RESULT_OK);
                finish();
                return;
            }
            ActivityNavigator.start(this.toolbar, new Intent(this, IMG_EditActivity.class));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_done:
                // A collage accepts 0 to 6 images.
                if (LOUNCH_Activity.isCollage) {
                    if (this.app.getSelectedImages().size() <= 6) {
                        proceedToNext();
                        setResult(RESULT_OK);
                        finish();
                        break;
                    }
                    Toast.makeText(this, "No more than 6 images", Toast.LENGTH_LONG).show();
                    break;
                }
                // Video needs at least 3 images. With 2 the toast shows and nothing else happens;
                // with 3 the flow continues.
                if (this.app.getSelectedImages().size() <= 2) {
                    Toast.makeText(this, "Select more than 2 Images for create video", Toast.LENGTH_LONG).show();
                    break;
                } else if (this.fromPreview) {
                    setResult(RESULT_OK);
                    finish();
                    return false;
                } else {
                    proceedToNext();
                    break;
                }
            case R.id.menu_clear:
                clearSelection();
                break;
            // The toolbar's up arrow follows the same path as the Back key.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back has three outcomes. From preview it returns RESULT_OK and keeps the selection. With
        // an album's images showing it only hides that grid. Otherwise it empties the shared
        // selection through both selectedImages and clearAllSelection, then leaves.
        if (this.fromPreview) {
            setResult(RESULT_OK);
            finish();
        } else if (this.imageAlbumList.getVisibility() == View.VISIBLE) {
            this.imageAlbumList.setVisibility(View.GONE);
        } else {
            this.app.selectedImages.clear();
            this.app.clearAllSelection();
            super.onBackPressed();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        this.paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (this.paused) {
            this.paused = false;
            // The count and both grids are refreshed because the shared selection may have changed
            // while another screen was in front.
            this.imageCount.setText(String.valueOf(this.app.getSelectedImages().size()));
            this.imageAdapter.notifyDataSetChanged();
            this.selectedAdapter.notifyDataSetChanged();
        }
    }
}
