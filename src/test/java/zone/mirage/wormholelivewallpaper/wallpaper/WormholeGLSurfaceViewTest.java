package zone.mirage.wormholelivewallpaper.wallpaper;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import androidx.preference.PreferenceManager;
import java.lang.reflect.Field;
import java.time.Duration;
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
        gles2.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gles2);
        sensors = shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE));
        sensors.addSensor(gyro);
        sensors.addSensor(accel);
        // Licensed behaviour: the tests turn custom settings on themselves.
        WallpaperSettings.INSTANCE.setCustomSettings(true);
        WallpaperSettings.INSTANCE.setAnimating(false);
        WallpaperSettings.INSTANCE.setInteracting(false);
        WallpaperSettings.INSTANCE.loadSettings(app);
    }

    @Test
    public void theEngineRunsTheViewWhileVisibleUntilDestroyed() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preference_gyroscope_enabled_key), false).commit();
        WallpaperService.Engine engine = Robolectric.setupService(GLWallpaperService.class).onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        SensorEventListener tilt = sensors.getListeners().get(0);
        assertTrue(sensors.hasListener(tilt, accel));
        assertFalse(sensors.hasListener(tilt, gyro));
        doubleTap(engine::onTouchEvent);
        WormholeGLSurfaceView view = (WormholeGLSurfaceView) field(engine, GLWallpaperService.GLEngine.class, "glSurfaceView");
        renderer(view);
        engine.onVisibilityChanged(false);
        assertTrue(sensors.getListeners().isEmpty());
        engine.onVisibilityChanged(true);
        engine.onDestroy();
        shadowOf(getMainLooper()).idle();
        assertTrue(WallpaperSettings.INSTANCE.isCustomSettings());
        assertFalse(((Thread) field(view, GLSurfaceView.class, "mGLThread")).isAlive());
    }

    @Test
    public void setWallpaperOpensTheLiveWallpaperChooserOnThisService() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.tv_button_set_wallpaper).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, intent.getAction());
        assertEquals(new ComponentName(activity, GLWallpaperService.class),
                intent.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    private static void doubleTap(Consumer<MotionEvent> target) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[] {0, 1, 0, 1}) {
            target.accept(MotionEvent.obtain(now, now, action, 5, 5, 0));
        }
    }

    private static Object field(Object owner, Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    // Returns the view's renderer once the work queued so far has run on the GL thread.
    private static WallpaperRenderer renderer(WormholeGLSurfaceView view) throws Exception {
        CountDownLatch done = new CountDownLatch(1);
        view.queueEvent(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return (WallpaperRenderer) field(view, WormholeGLSurfaceView.class, "renderer");
    }
}
