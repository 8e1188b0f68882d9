package unnamed;

/** One photo of a collage, by its file path. */
public class GridLayoutItem {
    public String path;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
