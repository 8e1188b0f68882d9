package com.brivorio.birthdayphototovideomaker.photoeffect.service;

import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.exampleqwe.foldergallery.MyApplication;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Locale;

import unnamed.CollageItem;
import unnamed.ProgressListener;
import unnamed.VideoPaths;

/**
 * Writes the selected images, in order, as the frames img0001.jpg, img0002.jpg, ... that
 * CreateVideoService encodes, then sets imagesCreated, which CreateVideoService waits for.
 */
public class ImageCreatorService extends IntentService {
    // CreateVideoService reads the frames at 30 / secondsPerImage per second, so 30 frames of an
    // image last secondsPerImage seconds.
    public static final int FRAMES_PER_IMAGE = 30;
    public static boolean imagesCreated = false;

    public ImageCreatorService() {
        super(ImageCreatorService.class.getName());
    }

    @Override
    public void onHandleIntent(Intent intent) {
        MyApplication app = MyApplication.getInstance();
        File folder = new File(VideoPaths.tempFolder, VideoPaths.tempFolderName);
        folder.mkdirs();
        // The video's folder: ffmpeg does not create it.
        VideoPaths.appFolder.mkdirs();
        ArrayList<CollageItem> images = app.getSelectedImages();
        int width = 0;
        int height = 0;
        int frame = 1;
        try {
            for (int i = 0; i < images.size(); i++) {
                Bitmap bitmap = BitmapFactory.decodeFile(images.get(i).imagePath);
                if (i == 0) {
                    // Every frame takes the first image's size, made even for libx264's yuv420p.
                    width = bitmap.getWidth() & ~1;
                    height = bitmap.getHeight() & ~1;
                }
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                Bitmap.createScaledBitmap(bitmap, width, height, true).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                for (int j = 0; j < FRAMES_PER_IMAGE; j++) {
                    FileOutputStream out = new FileOutputStream(new File(folder, String.format(Locale.US, "img%04d.jpg", frame++)));
                    jpeg.writeTo(out);
                    out.close();
                }
                ProgressListener listener = app.getProgressListener();
                if (listener != null) {
                    listener.onImageProgress(100f * (i + 1) / images.size());
                }
            }
        } catch (IOException e) {
            Log.e("ImageCreatorService", "frames", e);
        }
        imagesCreated = true;
    }
}
