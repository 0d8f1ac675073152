package app.input

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import settings.WallpaperSettings
import kotlin.math.atan
import kotlin.math.atan2
import kotlin.math.pow
import kotlin.math.sqrt

/**
 * Abstracts Gyroscope (rotation animation) and Accelerometer (tilt interaction)
 * sensor management for the wormhole live wallpaper.
 */
class TiltSensor(context: Context) : SensorEventListener {
    // Animating parameters
    private val sensorManager: SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    /**
     * These lateinit fields are assigned in init only when the device reports the matching sensor.
     * register reads them only behind the settings flags.
     */
    private lateinit var gyroscopeValues: FloatArray
    private lateinit var gyroscopeSensor: Sensor
    private var lastTimestamp: Long = 0

    // Interacting parameters
    private lateinit var accelerometerValues: FloatArray
    private lateinit var accelerometerSensor: Sensor

    /**
     * setListener must be called before the first sensor event, because onSensorChanged reads this
     * lateinit field without a check.
     */
    private lateinit var listener: TiltListener

    /**
     * Exponential smoothing done in place: each component moves alpha of the way toward the new
     * reading. For example, output 0, input 10 and alpha 0.1 give 1. An alpha of 1 follows the
     * input exactly, and 0 keeps the old value. A null output returns the input unchanged.
     */
    private fun lowPassFilter(input: FloatArray, output: FloatArray?, alpha: Float): FloatArray {
        if (output == null) {
            return input
        }
        for (i in output.indices) {
            output[i] = output[i] + alpha * (input[i] - output[i])
        }
        return output
    }

    /**
     * Unregister all sensors
     */
    fun unregister() {
        if (WallpaperSettings.INSTANCE.isAnimating() || WallpaperSettings.INSTANCE.isInteracting()) {
            sensorManager.unregisterListener(this)
        }
    }

    /**
     * Register all sensors
     */
    fun register() {
        if (WallpaperSettings.INSTANCE.isAnimating() && WallpaperSettings.INSTANCE.isGyroscopeEnabled()) {
            sensorManager.registerListener(this, gyroscopeSensor, SensorManager.SENSOR_DELAY_GAME)
        }
        if (WallpaperSettings.INSTANCE.isInteracting() && WallpaperSettings.INSTANCE.isAccelerometerEnabled()) {
            sensorManager.registerListener(this, accelerometerSensor, SensorManager.SENSOR_DELAY_GAME)
        }
    }

    /**
     * Set listener to get the sensor information
     *
     * @param sensorHelperListener listener receiving the sensor updates
     */
    fun setListener(sensorHelperListener: TiltListener) {
        this.listener = sensorHelperListener
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // Gyroscope data
        if (WallpaperSettings.INSTANCE.isAnimating() && event?.sensor?.type == Sensor.TYPE_GYROSCOPE) {
            gyroscopeValues = event.values.clone()
            val deltaTimestamp = event.timestamp - lastTimestamp
            // 200,000,000 ns is 0.2 s, so a longer gap produces no delta. That includes the first
            // event, measured against a lastTimestamp of 0. The timestamp is still stored, so the
            // next event is measured from here.
            if (deltaTimestamp < 200000000) {
                // Nanoseconds to seconds (1e-9) times radians to degrees (180 / PI)
                val nsToDegreeS = 5.729578e-8f
                // Example: 1 rad/s over 16,666,667 ns (one 60 Hz frame) gives about 0.955 degrees.
                val rotationX = (gyroscopeValues[0] * nsToDegreeS).toFloat() * deltaTimestamp
                val rotationY = (gyroscopeValues[1] * nsToDegreeS).toFloat() * deltaTimestamp
                listener.onRotationDelta(rotationX, rotationY)
            }
            lastTimestamp = event.timestamp
        }

        // Accelerometer data
        if (WallpaperSettings.INSTANCE.isInteracting() && event?.sensor?.type == Sensor.TYPE_ACCELEROMETER) {
            // lowPassFilter writes into the array it is given, so the same array is reassigned
            // here.
            accelerometerValues = lowPassFilter(
                event.values.clone(),
                accelerometerValues,
                WallpaperSettings.INSTANCE.getAccelerometerSensitivity())
            // Each atan lies in (-90°, 90°), and atan2 of the pair gives a direction from -180° to
            // 180°. Example: x 9.81, y 0, z 0 gives 90°, while y 9.81 alone gives 0°.
            val rotationX = atan(accelerometerValues[0] / sqrt(accelerometerValues[1].pow(2) + accelerometerValues[2].pow(2)))
            val rotationY = atan(accelerometerValues[1] / sqrt(accelerometerValues[0].pow(2) + accelerometerValues[2].pow(2)))
            val rotationZRad = atan2(rotationX, rotationY)
            // Radians to degrees
            listener.onTiltAngle(rotationZRad * 57.29578f)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    init {
        // The flags are only ever set true here. A missing sensor leaves that flag at its prior
        // value and its lateinit fields unassigned.
        if (sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null) {
            WallpaperSettings.INSTANCE.setAnimating(true)
            gyroscopeSensor = sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE)
            gyroscopeValues = FloatArray(2)
        }
        if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            WallpaperSettings.INSTANCE.setInteracting(true)
            accelerometerSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
            accelerometerValues = FloatArray(3)
        }
    }

    /** Listener interface for sensor callbacks. */
    interface TiltListener {
        /**
         * Called when the rotation delta changes.
         *
         * @param deltaX rotation change in X axis
         * @param deltaY rotation change in Y axis
         */
        fun onRotationDelta(deltaX: Float, deltaY: Float)

        /**
         * Called when the tilt angle changes.
         *
         * @param tiltAngle the tilt angle in degrees
         */
        fun onTiltAngle(tiltAngle: Float)
    }

    companion object {

    }
}
