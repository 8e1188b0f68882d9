package unnamed;

/** The music picked for the video: the path of its copy in the app's temp folder. */
public class MusicData {
    public String path;

    public String getPath() {
        return path;
    }
}
