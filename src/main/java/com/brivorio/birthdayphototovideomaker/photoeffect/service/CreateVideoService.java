/*
 * Builds an MP4 in the background with ffmpeg from image frames written by ImageCreatorService,
 * then registers it with the media store. onHandleIntent gets the application object, sets up a
 * notification builder and calls renderVideo. renderVideo first runs an ffmpeg concat step that
 * turns the chosen music into audio.mp3, using a one-line list written by appendToAudioList. It
 * then spins until the frames are ready and picks one of four command lines by whether music and a
 * watermark file exist. runFfmpeg starts the command through FfmpegRunner, whose callbacks read
 * totalDuration, clipDuration and totalFrames through the static getters; on success they delete
 * the temporary inputs and open the video.
 */
package com.brivorio.birthdayphototovideomaker.photoeffect.service;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.widget.Toast;

import com.brivorio.birthdayphototovideomaker.photoeffect.activity.PRO_Activity;
import com.brivorio.birthdayphototovideomaker.photoeffect.tictactoe.New_Activity;
import com.exampleqwe.foldergallery.MyApplication;
import com.videostatus.slowmotion.like.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Scanner;
import java.util.regex.Pattern;

import unnamed.FfmpegFailureHandler;
import unnamed.FfmpegNotSupportedException;
import unnamed.FfmpegResponseHandler;
import unnamed.FfmpegRunner;
import unnamed.FfmpegRunningException;
import unnamed.ProcessUtils;
import unnamed.ProgressListener;
import unnamed.VideoPaths;

public class CreateVideoService extends IntentService {
    /**
     * Static, so it is shared across instances; only the ffmpeg success callback sets it, to true,
     * and nothing here sets it back to false.
     */
    public static boolean finished = false;
    public MyApplication app;
    /**
     * Starts as seconds per image times image count minus one and is overwritten in the two
     * no-music branches. With 3 s and 5 images it is 14, becomes 12 with a watermark or 15 without
     * one, and is later stored as the media store duration in milliseconds.
     */
    public float totalDuration;
    public File audioListFile;
    public File audioMp3File;
    public String outputPath;
    /**
     * Same formula as the first totalDuration. It is passed as -t in the music branches, and
     * progress is computed only when it is non-zero.
     */
    public float clipDuration;
    /**
     * Frame file count times seconds per image, left at 0 when the frames folder is empty or
     * missing; the progress percentage divides by it.
     */
    public int totalFrames;

    public FfmpegRunner ffmpeg;
    public Notification.Builder notificationBuilder;


    /**
     * IntentService uses the name given to super for its worker thread.
     */
    public CreateVideoService() {
        this(CreateVideoService.class.getName());
    }

    public CreateVideoService(String name) {
        super(name);
    }


    @Override
    public void onHandleIntent(Intent intent) {
        app = MyApplication.getInstance();
        NotificationManager notificationManager = (NotificationManager) this.getSystemService(NOTIFICATION_SERVICE);
        notificationBuilder = new Notification.Builder(this);
        notificationBuilder.setContentTitle("Creating Video")
                .setContentText("Making in progress")
                .setSmallIcon(R.drawable.icon);
        // onHandleIntent runs on the IntentService worker thread, so the blocking wait inside
        // renderVideo does not hold up the main thread.
        renderVideo();
    }

