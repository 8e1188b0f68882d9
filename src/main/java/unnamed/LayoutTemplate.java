package unnamed;

import java.util.ArrayList;
import java.util.List;

/** A collage layout: per photo, its block's four corners (top-left, top-right, bottom-right, bottom-left). */
public class LayoutTemplate {
    public List<List<StickerHandle>> cells = new ArrayList<>();
}
