/*
 * Walks the app's chain of screens in one Robolectric run. It reports a GL ES 2.0 device, builds
 * the launcher activity from the manifest's launch intent, and lets the main looper run for a
 * second. It then draws the decor view to a PNG and follows the next activity that screen started.
 * The loop ends when a screen starts nothing or starts a class already visited. Native graphics
 * mode and the fixed 360×640 dp xxhdpi qualifiers make the drawn pixels real and the sizes
 * repeatable.
 */
package zone.mirage.wormholelivewallpaper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

/**
 * Starts the app under Robolectric as a launcher does: the manifest's launcher activity, then each
 * activity it starts, saving a PNG of every screen under target/screens. Run it with
 * `mvn test -Dtest=StartApp`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class StartApp {

    @Test
    public void start() throws IOException, ClassNotFoundException {
        Context context = RuntimeEnvironment.getApplication();
        // The device (not the app) reports OpenGL ES 2.0, as phones do.
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion packs the major version in the upper 16 bits and the minor in the lower,
        // so 0x20000 reads as 2.0.
        gl.reqGlEsVersion = 0x20000;
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);

        // The splash can start the main screen more than once (day-night mode recreates it), so each
        // screen is followed once.
        Set<String> reached = new HashSet<>();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // add returns false for a class seen before, which ends the loop just as a null intent
        // does.
        while (intent != null && reached.add(intent.getComponent().getClassName())) {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, resume and visible, so the window is laid out before it is
            // drawn.
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // One second of looper time lets delayed posts run before the capture.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            save(activity.getWindow().getDecorView(), screen.getSimpleName());
            System.out.println("Reached " + screen.getName());
            // Returns the oldest start this activity made, or null when it started none.
            intent = shadowOf(activity).getNextStartedActivity();
        }
    }

    private static void save(View view, String name) throws IOException {
        // Uses the laid-out size; a view with zero width or height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // The path is relative to the working directory, and its folder is created on the first
        // run.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file);
    }
}
