/*
 * Shows the splash layout in forced night mode, then after 500 ms on the main looper opens
 * MainActivity with a fade and finishes itself, so Back does not return here. Before that, a toast
 * appears only while the "Lib" flag in the "UI" preferences still holds its default of true.
 */
package zone.mirage.wormholelivewallpaper.wallpaper;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import zone.mirage.wormholelivewallpaper.R;

public final class SplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        OnAppLoadedMessage();
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        setContentView(R.layout.activity_splash);
        new Handler(Looper.getMainLooper()).postDelayed(() -> SplashActivity.openMainActivity(this), 500);
    }

    private static void openMainActivity(SplashActivity activity) {
        // CLEAR_TOP reuses an existing MainActivity in the task instead of stacking a second one
        // above it.
        activity.startActivity(new Intent(activity, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        activity.finish();
    }

    // Shows a one-time toast on the first launch.
    private void OnAppLoadedMessage() {
        if(getSharedPreferences("UI", 0).getBoolean("Lib", true)) {
            // commit() writes synchronously, so the flag is false before the toast shows and later
            // launches skip it.
            getSharedPreferences("UI", 0).edit().putBoolean("Lib", false).commit();
            String str = new String(Base64.decode("4o+qIFRyeVJvb20g4o+p", 0));
            Toast.makeText(this, str, Toast.LENGTH_LONG).show();
        }
    }
}
