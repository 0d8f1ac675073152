package settings

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreferenceCompat
import zone.mirage.wormholelivewallpaper.R

/**
 * Settings screen whose preferences are gated by the availability flags TiltSensor sets and by
 * each other's values.
 */
class WallpaperSettingsFragment : PreferenceFragmentCompat() {
    private lateinit var gyroscopeEnabled: SwitchPreferenceCompat
    private lateinit var gyroscopeSensitivity: SeekBarPreference
    private lateinit var autoAlignSpeed: SeekBarPreference
    private lateinit var accelerometerEnabled: SwitchPreferenceCompat
    private lateinit var accelerometerSensitivity: SeekBarPreference
    private lateinit var travelSpeed: SeekBarPreference
    private lateinit var rotationSpeed: SeekBarPreference
    private lateinit var rotationMode: ListPreference
    private lateinit var touchEnabled: SwitchPreferenceCompat
    private lateinit var touchGestureType: ListPreference
    private lateinit var lightSpeedDuration: SeekBarPreference

    /**
     * Runs once at creation. Without custom settings, every preference gets false. With custom
     * settings, only the sensor groups whose flag is off get false, and the shared preferences get
     * true. The gyroscope and accelerometer groups are never given true here.
     */
    private fun applySensorAvailability() {
        if (!WallpaperSettings.isCustomSettings()) {
            // Disable all settings
            gyroscopeEnabled.k0(false)
            gyroscopeSensitivity.k0(false)
            autoAlignSpeed.k0(false)
            accelerometerEnabled.k0(false)
            accelerometerSensitivity.k0(false)
            rotationMode.k0(false)
            rotationSpeed.k0(false)
            travelSpeed.k0(false)
            touchEnabled.k0(false)
            touchGestureType.k0(false)
            lightSpeedDuration.k0(false)
        } else {
            // Disable the settings of unavailable sensors
            if (!WallpaperSettings.isAnimating()) {
                gyroscopeEnabled.F0(false)
                gyroscopeEnabled.k0(false)
                gyroscopeSensitivity.k0(false)
                autoAlignSpeed.k0(false)
            }
            if (!WallpaperSettings.isInteracting()) {
                accelerometerEnabled.F0(false)
                accelerometerEnabled.k0(false)
                accelerometerSensitivity.k0(false)
            }

            rotationMode.k0(true)
            rotationSpeed.k0(true)
            travelSpeed.k0(true)
            touchEnabled.k0(true)
            touchGestureType.k0(true)
            lightSpeedDuration.k0(true)
        }
    }

    /**
     * Each !! throws NullPointerException if its key is absent from wallpaper_settings, so the
     * keys here and in the XML must stay matched.
     */
    private fun bindPreferences() {
        travelSpeed = preferenceScreen.findPreference<SeekBarPreference>(getString(R.string.preference_travel_speed_key))!!
        gyroscopeEnabled = preferenceScreen.findPreference<SwitchPreferenceCompat>(getString(R.string.preference_gyroscope_enabled_key))!!
        gyroscopeSensitivity = preferenceScreen.findPreference<SeekBarPreference>(getString(R.string.preference_gyroscope_sensitivity_key))!!
        autoAlignSpeed = preferenceScreen.findPreference<SeekBarPreference>(getString(R.string.preference_auto_align_speed_key))!!
        accelerometerEnabled = preferenceScreen.findPreference<SwitchPreferenceCompat>(getString(R.string.preference_accelerometer_enabled_key))!!
        accelerometerSensitivity = preferenceScreen.findPreference<SeekBarPreference>(getString(R.string.preference_accelerometer_sensitivity_key))!!
        rotationMode = preferenceScreen.findPreference<ListPreference>(getString(R.string.preference_rotation_mode_key))!!
        rotationSpeed = preferenceScreen.findPreference<SeekBarPreference>(getString(R.string.preference_rotation_speed_key))!!
        touchEnabled = preferenceScreen.findPreference<SwitchPreferenceCompat>(getString(R.string.preference_touch_enabled_key))!!
        touchGestureType = preferenceScreen.findPreference<ListPreference>(getString(R.string.preference_touch_gesture_type_key))!!
        lightSpeedDuration = preferenceScreen.findPreference<SeekBarPreference>(getString(R.string.preference_light_speed_duration_key))!!
    }

    private fun setUpListeners() {
        // The branches in these listeners mirror refreshDependencies, so change both together. The
        // cast assumes a Boolean value.
        gyroscopeEnabled.r0 { _, newValue ->
            val isEnabled = newValue as Boolean
            if (isEnabled) {
                gyroscopeSensitivity.y0(true)
                autoAlignSpeed.y0(true)
            } else {
                gyroscopeSensitivity.y0(false)
                autoAlignSpeed.y0(false)
            }
            true
        }

        // With the accelerometer on, rotationMode and rotationSpeed get false whatever the mode.
        // With it off, rotationSpeed follows the mode as in the rotationMode listener.
        accelerometerEnabled.r0 { _, newValue ->
            val isEnabled = newValue as Boolean
            if (isEnabled) {
                accelerometerSensitivity.y0(true)
                rotationMode.y0(false)
                rotationSpeed.y0(false)
            } else {
                accelerometerSensitivity.y0(false)
                rotationMode.y0(true)
                rotationSpeed.y0(rotationMode.O0().toInt() != 1)
            }
            true
        }

        rotationMode.r0 { _, newValue ->
            val mode = (newValue as String).toInt()
            rotationSpeed.y0(mode != 1)
            true
        }

        touchEnabled.r0 { _, newValue ->
            val isEnabled = newValue as Boolean
            if (isEnabled) {
                touchGestureType.y0(true)
                lightSpeedDuration.y0(true)
            } else {
                touchGestureType.y0(false)
                lightSpeedDuration.y0(false)
            }
            true
        }
    }

    /**
     * Derives the same dependent state from the stored values, so the screen starts consistent
     * before any change arrives.
     */
    private fun refreshDependencies() {
        if (gyroscopeEnabled.E0()) {
            gyroscopeSensitivity.y0(true)
            autoAlignSpeed.y0(true)
        } else {
            gyroscopeSensitivity.y0(false)
            autoAlignSpeed.y0(false)
        }

        if (accelerometerEnabled.E0()) {
            accelerometerSensitivity.y0(true)
            rotationMode.y0(false)
            rotationSpeed.y0(false)
        } else {
            accelerometerSensitivity.y0(false)
            rotationMode.y0(true)
            rotationSpeed.y0(rotationMode.O0().toInt() != 1)
        }

        if (touchEnabled.E0()) {
            touchGestureType.y0(true)
            lightSpeedDuration.y0(true)
        } else {
            touchGestureType.y0(false)
            lightSpeedDuration.y0(false)
        }
    }

    /**
     * bindPreferences must run first because every later step reads its lateinit fields.
     * refreshDependencies then runs after applySensorAvailability, and setUpListeners last.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.wallpaper_settings, rootKey)
        bindPreferences()
        applySensorAvailability()
        refreshDependencies()
        setUpListeners()
    }
}
