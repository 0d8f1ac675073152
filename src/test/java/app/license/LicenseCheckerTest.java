/*
 * Checks licence handling through the app's own view and screens. Each case starts with custom
 * settings off and loaded, turns them on, then lets the main looper deliver the server's answer.
 * The expected outcomes assume that answer refuses the licence. A pause counter on the view shows
 * how many restarts a refusal caused.
 */
package app.license;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import settings.WallpaperSettings;
import zone.mirage.wormholelivewallpaper.R;
import zone.mirage.wormholelivewallpaper.settings.SettingsActivity;
import zone.mirage.wormholelivewallpaper.wallpaper.MainActivity;
import zone.mirage.wormholelivewallpaper.wallpaper.WormholeGLSurfaceView;

@RunWith(RobolectricTestRunner.class)
public class LicenseCheckerTest {
    private final WallpaperSettings settings = WallpaperSettings.INSTANCE;
    private Activity activity;
    private int pauses;

    @Before
    public void setUp() {
        // A bare activity, never set up, serves only as a context.
        activity = Robolectric.buildActivity(Activity.class).get();
        // WallpaperSettings is a shared singleton, so each case resets it before loading.
        settings.setCustomSettings(false);
        settings.loadSettings(activity);
    }

    // The app's view, counting pauses (restart pauses, then resumes).
    private WormholeGLSurfaceView licensedView() {
        // Turned on before the view exists, so a refusal is a real change.
        settings.setCustomSettings(true);
        return new WormholeGLSurfaceView(activity, null) {
            @Override
            public void onPause() {
                // A restart pauses once and resumes, so each counted pause stands for one restart.
                pauses++;
                super.onPause();
            }
        };
    }

    @Test
    public void refusalRestoresFixedProfileAndRestartsOnce() {
        // commit writes synchronously, so background 5 is stored before the view resumes.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt(
                activity.getString(R.string.preference_wormhole_background_index_key), 5).commit();
        var view = licensedView();
        view.onResume();
        // The answer is still queued, so the stored custom background applies.
        assertEquals(5, settings.getBackgroundIndex());
        // Running the looper delivers the queued answer.
        shadowOf(getMainLooper()).idle();
        assertFalse(settings.isCustomSettings());
        // The refusal falls back to background 1 and restarts the view exactly once.
        assertEquals(1, settings.getBackgroundIndex());
        assertEquals(1, pauses);
    }

    @Test
    public void checkStoppedBeforeItsAnswerChangesNothing() {
        var view = licensedView();
        view.onResume();
        // Pausing before the answer arrives discards it, so custom settings stay on.
        view.onPause();
        shadowOf(getMainLooper()).idle();
        assertTrue(settings.isCustomSettings());
        view.onResume();
        // stopMonitor likewise discards the pending answer. The one pause counted below is the
        // explicit onPause above, so neither discarded answer restarted the view.
        view.stopMonitor();
        shadowOf(getMainLooper()).idle();
        assertTrue(settings.isCustomSettings());
        assertEquals(1, pauses);
    }

    @Test
    public void mainActivityChecksOnResumeAndSettingsScreenIsLocked() {
        settings.setCustomSettings(true);
        // setup reaches resume, where MainActivity starts its check.
        var main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(getMainLooper()).idle();
        assertFalse(settings.isCustomSettings());
        // The click's intent is taken from MainActivity's started activities to build the screen.
        main.findViewById(R.id.ib_button_settings).performClick();
        var screen = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        var prefs = ((PreferenceFragmentCompat) screen.getSupportFragmentManager()
                .getFragments().get(0)).getPreferenceScreen();
        // After the refusal, all eleven preferences are present and disabled.
        assertEquals(11, prefs.getPreferenceCount());
        for (int i = 0; i < prefs.getPreferenceCount(); i++) {
            assertFalse(prefs.getPreference(i).isEnabled());
        }
    }
}
