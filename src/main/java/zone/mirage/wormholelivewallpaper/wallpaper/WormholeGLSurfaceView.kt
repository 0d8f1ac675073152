/*
 * A GLSurfaceView that, when the device reports OpenGL ES 2.0 or newer, loads settings and
 * connects a renderer, a tilt sensor and a touch handler. Sensor and tap callbacks reach the
 * renderer through queueEvent, so they run on the GL thread. Pause and resume stop and start the
 * license monitor, the GL thread and the tilt sensor, and a license change runs a full
 * pause-then-resume cycle.
 */
package zone.mirage.wormholelivewallpaper.wallpaper

import android.annotation.SuppressLint
import android.app.ActivityManager
import android.content.Context
import android.opengl.GLSurfaceView
import android.util.AttributeSet
import android.util.Log
import android.view.MotionEvent
import app.input.TiltSensor
import app.input.TouchHandler
import app.license.LicenseChecker
import render.WallpaperRenderer
import settings.WallpaperSettings

open class WormholeGLSurfaceView(
    context: Context,
    set: AttributeSet?
) : GLSurfaceView(context, set) {

    private var renderer: WallpaperRenderer? = null
    /**
     * GLSurfaceView has no GL thread until setRenderer is called, so this flag and tiltSensorSet
     * keep pause and resume away from parts that were never created on devices without ES 2.0.
     */
    private var rendererSet: Boolean = false
    private var tiltSensor: TiltSensor? = null
    private var tiltSensorSet: Boolean = false
    private var touchHandler: TouchHandler? = null
    private val visibilityMonitor: LicenseChecker = LicenseChecker(context)

    init {
        visibilityMonitor.setChangeListener(object : LicenseChecker.LicenseChangeListener {
            // restart re-verifies the license and reloads settings through onResume.
            override fun onLicenseChanged() { restart() }
        })
        // 0x20000 is OpenGL ES 2.0
        if ((context.getSystemService("activity") as ActivityManager)
                .deviceConfigurationInfo.reqGlEsVersion >= 0x20000
        ) {
            WallpaperSettings.INSTANCE.loadSettings(context)
            setupRenderer()
            setupTiltSensor()
            setupTouchHandler()
            // Asks GLSurfaceView to keep GL resources across pauses instead of rebuilding them on
            // every resume.
            preserveEGLContextOnPause = true
        } else {
            Log.e("Error", "OpenGL ES 2.0 is not supported on your device.")
        }
    }

    private fun setupRenderer() {
        // GLSurfaceView requires this call before setRenderer.
        setEGLContextClientVersion(2)
        renderer = WallpaperRenderer(context)
        setRenderer(renderer)
        rendererSet = true
    }

    private fun setupTiltSensor() {
        tiltSensor = TiltSensor(context).also { sensor ->
            sensor.setListener(object : TiltSensor.TiltListener {
                override fun onRotationDelta(dx: Float, dy: Float) {
                    // Not null here, because setupRenderer runs before this listener is created.
                    queueEvent { renderer!!.applyRotationDelta(dx, dy) }
                }
                override fun onTiltAngle(tiltDeg: Float) {
                    queueEvent { renderer!!.setTiltAngle(tiltDeg) }
                }
            })
        }
        tiltSensorSet = true
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupTouchHandler() {
        touchHandler = TouchHandler()
        touchHandler?.setListener(object : TouchHandler.TouchListener {
            override fun onSingleTap() {
                // The setting is read on every tap, so a changed gesture type applies at once; any
                // value other than 1 or 2 ignores both tap kinds.
                if (WallpaperSettings.INSTANCE.getTouchGestureType() == 1) {
                    queueEvent { renderer!!.handleTap() }
                }
            }
            override fun onDoubleTap() {
                if (WallpaperSettings.INSTANCE.getTouchGestureType() == 2) {
                    queueEvent { renderer!!.handleTap() }
                }
            }
        })
    }

    fun stopMonitor() { visibilityMonitor.stop() }

    fun handleTouchEvent(event: MotionEvent) {
        // Events are dropped when ES 2.0 setup was skipped.
        touchHandler?.onTouchEvent(event)
    }

    fun restart() {
        onPause()
        onResume()
    }

    override fun onPause() {
        visibilityMonitor.stop()
        if (rendererSet) super.onPause()
        if (tiltSensorSet) tiltSensor!!.unregister()
    }

    override fun onResume() {
        visibilityMonitor.verifyLicense()
        // Reloaded on every resume so settings changed while the wallpaper was hidden take effect.
        WallpaperSettings.INSTANCE.loadSettings(context)
        if (rendererSet) super.onResume()
        if (tiltSensorSet) tiltSensor!!.register()
    }
}
