// Stand-in for the FFmpeg wrapper library's command callbacks (the library ships only Android binaries).
package unnamed;

public interface FfmpegResponseHandler {
    void onStart();

    void onProgress(String message);

    void onSuccess(String message);

    void onFailure(String message);

    void onFinish();
}
