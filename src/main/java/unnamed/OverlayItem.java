package unnamed;

import android.graphics.Bitmap;

/** An overlay picture laid over the collage; it moves, scales and turns as an OverlayShape does. */
public class OverlayItem extends OverlayShape {
    public OverlayItem(Bitmap bitmap) {
        super(bitmap);
    }
}
