package unnamed;

/** Told of the video creation's progress (0 to 100) and, at its end, of the video's path. */
public interface ProgressListener {
    void onImageProgress(float progress);

    void onVideoProgress(float progress);

    void onMessage(String message);
}
