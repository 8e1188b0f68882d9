package unnamed;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.util.Locale;

/** Where the video creation keeps its files. */
public class VideoPaths {
    // The frames' folder in tempFolder.
    public static String tempFolderName = "frames";
    // The app's folder (the videos) and its temp folder (frames, audio files, the picked music's copy).
    public static File appFolder = new File(Environment.getExternalStorageDirectory(), "Video Maker");
    public static File tempFolder = new File(Environment.getExternalStorageDirectory(), ".temp/Video Maker");
    public static File audioListDir = new File(tempFolder, "audio");
    public static File audioDir = audioListDir;
    public static File watermarkFile = new File(tempFolder, "watermark.png");

    public static String getFfmpegPath(Context context) {
        return new File(context.getFilesDir(), "ffmpeg").getAbsolutePath();
    }

    // 65000 ms gives "01:05"; an hour or more gives "1:01:05".
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        if (seconds >= 3600) {
            return String.format(Locale.US, "%d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static void clearTempFiles() {
        delete(tempFolder);
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
