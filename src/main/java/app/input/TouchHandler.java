/*
 * Turns raw touch events into single-tap and double-tap callbacks. A down stores its point. A
 * qualifying up either completes a double tap at once or posts a delayed single-tap Runnable on
 * the main looper. The pending flag and that Runnable are the state both paths share. The listener
 * must be set before the first tap completes, because it is called without a null check.
 */
package app.input;

import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Tells single taps from double taps. A tap is a touch lifted before the long-press timeout
 * without moving past the touch slop. A second tap within the double-tap timeout of the first is a
 * double tap, and the first then reports nothing; otherwise the first reports a single tap once the
 * timeout has passed.
 */
public final class TouchHandler {
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept as one instance so that removeCallbacks cancels exactly what postDelayed queued.
     */
    private final Runnable singleTap = this::onSingleTapTimeout;
    private TouchListener listener;
    /**
     * True from a tap's lift until it pairs into a double tap or its single-tap delay runs.
     */
    private boolean tapPending;
    private long lastTapTime;
    private float downX;
    private float downY;

    public void setListener(TouchListener listener) {
        this.listener = listener;
    }

    public void onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            return;
        }
        // Only a short, still lift counts. For example, with a slop of 8 px, a down at (5, 5) and
        // an up at (11, 13) moved 10 px, so that lift is dropped.
        if (event.getActionMasked() != MotionEvent.ACTION_UP
                || event.getEventTime() - event.getDownTime() >= ViewConfiguration.getLongPressTimeout()
                || Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.getTouchSlop()) {
            return;
        }
        int doubleTapTimeout = ViewConfiguration.getDoubleTapTimeout();
        // Cancelling first means the earlier tap of a pair never also reports as a single tap.
        handler.removeCallbacks(singleTap);
        // The <= lets a second tap exactly one timeout after the first still pair, as long as the
        // delayed single tap has not already run and cleared tapPending.
        if (tapPending && event.getEventTime() - lastTapTime <= doubleTapTimeout) {
            tapPending = false;
            listener.onDoubleTap();
        } else {
            tapPending = true;
            lastTapTime = event.getEventTime();
            handler.postDelayed(singleTap, doubleTapTimeout);
        }
    }

    private void onSingleTapTimeout() {
        tapPending = false;
        listener.onSingleTap();
    }

    /** Listener interface for tap callbacks. */
    public interface TouchListener {
        void onSingleTap();

        void onDoubleTap();
    }
}
