/*
 * Opens the settings screen the way a user does, from MainActivity's settings button. It checks
 * which preferences are enabled, shown or hidden as switches change, then what WallpaperSettings
 * loads from the values written. The shared singleton is reset before each case, with custom
 * settings, animation and interaction off.
 */
package settings;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.preference.TwoStatePreference;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import zone.mirage.wormholelivewallpaper.R;
import zone.mirage.wormholelivewallpaper.settings.SettingsActivity;
import zone.mirage.wormholelivewallpaper.wallpaper.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class WallpaperSettingsFragmentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final WallpaperSettings settings = WallpaperSettings.INSTANCE;
    private PreferenceScreen screen;

    @Before
    public void setUp() {
        settings.setCustomSettings(false);
        settings.setAnimating(false);
        settings.setInteracting(false);
        settings.loadSettings(context);
    }

    // Opens the screen from the main screen's settings button, after the licence check refused.
    private void open(boolean custom) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Set after MainActivity is up, so it overrides whatever that activity's licence check
        // left.
        settings.setCustomSettings(custom);
        main.findViewById(R.id.ib_button_settings).performClick();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // SettingsActivity placed the fragment in android.R.id.content, so it is looked up there.
        screen = ((WallpaperSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content)).getPreferenceScreen();
    }

    private void assertShown(boolean shown, String... keys) {
        for (String key : keys) {
            // The key is the assertion message, naming the preference that failed.
            assertEquals(key, shown, screen.findPreference(key).isVisible());
        }
    }

    @Test
    public void lockedWithoutCustomSettingsAndWithoutSensors() {
        open(false);
        // With custom settings off, every preference is disabled.
        for (int i = 0; i < screen.getPreferenceCount(); i++) {
            assertFalse(screen.getPreference(i).isEnabled());
        }
        open(true);
        // The device reports neither sensor, so even with custom settings both switches are
        // disabled and unchecked.
        for (String key : new String[] {"gyroscope_enabled", "accelerometer_enabled"}) {
            assertFalse(screen.findPreference(key).isEnabled());
            assertFalse(((TwoStatePreference) screen.findPreference(key)).isChecked());
        }
        // Their dependants are disabled with them, while travel speed and touch gestures stay
        // editable.
        assertFalse(screen.findPreference("gyroscope_sensitivity").isEnabled());
        assertFalse(screen.findPreference("accelerometer_sensitivity").isEnabled());
        assertTrue(screen.findPreference("travel_speed").isEnabled());
        assertTrue(screen.findPreference("touch_gesture_type").isEnabled());
    }

    @Test
    public void dependantsFollowTheirSwitchAndStoredValuesLoad() {
        // With animating and interacting on, the switches start on here, as the visible dependants
        // show.
        settings.setAnimating(true);
        settings.setInteracting(true);
        open(true);
        assertShown(true, "gyroscope_sensitivity", "auto_align_speed", "accelerometer_sensitivity",
                "touch_gesture_type", "light_speed_duration");
        assertShown(false, "rotation_mode", "rotation_speed");
        // One click each turns the gyroscope and touch off, hiding their dependants.
        screen.findPreference("gyroscope_enabled").performClick();
        screen.findPreference("touch_enabled").performClick();
        assertShown(false, "gyroscope_sensitivity", "auto_align_speed", "touch_gesture_type", "light_speed_duration");
        // The accelerometer switch trades its sensitivity for the rotation controls: off shows
        // rotation mode and speed, on hides them.
        screen.findPreference("accelerometer_enabled").performClick();
        assertShown(false, "accelerometer_sensitivity");
        assertShown(true, "rotation_mode", "rotation_speed");
        screen.findPreference("accelerometer_enabled").performClick();
        assertShown(false, "rotation_mode", "rotation_speed");
        // Turned off again so that the rotation controls are visible for the mode check.
        screen.findPreference("accelerometer_enabled").performClick();
        ListPreference mode = screen.findPreference("rotation_mode");
        // The listener accepts "1", and setting it hides the speed; in the renderer, mode 1 does
        // not roll.
        assertTrue(mode.callChangeListener("1"));
        mode.setValue("1");
        assertShown(false, "rotation_speed");
        ((SeekBarPreference) screen.findPreference("travel_speed")).setValue(20);
        ((SeekBarPreference) screen.findPreference("light_speed_duration")).setValue(0);

        // Stored values load: slider value 20 gives 0.0018 degrees per ms, and light-speed value 0
        // gives 500 ms.
        settings.loadSettings(context);
        // All three switches were stored off by the clicks above.
        assertFalse(settings.isGyroscopeEnabled() || settings.isAccelerometerEnabled() || settings.isTouchEnabled());
        assertEquals(1, settings.getRotationMode());
        assertEquals(0.0018f, settings.getTravelSpeed(), 1e-7f);
        assertEquals(500, settings.getLightSpeedDuration());
        // With custom settings off, loadSettings ignores what was stored, giving 0.0009225 degrees
        // per ms and no light speed.
        settings.setCustomSettings(false);
        settings.loadSettings(context);
        assertEquals(0.0009225f, settings.getTravelSpeed(), 0f);
        assertEquals(0, settings.getLightSpeedDuration());
    }
}
