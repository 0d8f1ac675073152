/*
 * Feeds TouchHandler synthetic down and up pairs at one point, then moves Robolectric's
 * main-looper clock to fire or skip the delayed single tap, recording each callback as a letter.
 */
package app.input;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TouchHandlerTest {
    private final TouchHandler handler = new TouchHandler();

    @Test
    public void aSecondTapWithinTheDoubleTapTimeoutMakesADoubleTap() {
        StringBuilder taps = new StringBuilder();
        handler.setListener(new TouchHandler.TouchListener() {
            public void onSingleTap() { taps.append('S'); }
            public void onDoubleTap() { taps.append('D'); }
        });
        int timeout = ViewConfiguration.getDoubleTapTimeout();
        tap();
        // Both taps take their times from uptimeMillis, so they are one millisecond inside the
        // window.
        idle(timeout - 1);
        tap();
        // Waiting a whole timeout confirms that the first tap left no single tap behind.
        idle(timeout);
        assertEquals("D", taps.toString());
        // The double tap cleared the pending state, so this tap starts afresh and reports S after
        // its timeout.
        tap();
        idle(timeout);
        assertEquals("DS", taps.toString());
    }

    private void tap() {
        long now = SystemClock.uptimeMillis();
        // Equal down and event times mean a 0 ms hold, and the same point means 0 px of movement,
        // so every tap qualifies.
        handler.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 5, 0));
        handler.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 5, 5, 0));
    }

    private static void idle(int millis) {
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
