/*
 * The user reviews the selected images, adds more, picks music and starts the video here. The grid
 * keeps no list of its own and reads the application's selected images on every bind, so
 * notifyDataSetChanged is enough to show what the selection screen added. Picking music copies the
 * chosen audio into the temp folder and stores the copy's path as the application's music data.
 * Creating a video resets the frame flag, starts the frame and video services together and then
 * opens the two follow-up screens.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.brivorio.birthdayphototovideomaker.photoeffect.service.CreateVideoService;
import com.brivorio.birthdayphototovideomaker.photoeffect.service.ImageCreatorService;
import com.brivorio.birthdayphototovideomaker.photoeffect.tictactoe.New_Activity;
import com.exampleqwe.foldergallery.MyApplication;
import com.videostatus.slowmotion.like.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.AppConfig;
import unnamed.ImageAdapter;
import unnamed.MusicData;
import unnamed.VideoPaths;

/** Shows the selected images in order; adds images, picks the music and creates the video. */
public class IMG_EditActivity extends AppCompatActivity {
    /**
     * These request codes let onActivityResult tell a return from the selection screen from a
     * return from the audio picker.
     */
    public static final int REQUEST_ADD_IMAGES = 1;
    public static final int REQUEST_MUSIC = 2;
    public MyApplication app;
    public RecyclerView imageList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_edit);
        app = MyApplication.getInstance();
        setSupportActionBar(findViewById(R.id.toolbar));
        imageList = findViewById(R.id.rvEditImages);
        imageList.setLayoutManager(new GridLayoutManager(this, 3));
        // Count and thumbnails come from the application's list at call time, so after a notify
        // the grid always matches the current selection.
        imageList.setAdapter(new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                ImageView view = new ImageView(parent.getContext());
                // The height is a third of the screen width, which is also a cell's width in the
                // three-column grid, so the tiles are about square.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getResources().getDisplayMetrics().widthPixels / 3));
                view.setScaleType(ImageView.ScaleType.CENTER_CROP);
                return new RecyclerView.ViewHolder(view) {
                };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ImageAdapter.showThumbnail((ImageView) holder.itemView, app.getSelectedImages().get(position).imagePath);
            }

            @Override
            public int getItemCount() {
                return app.getSelectedImages().size();
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_edit, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_images:
                // This stays true while the selection screen is open; onActivityResult clears it
                // whatever result code comes back.
                app.isEditMode = true;
                startActivityForResult(new Intent(this, IMG_SelectionActivity.class).putExtra("extra_from_preview", true), REQUEST_ADD_IMAGES);
                return true;
            case R.id.menu_music:
                // Any app that answers GET_CONTENT for MP3 audio can reply, and its result arrives
                // under REQUEST_MUSIC.
                startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/mpeg"), REQUEST_MUSIC);
                return true;
            case R.id.menu_create:
                // CreateVideoService waits for the frames of this run; the player opens with no back stack.
                ImageCreatorService.imagesCreated = false;
                AppConfig.hasBackStack = false;
                startService(new Intent(this, ImageCreatorService.class));
                startService(new Intent(this, CreateVideoService.class));
                // Both activities are launched in this order, so PRO_Activity ends up in front of
                // New_Activity.
                startActivity(new Intent(this, New_Activity.class));
                startActivity(new Intent(this, PRO_Activity.class));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_ADD_IMAGES) {
            // This is cleared for cancelled results too, and the grid is redrawn because the
            // selection may have grown.
            app.isEditMode = false;
            imageList.getAdapter().notifyDataSetChanged();
        } else if (requestCode == REQUEST_MUSIC && resultCode == RESULT_OK) {
            // The copy goes into the temp folder, which is cleared once the video is made.
            File music = new File(VideoPaths.tempFolder, "music");
            VideoPaths.tempFolder.mkdirs();
            try {
                // The picker hands back a content URI rather than a file path, so the audio is
                // read through the content resolver; a FileNotFoundException thrown here is caught
                // below as an IOException.
                InputStream in = getContentResolver().openInputStream(data.getData());
                // The same file name is used every time, so a new pick overwrites the previous
                // copy.
                FileOutputStream out = new FileOutputStream(music);
                byte[] buffer = new byte[8192];
                // read returns -1 at the end of the stream, which ends the loop, and each pass
                // writes only the n bytes actually read.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                in.close();
                out.close();
                MusicData musicData = new MusicData();
                musicData.path = music.getAbsolutePath();
                // This runs only after the whole copy succeeded, so a failed copy keeps the
                // earlier music data.
                app.setMusicData(musicData);
            } catch (IOException e) {
                Toast.makeText(this, "The music could not be read", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
