package unnamed;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.MotionEvent;

/** A freehand stroke: the touch points joined into a path, drawn with the tool's paint. */
public class DrawingTool {
    public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public Path path = new Path();
    public int radius;
    // points nearer than this to the last one are skipped
    public int minStep;
    public float lastX, lastY;

    public DrawingTool() {
        paint.setStyle(Paint.Style.STROKE);
    }

    public int getColor() {
        return paint.getColor();
    }

    public int getStrokeWidth() {
        return (int) paint.getStrokeWidth();
    }

    public int getRadius() {
        return radius;
    }

    public Paint.Style getStyle() {
        return paint.getStyle();
    }

    public int getAlpha() {
        return paint.getAlpha();
    }

    public void onTouch(MotionEvent event) {
        float x = event.getX(), y = event.getY();
        if (path.isEmpty()) {
            path.moveTo(x, y);
        } else if (Math.hypot(x - lastX, y - lastY) >= minStep) {
            path.lineTo(x, y);
        } else {
            return;
        }
        lastX = x;
        lastY = y;
    }

    public void draw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
}
