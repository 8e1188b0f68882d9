/*
 * onTouchEvent reads each event into state before it acts on the action. A down asks the listener
 * which object is hit, and a change in finger count re-anchors. Each move builds params relative
 * to the anchor and passes them to the listener; up or cancel ends the drag and clears the
 * selection. dragged, start and the start* fields are shared between these steps, and
 * configureObject must fill start with the object's current values.
 */
package unnamed;

import android.view.MotionEvent;

/**
 * Turns one- and two-finger touches into OverlayParams for the touched object: one finger moves it,
 * two fingers move it with their midpoint, scale it by their spread and turn it by their angle.
 */
public class TouchGestureHandler {
    public TouchListener listener;
    public TouchState state = new TouchState();
    /**
     * Null when nothing was hit at the first touch; moves are then ignored.
     */
    public Object dragged;
    // the object's params and the fingers' midpoint, spread and angle when the gesture (re)started
    public OverlayShape.OverlayParams start = new OverlayShape.OverlayParams();
    public OverlayShape.OverlayParams params = new OverlayShape.OverlayParams();
    public float startX, startY, startSpan, startAngle;

    public TouchGestureHandler(TouchListener listener) {
        this.listener = listener;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        // Reading first means a lifting finger is already left out on a pointer-up, so anchor uses
        // only the fingers that stay.
        state.read(event);
        if (action == MotionEvent.ACTION_DOWN) {
            dragged = listener.findTouchedObject(state);
            if (dragged != null) {
                listener.onDragStart(dragged, state);
            }
            // Called even with null, so a touch on empty space lets the listener clear the
            // selection.
            listener.onObjectSelected(dragged, state);
            anchor();
        } else if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            anchor();
        } else if (action == MotionEvent.ACTION_MOVE && dragged != null) {
            // With one finger startSpan is 0, so the ratio is 1. A spread of 100 px at the anchor
            // and 150 now gives 1.5, turning a scale of 2 into 3.
            float ratio = startSpan > 0 ? state.span() / startSpan : 1;
            float turn = state.pointerCount > 1 ? state.angle() - startAngle : 0;
            // The centre moves by the midpoint's offset since the anchor. A start centre of (200,
            // 200), an anchor of (50, 50) and a midpoint now of (70, 40) give (220, 190). A turn
            // from 10 to 40 degrees adds 30.
            params.set(start.centerX + state.midX() - startX, start.centerY + state.midY() - startY,
                    start.useScale, start.scale * ratio, start.useScaleXY, start.scaleX * ratio, start.scaleY * ratio,
                    start.useAngle, start.angle + turn);
            listener.applyTouchAction(dragged, params, state);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (dragged != null) {
                listener.onDragEnd(dragged, state);
            }
            dragged = null;
            listener.onObjectSelected(null, state);
        }
        // Every event is consumed, including those that move nothing.
        return true;
    }

    // A change in the number of fingers starts the gesture afresh from where the object is now.
    public final void anchor() {
        if (dragged == null) {
            return;
        }
        // Re-reads where the object is now, so a move after a finger change carries on from there
        // without a jump.
        listener.configureObject(dragged, start);
        startX = state.midX();
        startY = state.midY();
        startSpan = state.pointerCount > 1 ? state.span() : 0;
        startAngle = state.angle();
    }

    public interface TouchListener {
        Object findTouchedObject(TouchState state);

        void onDragStart(Object object, TouchState state);

        void onObjectSelected(Object object, TouchState state);

        void configureObject(Object object, OverlayShape.OverlayParams params);

        void onDragEnd(Object object, TouchState state);

        boolean applyTouchAction(Object object, OverlayShape.OverlayParams params, TouchState state);
    }

    /** Up to two fingers of the current touch: their positions and sizes, and whether any is down. */
    public static class TouchState {
        public float[] xs = new float[2], ys = new float[2], sizes = new float[2];
        public int pointerCount;
        public boolean down;

        public void set(TouchState other) {
            // Copies the arrays, so later reads into other do not change this state.
            xs = other.xs.clone();
            ys = other.ys.clone();
            sizes = other.sizes.clone();
            pointerCount = other.pointerCount;
            down = other.down;
        }

        // A finger that is lifting is left out.
        public void read(MotionEvent event) {
            int action = event.getActionMasked();
            // Only a pointer-up has a lifting finger; its index is skipped, and at most two
            // fingers are kept.
            int lifted = action == MotionEvent.ACTION_POINTER_UP ? event.getActionIndex() : -1;
            pointerCount = 0;
            for (int i = 0; i < event.getPointerCount() && pointerCount < 2; i++) {
                if (i != lifted) {
                    xs[pointerCount] = event.getX(i);
                    ys[pointerCount] = event.getY(i);
                    sizes[pointerCount] = event.getSize(i);
                    pointerCount++;
                }
            }
            down = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        }

        public float midX() {
            // With one finger the midpoint is that finger itself.
            return pointerCount > 1 ? (xs[0] + xs[1]) / 2 : xs[0];
        }

        public float midY() {
            return pointerCount > 1 ? (ys[0] + ys[1]) / 2 : ys[0];
        }

        public float span() {
            // Span and angle use both slots, so they only mean something with two fingers;
            // onTouchEvent checks pointerCount before using them.
            return (float) Math.hypot(xs[1] - xs[0], ys[1] - ys[0]);
        }

        public float angle() {
            // atan2 gives the angle from finger 0 to finger 1 in degrees, from -180 to 180.
            return (float) Math.toDegrees(Math.atan2(ys[1] - ys[0], xs[1] - xs[0]));
        }

        public float getX() {
            return xs[0];
        }

        public float getY() {
            return ys[0];
        }

        public boolean isDown() {
            return down;
        }

        public float[] getXs() {
            return xs;
        }

        public float[] getYs() {
            return ys;
        }

        public float[] getTouchSizes() {
            return sizes;
        }

        public int getPointerCount() {
            return pointerCount;
        }
    }
}
