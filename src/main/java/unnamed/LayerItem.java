package unnamed;

import android.graphics.Bitmap;

/** A layer of the sticker view: its place in the list and a small picture of it. */
public class LayerItem {
    public int index;
    public Bitmap thumbnail;

    public void setIndex(int index) {
        this.index = index;
    }

    public void setThumbnail(Bitmap thumbnail) {
        this.thumbnail = thumbnail;
    }
}
