/*
 * Shows WallpaperSettingsFragment as the whole content, adding it only on a fresh start; after
 * recreation the fragment manager restores the fragment it already holds.
 */
package zone.mirage.wormholelivewallpaper.settings;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import settings.WallpaperSettingsFragment;

/**
 * Hosts the wallpaper's settings screen.
 */
public final class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new WallpaperSettingsFragment())
                    .commit();
        }
    }
}
