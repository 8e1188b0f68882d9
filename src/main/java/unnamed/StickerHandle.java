package unnamed;

/** A corner of a sticker's block, in view pixels (template fractions until LayoutGenerator.arrange). */
public class StickerHandle {
    public float x, y;
    // touch radius around the corner, in pixels
    public float radius = 30;
    // the corners sharing this one's x (above or below it) and its y (beside it): they follow it,
    // so the block stays a rectangle
    public StickerHandle sameX, sameY;

    public StickerHandle(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public boolean contains(float px, float py) {
        return Math.abs(px - x) <= radius && Math.abs(py - y) <= radius;
    }

    public void moveBy(float dx, float dy) {
        x += dx;
        y += dy;
        sameX.x += dx;
        sameY.y += dy;
    }
}
