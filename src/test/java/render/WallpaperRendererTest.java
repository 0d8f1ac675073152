/*
 * Runs WallpaperRenderer against the GLES20 shadow. start creates a 100×100 surface, draw renders
 * one frame and returns the last MVP the shadow recorded, and idle moves the main-looper clock
 * that uptimeMillis follows, so each frame's elapsed time is exact. Every case begins with custom
 * settings on, animation, interaction and the accelerometer off, and rotation mode 1.
 */
package render;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.opengl.Matrix;
import android.os.Looper;
import androidx.preference.PreferenceManager;
import app.render2.TextureLoaderTest;
import glstub.ShadowGLES20;
import java.time.Duration;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import settings.WallpaperSettings;
import zone.mirage.wormholelivewallpaper.R;

// Frames on a square viewport: the torus's axis (world x) shows in the MVP's first column, so its
// roll and pitch read off it; travel turns the torus about that axis.
@RunWith(RobolectricTestRunner.class)
public class WallpaperRendererTest {
  private final Context context = RuntimeEnvironment.getApplication();

  @Before
  public void customSettings() {
    // Custom settings must be on for loadSettings to use the stored preferences that set writes.
    WallpaperSettings.INSTANCE.setCustomSettings(true);
    WallpaperSettings.INSTANCE.setAnimating(false);
    WallpaperSettings.INSTANCE.setInteracting(false);
    set(R.string.preference_accelerometer_enabled_key, false);
    set(R.string.preference_rotation_mode_key, "1");
  }

  @Test
  public void travelRunsAtTravelSpeedAndEightTimesFasterDuringLightSpeedWithTouchOn() {
    WallpaperRenderer renderer = start(context);
    float[] frame = draw(renderer);
    renderer.handleTap();
    // 1700 ms at the plain 0.001125 degrees per ms would travel 1.9125 degrees; light speed makes
    // it eight times that.
    idle(1700);
    float[] fast = draw(renderer);
    assertEquals(8 * 1.9125, travel(frame, fast), 0.01);
    // The frame after 100 more ms only resets the baseline. The following second travels the plain
    // 1.125 degrees, so light speed has ended.
    idle(100);
    frame = draw(renderer);
    idle(1000);
    assertEquals(1.125, travel(frame, draw(renderer)), 0.01);
    set(R.string.preference_touch_enabled_key, false);
    // With touch off the tap is ignored, and travel stays at 1.125 degrees per second.
    renderer.handleTap();
    frame = draw(renderer);
    idle(1000);
    assertEquals(1.125, travel(frame, draw(renderer)), 0.01);
  }

  @Test
  public void rotationModesTwoAndThreeRollOppositeWaysAndOneNot() {
    double[] roll = new double[4];
    for (int mode = 1; mode <= 3; mode++) {
      set(R.string.preference_rotation_mode_key, String.valueOf(mode));
      // A fresh renderer per mode starts the roll at 0, with its clock set at surface creation, so
      // the draw after 1000 ms sees exactly 1000 ms elapsed.
      WallpaperRenderer renderer = start(context);
      idle(1000);
      float[] m = draw(renderer);
      // The axis's screen x and y sit in m[0] and m[1]; atan2 turns them into the roll angle.
      roll[mode] = Math.toDegrees(Math.atan2(-m[0], m[1]));
    }
    assertEquals(0, roll[1], 1e-3);
    assertEquals(16.2, roll[2], 0.01);
    assertEquals(-16.2, roll[3], 0.01);
  }

  @Test
  public void tiltAngleSetsTheRollWhenTheAccelerometerIsOn() {
    WallpaperSettings.INSTANCE.setInteracting(true);
    set(R.string.preference_accelerometer_enabled_key, true);
    set(R.string.preference_rotation_mode_key, "2");
    WallpaperRenderer renderer = start(context);
    renderer.setTiltAngle(30);
    idle(1000);
    float[] m = draw(renderer);
    // The roll equals the tilt exactly, even though mode 2 alone would have rolled 16.2 degrees.
    assertEquals(30, Math.toDegrees(Math.atan2(-m[0], m[1])), 1e-3);
  }

