/*
 * Renders one torus each frame from a fixed camera, building the MVP as projection × eye × view ×
 * model. onSurfaceCreated must run before the first frame, since it makes the program, mesh,
 * texture and view matrix; onSurfaceChanged sets the projection. Each frame advances travel and
 * roll by the milliseconds since the last frame, decays the gyroscope offsets, and reloads the
 * texture when the background index changes. The public setters only write fields that the next
 * frame reads.
 */
package render;

import android.content.Context;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.SystemClock;
import android.util.DisplayMetrics;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import app.render2.TextureLoader;
import settings.WallpaperSettings;
import wormhole.geometry.TorusMesh;
import wormhole.shader.WormholeProgram;

/**
 * Draws the wormhole: a torus seen from inside its tube, turning about its axis so that the view
 * travels along the tube. The view rolls by the tilt angle or the rotation mode, and gyroscope
 * deltas turn it until auto-align brings it back. Settings are read from WallpaperSettings on
 * every frame; speeds are in degrees per millisecond.
 */
public final class WallpaperRenderer implements GLSurfaceView.Renderer {
    /**
     * The distance from the torus's axis to the tube's centre circle, which is also the eye's
     * height, placing the eye inside the tube.
     */
    private static final float MAJOR_RADIUS = 10f;
    private static final float MINOR_RADIUS = 1f;
    // Travel speed is multiplied by this during light speed.
    private static final float LIGHT_SPEED_FACTOR = 8f;

    private final Context context;
    private final float[] projectionMatrix = new float[16];
    private final float[] viewMatrix = new float[16];
    private final float[] modelMatrix = new float[16];
    private final float[] eyeMatrix = new float[16];
    /**
     * Scratch space for eye × (view × model), because multiplyMM's result must not overlap its
     * inputs.
     */
    private final float[] tempMatrix = new float[16];
    private final float[] mvpMatrix = new float[16];
    private WormholeProgram program;
    private TorusMesh torus;
    private int texture;
    /**
     * The background the current texture was made for, compared against the setting on every
     * frame.
     */
    private int loadedBackgroundIndex;
    private long lastFrameTime;
    /**
     * The uptime in milliseconds before which travel is multiplied. It starts at 0, so light speed
     * is off until a tap.
     */
    private long lightSpeedEndTime;
    private float travelAngle;
    private float rollAngle;
    private float tiltAngle;
    /**
     * Gyroscope offsets in degrees, which shrink towards zero each frame.
     */
    private float offsetX;
    private float offsetY;

