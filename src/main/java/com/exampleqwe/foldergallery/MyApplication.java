/*
 * The static instance set in onCreate gives every screen and service the same state. loadAlbums
 * groups MediaStore images into albums by bucket. The selection screens fill selectedImages, and
 * the edit screen and the frame service read that same list. initImages starts a new selection and
 * rereads the albums first when refreshRequired is set. reset also drops the music and leaves edit
 * mode.
 */
package com.exampleqwe.foldergallery;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import unnamed.CollageItem;
import unnamed.MusicData;
import unnamed.ProgressListener;

/**
 * The shared state of the app: the device's albums, the selected images, the music and the
 * progress listener of a running video.
 */
public class MyApplication extends Application {
    /**
     * This stays null until onCreate runs, so getInstance must not be called before the
     * Application exists.
     */
    public static MyApplication instance;
    public static boolean imagesMoved;
    public static boolean refreshRequired;
    public ArrayList<CollageItem> selectedImages = new ArrayList<>();
    public ArrayList<Album> albums = new ArrayList<>();
    public Album openAlbum;
    /**
     * Integer.MAX_VALUE marks that no image has been moved; initImages sets it back to that.
     */
    public int minMovedPosition = Integer.MAX_VALUE;
    public boolean isEditMode;
    /**
     * -1 marks that no index is selected.
     */
    public int selectedIndex = -1;
    public MusicData music;
    public ProgressListener progressListener;

    // One bucket of MediaStore's images, in the order MediaStore lists them.
    public static class Album {
        public String name;
        public ArrayList<CollageItem> images = new ArrayList<>();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static MyApplication getInstance() {
        return instance;
    }

    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo info : manager.getRunningServices(Integer.MAX_VALUE)) {
            // Each running service the system reports is compared by its fully qualified class
            // name.
            if (serviceClass.getName().equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    // Reads the device's images from MediaStore and groups them by bucket.
    public void loadAlbums() {
        String[] projection = {MediaStore.Images.Media.DATA, MediaStore.Images.Media.BUCKET_DISPLAY_NAME};
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
        // query returns null when there is no media provider.
        if (cursor == null) {
            return;
        }
        // The LinkedHashMap keeps albums in the order their buckets first appear in the cursor,
        // and images with no bucket name all share the null key.
        LinkedHashMap<String, Album> buckets = new LinkedHashMap<>();
        while (cursor.moveToNext()) {
            // Column 1 is the bucket name and column 0 the file path, in the order the projection
            // lists them.
            String bucket = cursor.getString(1);
            Album album = buckets.get(bucket);
            // An album is created only together with its first image, so every album holds at
            // least one.
            if (album == null) {
                album = new Album();
                album.name = bucket;
                buckets.put(bucket, album);
            }
            CollageItem item = new CollageItem();
            item.setPath(cursor.getString(0));
            album.images.add(item);
        }
        cursor.close();
        // The whole list is replaced, so buckets that no longer exist in MediaStore drop out.
        albums = new ArrayList<>(buckets.values());
    }

    // A fresh selection; the albums are read again after a collage was saved.
    public void initImages() {
        // Unlike reset, this keeps the music and edit mode, and it also resets the moved-position
        // marker.
        selectedImages.clear();
        minMovedPosition = Integer.MAX_VALUE;
        if (refreshRequired) {
            refreshRequired = false;
            loadAlbums();
        }
    }

    public ArrayList<CollageItem> getSelectedImages() {
        return selectedImages;
    }

    public void addSelectedImage(CollageItem item) {
        selectedImages.add(item);
    }

    public void removeSelectedImage(int index) {
        // Removes by position and shifts later images down by one; an index outside the list
        // throws.
        selectedImages.remove(index);
    }

    public void clearAllSelection() {
        selectedImages.clear();
    }

    public void setMusicData(MusicData music) {
        this.music = music;
    }

    public MusicData getMusic() {
        return music;
    }

    public float getSecondsPerImage() {
        // Every video uses a fixed two seconds per image.
        return 2f;
    }

    public void reset() {
        selectedImages.clear();
        music = null;
        isEditMode = false;
    }

    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setProgressListener(ProgressListener listener) {
        progressListener = listener;
    }

    public ProgressListener getProgressListener() {
        return progressListener;
    }
}
