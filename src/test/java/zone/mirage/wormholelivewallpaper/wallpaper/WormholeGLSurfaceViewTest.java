/*
 * Exercises WormholeGLSurfaceView and the engine of GLWallpaperService under Robolectric, with
 * shadow sensors and the GL stub. Each check waits for the view's renderer on the GL thread, then
 * compares it with a WallpaperRenderer driven directly. Both draw one frame, and the last MVP
 * matrix handed to glUniformMatrix4fv is compared. setUp declares GLES 2 support, registers a
 * gyroscope and an accelerometer, and reloads WallpaperSettings with custom settings on and
 * animation and interaction off.
 */
package zone.mirage.wormholelivewallpaper.wallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import androidx.preference.PreferenceManager;
import glstub.ShadowGLES20;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSystemClock;
import render.WallpaperRenderer;
import settings.WallpaperSettings;
import zone.mirage.wormholelivewallpaper.R;

@RunWith(RobolectricTestRunner.class)
public class WormholeGLSurfaceViewTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Sensor gyro = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
    private final Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
    private ShadowSensorManager sensors;

    @Before
    public void setUp() {
        ConfigurationInfo gles2 = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in its high 16 bits, so 0x20000 means GLES 2.0.
        gles2.reqGlEsVersion = 0x20000;
        shadowOf(app.getSystemService(ActivityManager.class)).setDeviceConfigurationInfo(gles2);
        sensors = shadowOf(app.getSystemService(android.hardware.SensorManager.class));
        sensors.addSensor(gyro);
        sensors.addSensor(accel);
        WallpaperSettings settings = WallpaperSettings.INSTANCE;
        settings.setCustomSettings(true); // licensed behaviour throughout
        settings.setAnimating(false);
        settings.setInteracting(false);
        settings.loadSettings(app);
    }

    @Test
    public void sensorsReachTheRendererAsRotationAndSmoothedTilt() throws Exception {
        WormholeGLSurfaceView view = new WormholeGLSurfaceView(app, null);
        view.onResume();
        // Two readings 0.1 s apart, at 1 and 2 rad/s about x and y. The first only sets the start
        // time, so the turn comes to 0.1 and 0.2 rad.
        send(gyro, 1_000_000_000L, 1, 2, 0);
        send(gyro, 1_100_000_000L, 1, 2, 0);
        send(accel, 0, 0, 9.81f, 0);
        send(accel, 0, 9.81f, 0, 0);
        WallpaperRenderer expected = new WallpaperRenderer(app);
        // 0.1 s at 1 and 2 rad/s; unsmoothed, the last reading would tilt by 90 degrees.
        expected.applyRotationDelta(5.729578f, 11.459156f);
        expected.setTiltAngle(45.100445f);
        assertArrayEquals(mvp(expected), mvp(renderer(view)), 1e-4f);
    }

    @Test
    public void singleTapType1AndDoubleTapType2StartLightSpeed() throws Exception {
        // Gesture type 1 must start light speed on one tap and type 2 on two taps; the other tap
        // count must leave it off.
        for (int type = 1; type <= 2; type++) {
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(app.getString(R.string.preference_touch_gesture_type_key), "" + type).commit();
            for (int taps = 1; taps <= 2; taps++) {
                WormholeGLSurfaceView view = new WormholeGLSurfaceView(app, null);
                tap(view::handleTouchEvent, taps);
                // Idling for the double-tap timeout lets any pending tap decision run before the
                // renderer is checked.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout()));
                assertEquals(type == taps, atLightSpeed(view));
            }
        }
    }

    @Test
    public void engineRunsTheViewWhileVisibleUntilDestroyed() throws Exception {
        // Gyroscope off, so only the accelerometer gets the listener below.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preference_gyroscope_enabled_key), false).commit();
        WallpaperService.Engine engine = Robolectric.setupService(GLWallpaperService.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        SensorEventListener tilt = sensors.getListeners().get(0);
        assertTrue(sensors.hasListener(tilt, accel));
        assertFalse(sensors.hasListener(tilt, gyro));
        // Two taps sent to the engine reach its view and start light speed.
        tap(engine::onTouchEvent, 2);
        WormholeGLSurfaceView view = (WormholeGLSurfaceView) field(engine, GLWallpaperService.GLEngine.class, "glSurfaceView");
        assertTrue(atLightSpeed(view));
        engine.onVisibilityChanged(false);
        assertTrue(sensors.getListeners().isEmpty());
        // Shown again before destroy, so onDestroy has a running view to stop.
        engine.onVisibilityChanged(true);
        engine.onDestroy();
        shadowOf(getMainLooper()).idle();
        assertTrue(WallpaperSettings.INSTANCE.isCustomSettings());
        // mGLThread is the private render thread of GLSurfaceView; it must have ended.
        assertFalse(((Thread) field(view, GLSurfaceView.class, "mGLThread")).isAlive());
    }

    @Test
    public void setWallpaperOpensTheChooserOnThisService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tv_button_set_wallpaper).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(activity, GLWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    /**
     * Delivers one event from the given sensor to every listener registered for it; timestamps are
     * in nanoseconds, as in SensorEvent.
     */
    private void send(Sensor sensor, long timestamp, float... values) {
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensor).setTimestamp(timestamp).setValues(values).build(), sensor);
    }

    /**
     * Each tap is a down then an up: i % 2 gives action 0 then 1, which are ACTION_DOWN and
     * ACTION_UP, all at (5, 5) and time 0.
     */
    private static void tap(Consumer<MotionEvent> target, int taps) {
        for (int i = 0; i < 2 * taps; i++) {
            target.accept(MotionEvent.obtain(0, 0, i % 2, 5, 5, 0));
        }
    }

    // Draws a frame 100 ms after the surface is made; returns the MVP handed to the GL.
    private static float[] mvp(WallpaperRenderer renderer) {
        // Both renderers get the same surface and the same 100 ms of clock, so their matrices
        // differ only by their own state.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 1080, 1920);
        ShadowSystemClock.advanceBy(Duration.ofMillis(100));
        renderer.onDrawFrame(null);
        return ShadowGLES20.uniformMatrices.get(ShadowGLES20.uniformMatrices.size() - 1);
    }

    // Whether the view's renderer draws as one just tapped.
    private boolean atLightSpeed(WormholeGLSurfaceView view) throws Exception {
        WallpaperRenderer tapped = new WallpaperRenderer(app);
        tapped.handleTap();
        // Exact equality, not a tolerance: both frames are drawn the same way, so any difference
        // means a different state.
        return Arrays.equals(mvp(tapped), mvp(renderer(view)));
    }

    /**
     * Reads a private field declared on type, which may be a superclass of the owner's class, as
     * for mGLThread in GLSurfaceView.
     */
    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    // The view's renderer, once the work queued so far has run on the GL thread.
    private static WallpaperRenderer renderer(WormholeGLSurfaceView view) throws Exception {
        // queueEvent runs its Runnable on the GL thread after earlier events. Once the latch
        // opens, the renderer has applied all input queued before it; the 5 s limit fails the test
        // instead of hanging.
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return (WallpaperRenderer) field(view, WormholeGLSurfaceView.class, "renderer");
    }
}