    public WallpaperRenderer(Context context) {
        this.context = context;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        program = new WormholeProgram(context);
        torus = new TorusMesh(MAJOR_RADIUS, MINOR_RADIUS, 64, 32);
        loadTexture();
        // The eye sits on the tube's centre circle, looking along it, with the torus's axis up.
        Matrix.setLookAtM(viewMatrix, 0, 0f, MAJOR_RADIUS, 0f, 0f, MAJOR_RADIUS, 1f, 1f, 0f, 0f);
        // Set here so that the first frame's elapsed time is short, not the whole uptime.
        lastFrameTime = SystemClock.uptimeMillis();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // The near plane at 0.1 lies well inside the tube radius of 1, so the walls around the eye
        // are not cut off.
        Matrix.perspectiveM(projectionMatrix, 0, 60f, (float) width / height, 0.1f, 100f);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        WallpaperSettings settings = WallpaperSettings.INSTANCE;
        if (settings.getBackgroundIndex() != loadedBackgroundIndex) {
            // The old texture is deleted before its replacement is made, so one texture is held at
            // a time.
            GLES20.glDeleteTextures(1, new int[] {texture}, 0);
            loadTexture();
        }
        long now = SystemClock.uptimeMillis();
        // All speeds are per millisecond. At 0.001125 degrees per ms, a 16 ms frame travels 0.018
        // degrees.
        long elapsed = now - lastFrameTime;
        lastFrameTime = now;

        // The factor is chosen by this frame's time alone, so a frame just before the end
        // multiplies its whole interval by 8.
        float travelSpeed = settings.getTravelSpeed() * (now < lightSpeedEndTime ? LIGHT_SPEED_FACTOR : 1f);
        // The % keeps the angle's magnitude under 360 while staying continuous.
        travelAngle = (travelAngle + travelSpeed * elapsed) % 360f;
        // As TiltSensor, the tilt counts only where the device has an accelerometer.
        if (settings.isInteracting() && settings.isAccelerometerEnabled()) {
            rollAngle = tiltAngle;
        } else if (settings.getRotationMode() == 2) {
            rollAngle = (rollAngle + settings.getRotationSpeed() * elapsed) % 360f;
        } else if (settings.getRotationMode() == 3) {
            rollAngle = (rollAngle - settings.getRotationSpeed() * elapsed) % 360f;
        }
        // A linear decay clamped at zero. At 0.00275 per ms, a 100 ms frame keeps 0.725 of the
        // offset, and a 400 ms frame gives 1 - 1.1 clamped to 0, so the offset snaps to exactly
        // zero.
        float align = Math.max(0f, 1f - settings.getAutoAlignSpeed() * elapsed);
        offsetX *= align;
        offsetY *= align;

        // Turning the torus backwards about its axis brings the tube ahead towards the eye.
        Matrix.setRotateM(modelMatrix, 0, -travelAngle, 1f, 0f, 0f);
        // rotateM multiplies on the right, so view-space points are rolled first, then turned by
        // offsetY, then by offsetX.
        Matrix.setRotateM(eyeMatrix, 0, offsetX, 1f, 0f, 0f);
        Matrix.rotateM(eyeMatrix, 0, offsetY, 0f, 1f, 0f);
        Matrix.rotateM(eyeMatrix, 0, rollAngle, 0f, 0f, 1f);
        // mvpMatrix briefly holds view × model. The model turns in world space, while the eye
        // rotations act after the look-at, in camera space.
        Matrix.multiplyMM(mvpMatrix, 0, viewMatrix, 0, modelMatrix, 0);
        Matrix.multiplyMM(tempMatrix, 0, eyeMatrix, 0, mvpMatrix, 0);
        Matrix.multiplyMM(mvpMatrix, 0, projectionMatrix, 0, tempMatrix, 0);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        program.useProgram();
        program.setUniforms(mvpMatrix, texture);
        torus.bindData(program);
        torus.draw();
    }

    // Gyroscope rotation in degrees, scaled by its sensitivity.
    public void applyRotationDelta(float dx, float dy) {
        // The sensitivity is read at each call, so a setting change affects only later deltas.
        offsetX += dx * WallpaperSettings.INSTANCE.getGyroscopeSensitivity();
        offsetY += dy * WallpaperSettings.INSTANCE.getGyroscopeSensitivity();
    }

    /**
     * Read only while interacting with the accelerometer on.
     */
    public void setTiltAngle(float degrees) {
        tiltAngle = degrees;
    }

    // Starts light speed for its duration, when touch is on.
    public void handleTap() {
        if (WallpaperSettings.INSTANCE.isTouchEnabled()) {
            // A new tap restarts the window from now rather than extending the remaining time.
            lightSpeedEndTime = SystemClock.uptimeMillis() + WallpaperSettings.INSTANCE.getLightSpeedDuration();
        }
    }

    private void loadTexture() {
        // Recorded first so that onDrawFrame compares against the index this texture was made for.
        loadedBackgroundIndex = WallpaperSettings.INSTANCE.getBackgroundIndex();
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Passing the larger screen side asks for the same size in portrait and landscape.
        texture = TextureLoader.INSTANCE.createTexture(context, loadedBackgroundIndex,
                Math.max(metrics.widthPixels, metrics.heightPixels));
    }
}
