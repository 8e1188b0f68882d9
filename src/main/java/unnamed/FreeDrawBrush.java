package unnamed;

import android.graphics.CornerPathEffect;

/** The freehand brush: colour, width, rounded joins and the length of its segments. */
public class FreeDrawBrush extends DrawingTool {
    public void setColor(int color) {
        paint.setColor(color);
    }

    public void setStrokeWidth(int width) {
        paint.setStrokeWidth(width);
    }

    public void setCornerRadius(int radius) {
        this.radius = radius;
        paint.setPathEffect(new CornerPathEffect(radius));
    }

    public void setSegments(int length) {
        minStep = length;
    }
}