  @Test
  public void gyroscopeDeltasTurnTheViewAndAutoAlignBringsItBack() {
    WallpaperRenderer renderer = start(context);
    renderer.applyRotationDelta(100, 0);
    // A delta of 100 shows as 5.5 degrees of pitch on the first frame.
    assertEquals(5.5, pitch(draw(renderer)), 1e-3);
    idle(100);
    // After 100 ms, 0.725 of the offset remains.
    assertEquals(5.5 * 0.725, pitch(draw(renderer)), 1e-3);
    idle(400);
    // A 400 ms frame drives the factor below zero, and the clamp leaves no offset.
    assertEquals(0, pitch(draw(renderer)), 1e-6);
  }

  @Test
  @Config(qualifiers = "w1280dp-h1920dp-mdpi")
  public void newBackgroundReloadsItsTextureAtTheLargerScreenSide() throws Exception {
    // These assets hold only background 3, with 13 levels from 4096 down to 1.
    WallpaperRenderer renderer = start(TextureLoaderTest.assets(3, 13));
    draw(renderer);
    // The starting background is not 3, so nothing from this asset set has been uploaded yet.
    assertTrue(ShadowGLES20.textureImages.isEmpty());
    PreferenceManager.getDefaultSharedPreferences(context).edit()
        .putInt(context.getString(R.string.preference_wormhole_background_index_key), 3).commit();
    WallpaperSettings.INSTANCE.loadSettings(context);
    draw(renderer);
    assertEquals(1, ShadowGLES20.deletedTextures.size());
    // The old texture is deleted once, and at a side of 1920 all 13 levels upload.
    assertEquals(13, ShadowGLES20.textureImages.size());
    assertEquals(2, ShadowGLES20.drawnIndexCounts.size());
  }

  private void set(int key, Object value) {
    String name = context.getString(key);
    // Booleans are stored as booleans and everything else as strings, as rotation mode is a list
    // value; loadSettings then picks each write up.
    if (value instanceof Boolean) {
      PreferenceManager.getDefaultSharedPreferences(context).edit()
          .putBoolean(name, (Boolean) value).commit();
    } else {
      PreferenceManager.getDefaultSharedPreferences(context).edit()
          .putString(name, (String) value).commit();
    }
    WallpaperSettings.INSTANCE.loadSettings(context);
  }

  private static WallpaperRenderer start(Context context) {
    WallpaperRenderer renderer = new WallpaperRenderer(context);
    renderer.onSurfaceCreated(null, null);
    renderer.onSurfaceChanged(null, 100, 100);
    return renderer;
  }

  private static float[] draw(WallpaperRenderer renderer) {
    renderer.onDrawFrame(null);
    List<float[]> matrices = ShadowGLES20.uniformMatrices;
    // The shadow keeps every matrix uploaded, so the last one belongs to this frame.
    return matrices.get(matrices.size() - 1);
  }

  private static void idle(long millis) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
  }

  // Degrees the torus turned about its axis between two frames of the same view.
  private static double travel(float[] before, float[] after) {
    float[] step = new float[16];
    // before⁻¹ × after cancels the shared projection, eye and view, leaving only the model's
    // change about x. Column 1 then holds its cosine at [5] and its sine at [6], negated because
    // the model turns by -travelAngle.
    Matrix.invertM(step, 0, before, 0);
    Matrix.multiplyMM(step, 0, step.clone(), 0, after, 0);
    return -Math.toDegrees(Math.atan2(step[6], step[5]));
  }

  // Degrees the axis tips out of the screen's plane.
  private static double pitch(float[] m) {
    // m[3] is the clip w of the axis direction, which the perspective sets to minus its eye-space
    // depth, so asin gives the tip out of the screen plane.
    return -Math.toDegrees(Math.asin(m[3]));
  }
}
