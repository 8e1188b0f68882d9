package unnamed;

import java.io.Serializable;

// One image: a selected photo, or a saved collage in the album screen.
public class CollageItem implements Serializable {
    public String imagePath;
    public String name;

    public void setPath(String path) {
        imagePath = path;
    }

    public void setName(String name) {
        this.name = name;
    }
}
