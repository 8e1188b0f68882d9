// Stand-in for the FFmpeg wrapper library (its Android binaries can't run here): runs the machine's
// ffmpeg (Debian's /usr/bin/ffmpeg) to its end on the calling thread; callbacks go to the main looper.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;

public class FfmpegRunner {
    public static final File MACHINE_FFMPEG = new File("/usr/bin/ffmpeg");
    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public Process process;

    public FfmpegRunner(Context context) {
        this.context = context;
    }

    public static FfmpegRunner getInstance(Context context) {
        return new FfmpegRunner(context);
    }

    // Links the machine's ffmpeg at VideoPaths.getFfmpegPath(context).
    public void loadBinary(final FfmpegFailureHandler handler) throws FfmpegNotSupportedException {
        // Tests the machine's binary, not the device CPU as the wrapper library does; a failed
        // link is posted to the failure handler instead of being thrown.
        if (!MACHINE_FFMPEG.canExecute()) {
            throw new FfmpegNotSupportedException();
        }
        try {
            Path link = Paths.get(VideoPaths.getFfmpegPath(context));
            Files.deleteIfExists(link);
            Files.createSymbolicLink(link, MACHINE_FFMPEG.toPath());
        } catch (IOException e) {
            mainHandler.post(new Runnable() {
                public void run() {
                    handler.onFailure();
                }
            });
        }
    }

    public void execute(String[] command, final FfmpegResponseHandler handler) throws FfmpegRunningException {
        // execute blocks here until ffmpeg ends and clears process, so only a call from another
        // thread during a run throws; in the library, execute returns at once and a second call
        // before the first ends throws.
        if (process != null) {
            throw new FfmpegRunningException();
        }
        ArrayList<String> args = new ArrayList<>(Arrays.asList(VideoPaths.getFfmpegPath(context), "-y"));
        args.addAll(Arrays.asList(command));
        mainHandler.post(new Runnable() {
            public void run() {
                handler.onStart();
            }
        });
        final StringBuilder output = new StringBuilder();
        int exitCode;
        try {
            process = new ProcessBuilder(args).redirectErrorStream(true).start();
            // readLine also ends a line at '\r', which ffmpeg writes after each progress line.
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            for (String line; (line = reader.readLine()) != null; ) {
                output.append(line).append('\n');
                final String message = line;
                mainHandler.post(new Runnable() {
                    public void run() {
                        handler.onProgress(message);
                    }
                });
            }
            exitCode = process.waitFor();
        } catch (IOException | InterruptedException e) {
            output.append(e);
            exitCode = -1;
        }
        process = null;
        final boolean success = exitCode == 0;
        mainHandler.post(new Runnable() {
            public void run() {
                if (success) {
                    handler.onSuccess(output.toString());
                } else {
                    handler.onFailure(output.toString());
                }
                handler.onFinish();
            }
        });
    }
}
