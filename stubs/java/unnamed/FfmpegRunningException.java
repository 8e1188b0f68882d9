// Stand-in for the FFmpeg wrapper library's exception for a command started while another runs.
package unnamed;

public class FfmpegRunningException extends Exception {
}
