/*
 * Holds the wallpaper's runtime settings as static state shared through the single INSTANCE.
 * loadSettings fills every value from the default SharedPreferences when the custom-settings flag
 * is on, and from a fixed set otherwise. setCustomSettings must therefore be called before
 * loadSettings for the choice to apply. Slider preferences are stored as integers 0..20 and mapped
 * linearly into each setting's float or long range. The interacting, animating and custom-settings
 * flags change only through their setters, and getThumbnails builds a fresh list of nine choices
 * on each call.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import java.util.ArrayList;
import java.util.Objects;

import zone.mirage.wormholelivewallpaper.R;

public final class WallpaperSettings {
    /**
     * The constructor is private and every field is static, so all callers read and write the same
     * values through this instance.
     */
    public static final WallpaperSettings INSTANCE = new WallpaperSettings();
    /**
     * These runtime flags are kept apart from preference values; loadSettings never resets them.
     */
    private static boolean interacting;
    private static boolean customSettings;
    private static boolean animating;
    /**
     * Initial values match the fixed set in loadSettings' else branch, so the getters return the
     * same results before the first load as after a load with custom settings off.
     */
    private static int backgroundIndex = 1;
    private static boolean gyroscopeEnabled = false;
    private static float gyroscopeSensitivity = 0;
    private static float autoAlignSpeed = 0;
    private static boolean accelerometerEnabled = false;
    private static float accelerometerSensitivity = 0;
    private static int rotationMode = 1;
    private static float rotationSpeed = 0;
    private static float travelSpeed = 0.0009225f;
    private static boolean touchEnabled = false;
    private static int touchGestureType = 0;
    private static long lightSpeedDuration = 0;

    private WallpaperSettings() {

    }

    // Maps a stored 0..20 preference value linearly onto [low, high].
    private float mapToFloat(int value, float low, float high) {
        // For example, value 10 with [0.01, 0.1] gives 0.01 + 10*0.09/20 = 0.055. Values outside
        // 0..20 are not clamped and fall beyond the range.
        return low + value * (high - low) / 20;
    }

    // Maps a stored 0..20 preference value linearly onto [low, high].
    private long mapToLong(int value, long low, long high) {
        // value is widened to long because (high - low) is long, so the arithmetic is done in
        // long.
        return low + value * (high - low) / 20;
    }

    public void loadSettings(@NonNull Context context) {
        if (customSettings) {
            // Each key name comes from a string resource, so keys stay consistent with whatever
            // preference screen uses the same resources.
            final SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            // Each read passes the default used when the key was never written; slider defaults of
            // 10 land at the middle of their range.
            backgroundIndex = sharedPreferences.getInt(
                    context.getString(R.string.preference_wormhole_background_index_key),
                    1);
            gyroscopeEnabled = sharedPreferences.getBoolean(
                    context.getString(R.string.preference_gyroscope_enabled_key),
                    true);
            gyroscopeSensitivity = mapToFloat(
                    sharedPreferences.getInt(
                            context.getString(R.string.preference_gyroscope_sensitivity_key),
                            10),
                    0.01f,
                    0.1f);
            autoAlignSpeed = mapToFloat(
                    sharedPreferences.getInt(
                            context.getString(R.string.preference_auto_align_speed_key),
                            10),
                    0.0005f,
                    0.005f);
            accelerometerEnabled = sharedPreferences.getBoolean(
                    context.getString(R.string.preference_accelerometer_enabled_key),
                    true);
            accelerometerSensitivity = mapToFloat(
                    sharedPreferences.getInt(
                            context.getString(R.string.preference_accelerometer_sensitivity_key),
                            10),
                    0.0005f,
                    0.005f);
            // List-style preferences store their choice as a string, which is parsed here; a
            // stored value that is not an integer makes parseInt throw NumberFormatException.
            rotationMode = Integer.parseInt(Objects.requireNonNull(sharedPreferences.getString(
                    context.getString(R.string.preference_rotation_mode_key),
                    "2")));
            // With the default 10: 0.0036 + 10*0.0252/20 = 0.0162.
            rotationSpeed = mapToFloat(
                    sharedPreferences.getInt(
                            context.getString(R.string.preference_rotation_speed_key),
                            10),
                    0.0036f,
                    0.0288f);
            // With the default 10: 0.00045 + 10*0.00135/20 = 0.001125.
            travelSpeed = mapToFloat(
                    sharedPreferences.getInt(
                            context.getString(R.string.preference_travel_speed_key),
                            10),
                    0.00045f,
                    0.0018f);
            touchEnabled = sharedPreferences.getBoolean(
                    context.getString(R.string.preference_touch_enabled_key),
                    true);
            touchGestureType = Integer.parseInt(Objects.requireNonNull(sharedPreferences.getString(
                    context.getString(R.string.preference_touch_gesture_type_key),
                    "2")));
            // With the default 10: 500 + 10*2500/20 = 1750; 0 gives 500 and 20 gives 3000.
            lightSpeedDuration = mapToLong(
                    sharedPreferences.getInt(
                            context.getString(R.string.preference_light_speed_duration_key),
                            10),
                    500,
                    3000);
        } else {
            // Fixed values used when custom settings are off
            backgroundIndex = 1;
            gyroscopeEnabled = false;
            gyroscopeSensitivity = 0;
            autoAlignSpeed = 0;
            accelerometerEnabled = false;
            accelerometerSensitivity = 0;
            // These fixed mode values, 1 and 0, differ from the custom branch's string default of
            // "2".
            rotationMode = 1;
            rotationSpeed = 0;
            travelSpeed = 0.0009225f;
            touchEnabled = false;
            touchGestureType = 0;
            lightSpeedDuration = 0;
        }
    }

    @NonNull
    public ArrayList<Thumbnail> getThumbnails() {
        // Every call creates new, unselected Thumbnail objects, so selection changes on one
        // returned list never carry into the next; order runs wormhole1 through wormhole9.
        ArrayList<Thumbnail> thumbnailList = new ArrayList<>();
        thumbnailList.add(new Thumbnail(R.drawable.ic_item_thumbnail_wormhole1, false));
        thumbnailList.add(new Thumbnail(R.drawable.ic_item_thumbnail_wormhole2, false));
        thumbnailList.add(new Thumbnail(R.drawable.ic_item_thumbnail_wormhole3, false));
        thumbnailList.add(new Thumbnail(R.drawable.ic_item_thumbnail_wormhole4, false));
        thumbnailList.add(new Thumbnail(R.drawable.ic_item_thumbnail_wormhole5, false));
        thumbnailList.add(new Thumbnail(R.drawable.ic_item_thumbnail_wormhole6, false));
        thumbnailList.add(new Thumbnail(R.drawable.ic_item_thumbnail_wormhole7, false));
        thumbnailList.add(new Thumbnail(R.drawable.ic_item_thumbnail_wormhole8, false));
        thumbnailList.add(new Thumbnail(R.drawable.ic_item_thumbnail_wormhole9, false));
        return thumbnailList;
    }

    public int getBackgroundIndex() {
        return backgroundIndex;
    }

    public boolean isGyroscopeEnabled() {
        return gyroscopeEnabled;
    }

    public float getGyroscopeSensitivity() {
        return gyroscopeSensitivity;
    }

    public boolean isAccelerometerEnabled() {
        return accelerometerEnabled;
    }

    public float getAccelerometerSensitivity() {
        return accelerometerSensitivity;
    }

    public float getAutoAlignSpeed() {
        return autoAlignSpeed;
    }

    public int getRotationMode() {
        return rotationMode;
    }

    public float getRotationSpeed() {
        return rotationSpeed;
    }

    public float getTravelSpeed() {
        return travelSpeed;
    }

    public boolean isTouchEnabled() {
        return touchEnabled;
    }

    public int getTouchGestureType() {
        return touchGestureType;
    }

    public long getLightSpeedDuration() {
        return lightSpeedDuration;
    }

    public boolean isInteracting() {
        return interacting;
    }

    public boolean isAnimating() {
        return animating;
    }

    public boolean isCustomSettings() {
        return customSettings;
    }

    public void setInteracting(boolean interacting) {
        WallpaperSettings.interacting = interacting;
    }

    public void setAnimating(boolean animating) {
        WallpaperSettings.animating = animating;
    }

    /**
     * Only the next loadSettings call reads this; values already loaded stay as they are until
     * then.
     */
    public void setCustomSettings(boolean customSettings) {
        WallpaperSettings.customSettings = customSettings;
    }
}
