// Stand-in for the FFmpeg wrapper library's exception for a machine it has no binary for.
package unnamed;

public class FfmpegNotSupportedException extends Exception {
}
