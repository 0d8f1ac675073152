/*
 * Checks that SplashActivity shows a toast on create and opens MainActivity only once 500 ms have
 * passed, with CLEAR_TOP and a fade-in, and then finishes itself. A second launch in the same test
 * shows no new toast.
 */
package zone.mirage.wormholelivewallpaper.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    @Test
    public void opensMainAfterHalfASecondAndToastsOnTheFirstLaunchOnly() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).create().get();
        assertEquals(1, ShadowToast.shownToastCount());
        // Nothing starts at 499 ms and MainActivity starts one millisecond later, which pins the
        // delay at exactly 500 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(499));
        assertNull(shadowOf(splash).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        Intent main = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, main.getFlags());
        assertEquals(android.R.anim.fade_in, shadowOf(splash).getPendingTransitionEnterAnimationResourceId());
        assertTrue(splash.isFinishing());

        // The toast count stays at 1, so the first-launch state outlives the first activity.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertEquals(1, ShadowToast.shownToastCount());
    }
}
