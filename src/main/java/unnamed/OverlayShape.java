/*
 * The centre, scales and angle live in plain fields. getMatrix rebuilds a Matrix from them each
 * time it is needed. Drawing uses that matrix directly, and hit testing uses its inverse.
 * applyTransform copies a gesture's params into those fields.
 */
package unnamed;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;

/** A picture drawn centred on (centerX, centerY), scaled and turned by touch. */
public class OverlayShape {
    public Bitmap bitmap;
    public float centerX, centerY, scaleX = 1, scaleY = 1, angle;

    public OverlayShape(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public float getCenterX() {
        return centerX;
    }

    public float getCenterY() {
        return centerY;
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public float getAngle() {
        return angle;
    }

    public Matrix getMatrix() {
        Matrix m = new Matrix();
        // The steps run in order: move the bitmap's middle to the origin, scale, rotate about that
        // middle, then move it to the centre. A 100 x 50 bitmap centred at (300, 200) has its
        // middle (50, 25) land on (300, 200).
        m.postTranslate(-bitmap.getWidth() / 2f, -bitmap.getHeight() / 2f);
        m.postScale(scaleX, scaleY);
        m.postRotate(angle);
        m.postTranslate(centerX, centerY);
        return m;
    }

    public boolean containsPoint(float x, float y) {
        Matrix inverse = new Matrix();
        // Maps the touch back into bitmap pixels, so a turned or scaled shape is hit-tested
        // against its real outline and not a bounding box.
        getMatrix().invert(inverse);
        float[] p = {x, y};
        inverse.mapPoints(p);
        return p[0] >= 0 && p[1] >= 0 && p[0] <= bitmap.getWidth() && p[1] <= bitmap.getHeight();
    }

    public boolean applyTransform(OverlayParams p) {
        centerX = p.centerX;
        centerY = p.centerY;
        // A uniform scale wins over the per-axis ones when useScale is set. The angle keeps its
        // old value unless useAngle is set.
        scaleX = p.useScale ? p.scale : p.scaleX;
        scaleY = p.useScale ? p.scale : p.scaleY;
        if (p.useAngle) {
            angle = p.angle;
        }
        return true;
    }

    public void draw(Canvas canvas) {
        canvas.drawBitmap(bitmap, getMatrix(), null);
    }

    /** Position, scale and angle asked for by a gesture; the flags say which scale and whether the angle apply. */
    public static class OverlayParams {
        public float centerX, centerY, scale, scaleX, scaleY, angle;
        public boolean useScale, useScaleXY, useAngle;

        public void set(float centerX, float centerY, boolean useScale, float scale, boolean useScaleXY,
                        float scaleX, float scaleY, boolean useAngle, float angle) {
            this.centerX = centerX;
            this.centerY = centerY;
            this.useScale = useScale;
            this.scale = scale;
            this.useScaleXY = useScaleXY;
            this.scaleX = scaleX;
            this.scaleY = scaleY;
            this.useAngle = useAngle;
            this.angle = angle;
        }
    }
}