    public final void renderVideo() {
        ffmpeg = FfmpegRunner.getInstance(this);
        try {
            // A load failure only shows a toast, and FfmpegNotSupportedException is swallowed, so
            // rendering continues either way.
            ffmpeg.loadBinary(new FfmpegFailureHandler() {
                @Override
                public void onFailure() {
                    Toast.makeText(getApplicationContext(),"execution fail",Toast.LENGTH_LONG).show();
                }
            });
        } catch (FfmpegNotSupportedException ex) {
            // FFmpeg is not supported on this device; ignored
        }


        totalDuration = (app.getSecondsPerImage() * app.getSelectedImages().size())-1;
        // Audio is prepared before the wait below, so it overlaps with frame generation.
        prepareAudio();

        // Wait until the image frames have been written
        while (true) {
            // The loop exits only once ImageCreatorService.imagesCreated reads true.
            if (ImageCreatorService.imagesCreated) {


                break;
            }
        }
        File file = new File(Environment.getExternalStorageDirectory(), "video.txt");
        file.delete();
        String tempBasePath = Environment.getExternalStorageDirectory() + "/.temp/" + "Video Maker";
        File framesDir = new File(tempBasePath, VideoPaths.tempFolderName);
        File[] frameFiles = framesDir.listFiles();
        if (!(frameFiles == null || frameFiles.length == 0)) {
            // For example, 10 frame files at 3 seconds per image give 30.
            totalFrames = (int) (frameFiles.length * app.getSecondsPerImage());
        }
        // Output goes to the Video Maker folder under a name with the current time, to the second.
        outputPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "Video Maker", buildOutputFileName()).getAbsolutePath();
        clipDuration = (app.getSecondsPerImage() * app.getSelectedImages().size()) - 1.0f;
        String watermarkPath = VideoPaths.watermarkFile.getAbsolutePath();
        String[] command;
        // Music and watermark use the last command; music without a watermark uses the mpeg4/aac
        // command; no music picks the watermark overlay or the plain encode. Input rate is 30
        // divided by seconds per image, so 3 s per image reads frames at 10 per second, while
        // output is 30.
        if (app.getMusic() == null || app.getMusic().getPath() == null || !VideoPaths.watermarkFile.exists()) {
            if (app.getMusic() == null || app.getMusic().getPath() == null) {
                if (VideoPaths.watermarkFile.exists()) {
                    totalDuration = (app.getSelectedImages().size() - 1) * app.getSecondsPerImage();
                    command = new String[]{"-r", String.valueOf(30.0f / app.getSecondsPerImage()), "-i", framesDir.getAbsolutePath() + "/img%04d.jpg", "-r", "30", "-i", watermarkPath, "-filter_complex", "overlay=0:0", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", outputPath};
                } else {
                    totalDuration = app.getSecondsPerImage() * app.getSelectedImages().size();
                    command = new String[]{"-r", String.valueOf(30.0f / app.getSecondsPerImage()), "-i", framesDir.getAbsolutePath() + "/img%04d.jpg", "-r", "30", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", outputPath};
                }
            } else {
                // -t clipDuration and -shortest both bound the length when the audio and frame
                // streams differ.
                command = new String[]{"-r", String.valueOf(30.0f / app.getSecondsPerImage()), "-i", framesDir.getAbsolutePath() + "/img%04d.jpg", "-i", audioMp3File.getAbsolutePath(), "-acodec", "aac", "-vcodec", "mpeg4", "-strict", "experimental", "-r", "30", "-t", String.valueOf(clipDuration), "-shortest", outputPath};
            }
        } else {
            command = new String[]{"-r", String.valueOf(30.0f / app.getSecondsPerImage()), "-i", framesDir.getAbsolutePath() + "/img%04d.jpg", "-i", watermarkPath, "-i", audioMp3File.getAbsolutePath(), "-filter_complex", "overlay=0:0", "-codec:v", "libx264", "-acodec", "aac", "-vcodec", "mpeg4", "-strict", "experimental", "-r", "30", "-t", String.valueOf(clipDuration), "-shortest", outputPath};
        }
        runFfmpeg(command);
        System.gc();



        try {
            // The row points _data at the file path. Any exception, such as a rejected insert, is
            // dropped and the steps below still run.
            long length = new File(outputPath).length();
            ContentValues values = new ContentValues();
            values.put("_data", outputPath);
            values.put("_size", Long.valueOf(length));
            values.put("mime_type", "video/mp4");
            values.put("artist", "Movie maker");
            // Seconds to milliseconds: 14 becomes 14000.
            values.put("duration", Float.valueOf(totalDuration * 1000.0f));
            this.getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
        } catch (Exception e) {
        }try {
            File videoFile = new File(outputPath);
            Uri videoUri = Uri.fromFile(videoFile);
            // Asks the media scanner to index the new file by its file URI.
            Intent scanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", videoUri);
            this.sendBroadcast(scanIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        app.reset();
        // Posting to the main looper makes the progress listener run on the UI thread, after
        // app.reset and before the temp files are cleared.
        new Handler(Looper.getMainLooper()).post(new FinishProgressRunnable(outputPath));
        VideoPaths.clearTempFiles();
        app.setSelectedIndex(-1);
        stopSelf();
    }

    /**
     * Children are removed first because File.delete fails on a directory that still has entries.
     */
    public void deleteRecursively(File source) {
        if (source.isDirectory())
            for (File innerSource : source.listFiles())
                deleteRecursively(innerSource);
        source.delete();
    }
    public final void runFfmpeg(String[] command){


        try {
            ffmpeg.execute(command, new FfmpegResponseHandler() {
                @Override
                public void onStart() {
                    Log.d("TAG", "123Started command : ffmpeg " + command);
                }

                @Override
                public void onProgress(String message) {
                    try {
                        Log.d("TAG", "==123Started command : ffmpeg " + message);
                        int progress = 0;

                        // The lookbehind keeps only digits, colons and dots after "time=", so
                        // "time=00:01:05.40" yields "00:01:05.40".
                        String regex = "(?<=time=)[\\d:.]*"; //Regex for getting time from log

                        Pattern p = Pattern.compile(regex);

                        Scanner s = new Scanner(message); //message is the log which is generated when running the command
                        String time = s.findWithinHorizon(p, 0);//Got the time
                        if (time != null) {
                            String[] fromStartTimeSplit = time.split(":");//Splitting the time

                            if (getClipDuration(CreateVideoService.this) != 0) {

                                // Runs of whitespace collapse to one space so that "frame=  120
                                // fps=30" splits into "frame=", "120", …, leaving the frame count
                                // at index 1. Another layout makes parsing throw, and the catch
                                // below absorbs it.
                                String [] stringTokens = message.replaceAll("\\s+", " ").split(Pattern.quote(" "));

                                if(message.contains("frame")){
                                    // Integer math: 120 of 300 frames gives 40. A totalFrames of 0
                                    // throws ArithmeticException, which the catch also absorbs.
                                    progress= (Integer.valueOf(stringTokens[1]) * 100 )/getTotalFrames(CreateVideoService.this);
                                }
                                getTotalFrames(CreateVideoService.this);


                                // Hours, minutes and seconds: 00:01:05.40 becomes 65.4. The
                                // time-based percentage below is only logged; the frame-based
                                // value is what is published.
                                float startTimeSeconds = (Integer.parseInt(fromStartTimeSplit[0]) * 3600) + (Integer.parseInt(fromStartTimeSplit[1]) * 60) + Float.parseFloat(fromStartTimeSplit[2]);

                                float percentage = (startTimeSeconds / getTotalDuration(CreateVideoService.this)) * 100;

                                New_Activity.setPercentage(String.valueOf(progress));

                                Log.d("TAG", "=======PROGRESS======== " + percentage+ "    "+progress);
                            }


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSuccess(String message) {

                    Log.d("TAG", "123sucess: "+message);

                    // Closes the PRO_Activity instance if one is registered.
                    Activity currentActivity = PRO_Activity.instance;
                    if (currentActivity != null){

                        currentActivity.finish();
                    }
                    try {
                    // When no music was chosen, getMusic() is null, and the exception is ignored
                    // so cleanup continues.
                    new File(app.getMusic().getPath()).delete();

                } catch (Exception e) {
                }
                    try {
                        VideoPaths.watermarkFile.delete();

                    } catch (Exception e) {
                    }
                    // Removes the tempFolderName directory under Video Maker together with its
                    // contents.
                    String videoMakerPath = Environment.getExternalStorageDirectory() + "/" + "Video Maker";
                    File folder  =  new File(videoMakerPath,VideoPaths.tempFolderName);

                    deleteRecursively(folder);

                    New_Activity.openVideoAndFinish(outputPath);

                    finished = true;

                }

                @Override
                public void onFailure(String message) {
                    Log.d("TAG", "123onFailure: "+message);

                    // Reports ffmpeg failure with a short toast; cleanup and opening the video
                    // happen only in onSuccess.
                    Toast.makeText(getApplicationContext(),"failure",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {

                    Log.d("TAG", "123Finished command : ffmpeg "+command);
                }
            });
        } catch (FfmpegRunningException ex) {
        }
    }


    /**
     * Holds the finished path so that, on the main thread, a registered listener gets 100 percent
     * and then the path as its message.
     */
    public class FinishProgressRunnable implements Runnable {
        public final String videoPath;

        public FinishProgressRunnable(String videoPath) {
            this.videoPath = videoPath;
        }

        @Override
        public void run() {
            ProgressListener progressView = app.getProgressListener();
            if (progressView != null) {
                progressView.onVideoProgress(100f);
                progressView.onMessage(videoPath);
            }
        }
    }

    public final String buildOutputFileName() {
        // Locale.ENGLISH keeps the MMM month abbreviation the same on any device locale; two runs
        // in the same second produce the same name.
        return "video_" + new SimpleDateFormat("yyyy_MMM_dd_HH_mm_ss", Locale.ENGLISH).format(new Date()) + ".mp4";
    }

    /**
     * Static accessors let the anonymous response handler read the fields of the service it
     * belongs to.
     */
    public static float getClipDuration(CreateVideoService service) {
        return service.clipDuration;
    }
    public static int getTotalFrames(CreateVideoService service) {
        return service.totalFrames;
    }
    public static float getTotalDuration(CreateVideoService service) {
        return service.totalDuration;
    }

    public final void prepareAudio() {
        try {
            audioListFile = new File(VideoPaths.audioListDir, "audio.txt");
            audioMp3File = new File(VideoPaths.audioDir, "audio.mp3");
            // Both files are deleted first because appendToAudioList appends. Otherwise entries from
            // earlier runs would pile up in the concat list.
            audioMp3File.delete();
            audioListFile.delete();
            // Writes one concat-list line of the form file '<path>'. A null music entry throws
            // here, and the outer catch ends audio preparation silently.
            appendToAudioList(String.format("file '%s'", app.getMusic().path));
            Process process = null;
            try {
                // -safe 0 lets the concat demuxer accept the absolute path in the list, and -c
                // copy copies the stream without re-encoding.
                String[] concatCommand = {VideoPaths.getFfmpegPath(this), "-f", "concat", "-safe", "0", "-i", audioListFile.getAbsolutePath(), "-c", "copy", "-preset", "ultrafast", "-ac", "2", audioMp3File.getAbsolutePath()};
                process = Runtime.getRuntime().exec(concatCommand);
                while (!ProcessUtils.isFinished(process)) {
                    // Reading stderr while waiting drains the pipe, so ffmpeg is not blocked on a
                    // full buffer while this thread polls for its exit.
                    new BufferedReader(new InputStreamReader(process.getErrorStream())).readLine();
                }
            } catch (IOException e) {
                Log.e("audio", "io", e);
                e.printStackTrace();
            } finally {
                // Runs even after an IOException, when process may still be null.
                ProcessUtils.destroy(process);
            }
        } catch (Exception exception) {
        }
    }


    /**
     * Creates the list directory and file when missing, then opens the file in append mode, so
     * each call adds exactly one line after any earlier ones.
     */
    public static void appendToAudioList(String text) {
        if (!VideoPaths.audioListDir.exists()) {
            VideoPaths.audioListDir.mkdirs();
        }
        Log.d("TAG", "appendToAudioList: " + VideoPaths.appFolder);
        File logFile = new File(VideoPaths.audioListDir, "audio.txt");
        if (!logFile.exists()) {
            try {
                logFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        try {
            BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true));
            buf.append(text);
            buf.newLine();
            buf.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
