/*
 * Builds the wallpaper settings screen from an XML preference resource and keeps each control's
 * enabled and visible state in step with sensor availability and the user's own switches.
 * onCreatePreferences inflates the screen, binds every preference by its string key, greys out
 * controls from the WallpaperSettings.INSTANCE flags, sets initial visibility from the stored
 * values, and then attaches change listeners that apply the same visibility rules on each toggle.
 * The isAnimating and isInteracting flags are set true by TiltSensor's init when the device
 * reports a gyroscope or accelerometer. Binding has to run first, because every field is lateinit
 * and any earlier access throws.
 */
package settings

import android.os.Bundle
import androidx.preference.ListPreference
import androidx.preference.PreferenceFragmentCompat
import androidx.preference.SeekBarPreference
import androidx.preference.SwitchPreferenceCompat
import zone.mirage.wormholelivewallpaper.R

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
     * Without custom settings every control stays visible but disabled. With them, only the
     * gyroscope group or the accelerometer group is disabled, when its sensor flag is false, and
     * the remaining controls are explicitly re-enabled.
     */
    private fun applySensorAvailability() {
        if (!WallpaperSettings.INSTANCE.isCustomSettings()) {
            // Disable all settings
            gyroscopeEnabled.setEnabled(false)
            gyroscopeSensitivity.setEnabled(false)
            autoAlignSpeed.setEnabled(false)
            accelerometerEnabled.setEnabled(false)
            accelerometerSensitivity.setEnabled(false)
            rotationMode.setEnabled(false)
            rotationSpeed.setEnabled(false)
            travelSpeed.setEnabled(false)
            touchEnabled.setEnabled(false)
            touchGestureType.setEnabled(false)
            lightSpeedDuration.setEnabled(false)
        } else {
            // Disable the settings of unavailable sensors
            if (!WallpaperSettings.INSTANCE.isAnimating()) {
                // The switch is unchecked as well as disabled so that refreshDependencies, which
                // runs right after, sees it off and hides the gyroscope sliders.
                gyroscopeEnabled.setChecked(false)
                gyroscopeEnabled.setEnabled(false)
                gyroscopeSensitivity.setEnabled(false)
                autoAlignSpeed.setEnabled(false)
            }
            if (!WallpaperSettings.INSTANCE.isInteracting()) {
                // Unchecking here makes refreshDependencies hide the sensitivity slider and show
                // the rotation mode controls instead.
                accelerometerEnabled.setChecked(false)
                accelerometerEnabled.setEnabled(false)
                accelerometerSensitivity.setEnabled(false)
            }

            rotationMode.setEnabled(true)
            rotationSpeed.setEnabled(true)
            travelSpeed.setEnabled(true)
            touchEnabled.setEnabled(true)
            touchGestureType.setEnabled(true)
            lightSpeedDuration.setEnabled(true)
        }
    }

    /**
     * Each !! throws if a key is absent from the wallpaper_settings XML, so the string keys and
     * the XML must stay in agreement.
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
        // Visibility is decided from newValue because isChecked still holds the old state while
        // the listener runs; returning true lets the change be saved.
        gyroscopeEnabled.setOnPreferenceChangeListener { _, newValue ->
            val isEnabled = newValue as Boolean
            if (isEnabled) {
                gyroscopeSensitivity.setVisible(true)
                autoAlignSpeed.setVisible(true)
            } else {
                gyroscopeSensitivity.setVisible(false)
                autoAlignSpeed.setVisible(false)
            }
            true
        }

        // The accelerometer tilt and the rotation mode controls are shown as alternatives. When
        // tilt is off, rotation speed appears only if the stored mode is not 1; for example mode
        // "1" hides it, while mode "0" shows it.
        accelerometerEnabled.setOnPreferenceChangeListener { _, newValue ->
            val isEnabled = newValue as Boolean
            if (isEnabled) {
                accelerometerSensitivity.setVisible(true)
                rotationMode.setVisible(false)
                rotationSpeed.setVisible(false)
            } else {
                accelerometerSensitivity.setVisible(false)
                rotationMode.setVisible(true)
                // This reads the stored mode, not newValue, because the value that changed here is
                // the accelerometer switch.
                rotationSpeed.setVisible(rotationMode.value.toInt() != 1)
            }
            true
        }

        rotationMode.setOnPreferenceChangeListener { _, newValue ->
            val mode = (newValue as String).toInt()
            rotationSpeed.setVisible(mode != 1)
            true
        }

        touchEnabled.setOnPreferenceChangeListener { _, newValue ->
            val isEnabled = newValue as Boolean
            if (isEnabled) {
                touchGestureType.setVisible(true)
                lightSpeedDuration.setVisible(true)
            } else {
                touchGestureType.setVisible(false)
                lightSpeedDuration.setVisible(false)
            }
            true
        }
    }

    /**
     * Applies the same visibility rules as the listeners, but from the stored preference state, so
     * the screen is correct when it first opens. A change to one set of rules needs the matching
     * change in the other.
     */
    private fun refreshDependencies() {
        if (gyroscopeEnabled.isChecked()) {
            gyroscopeSensitivity.setVisible(true)
            autoAlignSpeed.setVisible(true)
        } else {
            gyroscopeSensitivity.setVisible(false)
            autoAlignSpeed.setVisible(false)
        }

        if (accelerometerEnabled.isChecked()) {
            accelerometerSensitivity.setVisible(true)
            rotationMode.setVisible(false)
            rotationSpeed.setVisible(false)
        } else {
            accelerometerSensitivity.setVisible(false)
            rotationMode.setVisible(true)
            rotationSpeed.setVisible(rotationMode.value.toInt() != 1)
        }

        if (touchEnabled.isChecked()) {
            touchGestureType.setVisible(true)
            lightSpeedDuration.setVisible(true)
        } else {
            touchGestureType.setVisible(false)
            lightSpeedDuration.setVisible(false)
        }
    }

    /**
     * Listeners are attached last, so the setChecked calls in applySensorAvailability run before
     * any listener exists and refreshDependencies does the initial layout instead.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.wallpaper_settings, rootKey)
        bindPreferences()
        applySensorAvailability()
        refreshDependencies()
        setUpListeners()
    }
}
