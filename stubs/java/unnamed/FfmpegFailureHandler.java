// Stand-in for the FFmpeg wrapper library's binary-load callback (the library ships only Android binaries).
package unnamed;

public interface FfmpegFailureHandler {
    void onFailure();
}
