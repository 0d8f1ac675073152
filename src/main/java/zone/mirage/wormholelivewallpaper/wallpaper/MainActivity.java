/*
 * Hosts the wallpaper preview: a wormhole GL view fills the screen while a row of buttons offers
 * setting the live wallpaper, an info dialog, a background picker, settings and sharing. The
 * uiHidden flag, flipped only by the menu button, gates the other row buttons; while it is true
 * their handlers do nothing, and the system bars and the row are hidden. The chosen background is
 * kept in step in three places: selectedBackgroundIndex, the selected flag on the matching
 * thumbnail, and a 1-based default preference. Lifecycle and touch callbacks are passed to the GL
 * view so its rendering follows the activity.
 */
package zone.mirage.wormholelivewallpaper.wallpaper;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

import settings.Thumbnail;
import settings.ThumbnailAdapter;
import settings.WallpaperSettings;

import zone.mirage.wormholelivewallpaper.R;
import zone.mirage.wormholelivewallpaper.settings.SettingsActivity;

public final class MainActivity extends AppCompatActivity {
    private ImageButton ibButtonMenu;
    /**
     * True while fullscreen mode is on. It is written only in onMenuClick and checked by each
     * row-button handler before it acts.
     */
    private boolean uiHidden;
    /**
     * Comes from WallpaperSettings.INSTANCE and is handed to each ThumbnailAdapter the picker
     * builds. onCreate and the picker's click handler keep the entry at selectedBackgroundIndex
     * marked selected.
     */
    private ArrayList<Thumbnail> thumbnailsList;
    /**
     * A 0-based position into thumbnailsList, stored 1-based in preferences, so index 2 is saved
     * as 3.
     */
    private int selectedBackgroundIndex;
    private WormholeGLSurfaceView glSurfaceViewWormhole;
    private LinearLayout llButtonContainer;
    private TextView tvButtonSetWallpaper;
    private ImageButton ibButtonInfo;
    private ImageButton ibButtonBackground;
    private ImageButton ibButtonSettings;
    private ImageButton ibButtonShare;

    static {
        new Companion();
    }

    /**
     * Has no members; the static initializer above creates one instance and discards it.
     */
    public static final class Companion {
        private Companion() {
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Forces the night theme before the layout is inflated, so the views are built with night
        // resources.
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
        setContentView(R.layout.activity_main);
        this.glSurfaceViewWormhole = (WormholeGLSurfaceView) findViewById(R.id.gl_surface_view_wormhole);
        this.llButtonContainer = (LinearLayout) findViewById(R.id.ll_button_container);
        this.tvButtonSetWallpaper = (TextView) findViewById(R.id.tv_button_set_wallpaper);
        this.ibButtonInfo = (ImageButton) findViewById(R.id.ib_button_info);
        this.ibButtonBackground = (ImageButton) findViewById(R.id.ib_button_background);
        this.ibButtonSettings = (ImageButton) findViewById(R.id.ib_button_settings);
        this.ibButtonShare = (ImageButton) findViewById(R.id.ib_button_share);
        this.ibButtonMenu = (ImageButton) findViewById(R.id.ib_button_menu);
        // Must be assigned before the loaded index is used to mark an entry below.
        this.thumbnailsList = WallpaperSettings.INSTANCE.getThumbnails();
        this.selectedBackgroundIndex = loadBackgroundIndex();
        // The stored preference must lie in 1..size of the list, or get throws
        // IndexOutOfBoundsException. With nothing stored the default of 1 marks entry 0.
        this.thumbnailsList.get(this.selectedBackgroundIndex).setSelected(true);
        // Each listener calls a static helper that takes the activity explicitly.
        this.tvButtonSetWallpaper.setOnClickListener(view -> {
            MainActivity.onSetWallpaperClick(this, view);
        });
        this.ibButtonInfo.setOnClickListener(view -> {
            MainActivity.onInfoClick(this, view);
        });
        this.ibButtonBackground.setOnClickListener(view -> {
            MainActivity.onBackgroundClick(this, view);
        });
        this.ibButtonSettings.setOnClickListener(view -> {
            MainActivity.onSettingsClick(this, view);
        });
        this.ibButtonShare.setOnClickListener(view -> {
            MainActivity.onShareClick(this, view);
        });
        this.ibButtonMenu.setOnClickListener(view -> {
            MainActivity.onMenuClick(this, view);
        });
    }

    /**
     * The hidden row only fades to alpha 0, and an invisible view can still take clicks, so the
     * uiHidden check keeps the hidden buttons from acting.
     */
    private static void onInfoClick(MainActivity activity, View view) {
        if (!activity.uiHidden) {
            activity.onCreateDialogInfo();
        }
    }

    private static void onBackgroundClick(MainActivity activity, View view) {
        if (!activity.uiHidden) {
            activity.onCreateDialogBackground();
        }
    }

    private static void onSettingsClick(MainActivity activity, View view) {
        if (!activity.uiHidden) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
        }
    }

    private static void onShareClick(MainActivity activity, View view) {
        if (!activity.uiHidden) {
            Intent share = new Intent();
            share.setAction(Intent.ACTION_SEND);
            // The text is share_text, then the store URI with this package name appended, so the
            // link points to this app's own listing.
            share.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_text) + activity.getString(R.string.play_store_uri) + activity.getPackageName());
            share.setType("text/plain");
            activity.startActivity(Intent.createChooser(share, null));
        }
    }

    /**
     * Toggles fullscreen mode. When leaving it, the bars and row come back, the icon becomes play
     * and the button returns to full opacity at once. When entering it, the menu icon is shown and
     * the button dims to 0.6 after a 1000 ms delay, so it stays fully visible for a moment.
     */
    private static void onMenuClick(MainActivity activity, View view) {
        if (activity.uiHidden) {
            activity.showSystemUI();
            activity.showView(activity.llButtonContainer);
            ImageButton imageButton = activity.ibButtonMenu;
            imageButton.setImageResource(R.drawable.ic_icon_play_30dp);
            imageButton.animate().alpha(1.0f).setDuration(300).setStartDelay(0).start();
            activity.uiHidden = false;
            // Without this return the method would fall through and hide the UI again right away.
            return;
        }
        activity.hideSystemUI();
        activity.hideView(activity.llButtonContainer);
        ImageButton imageButton2 = activity.ibButtonMenu;
        imageButton2.setImageResource(R.drawable.ic_icon_menu_30dp);
        imageButton2.animate().alpha(0.6f).setDuration(300).setStartDelay(1000).start();
        activity.uiHidden = true;
    }

    private static void onSetWallpaperClick(MainActivity activity, View view) {
        if (!activity.uiHidden) {
            // Opens the system live-wallpaper preview for GLWallpaperService directly instead of
            // the general wallpaper list.
            Intent wallpaperIntent = new Intent("android.service.wallpaper.CHANGE_LIVE_WALLPAPER");
            wallpaperIntent.putExtra("android.service.wallpaper.extra.LIVE_WALLPAPER_COMPONENT", new ComponentName(activity, GLWallpaperService.class));
            // NO_HISTORY keeps the preview screen off the back stack once the user leaves it;
            // setFlags replaces any other flags.
            wallpaperIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            activity.startActivity(wallpaperIntent);
        }
    }

    /**
     * Builds a new dialog on each call. Each link inside opens its URL from a string resource with
     * an ACTION_VIEW intent.
     */
    private void onCreateDialogInfo() {
        Dialog infoDialog = new Dialog(this);
        infoDialog.setContentView(R.layout.dialog_info);
        TextView rateItButton = (TextView) infoDialog.findViewById(R.id.tv_button_rate_it);
        ImageView websiteLink = (ImageView) infoDialog.findViewById(R.id.iv_miragezone_link);
        ImageView playStoreLink = (ImageView) infoDialog.findViewById(R.id.iv_playstore_link);
        ImageView facebookLink = (ImageView) infoDialog.findViewById(R.id.iv_facebook_link);
        ImageView instagramLink = (ImageView) infoDialog.findViewById(R.id.iv_instagram_link);
        ImageView youtubeLink = (ImageView) infoDialog.findViewById(R.id.iv_youtube_link);
        TextView privacyPolicyLink = (TextView) infoDialog.findViewById(R.id.tv_privacy_policy_link);
        rateItButton.setOnClickListener(view -> MainActivity.onRateItClick(this, view));
        websiteLink.setOnClickListener(view -> MainActivity.onWebsiteLinkClick(this, view));
        playStoreLink.setOnClickListener(view -> MainActivity.onPlayStoreLinkClick(this, view));
        facebookLink.setOnClickListener(view -> MainActivity.onFacebookLinkClick(this, view));
        instagramLink.setOnClickListener(view -> MainActivity.onInstagramLinkClick(this, view));
        youtubeLink.setOnClickListener(view -> MainActivity.onYoutubeLinkClick(this, view));
        privacyPolicyLink.setOnClickListener(view -> MainActivity.onPrivacyPolicyLinkClick(this, view));
        infoDialog.show();
    }

    // Opens the store app, falling back to the web store page when no store app is installed.
    private static void onRateItClick(MainActivity activity, View view) {
        try {
            activity.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse(activity.getString(R.string.market_uri) + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            // Reached only when no activity resolves the market URI; the same package-name suffix
            // is added to the web store URI.
            activity.startActivity(new Intent("android.intent.action.VIEW",
                    Uri.parse(activity.getString(R.string.play_store_uri) + activity.getPackageName())));
        }
    }

    /**
     * The BROWSABLE category limits resolution to activities that accept links from a browser. The
     * social and privacy handlers below follow the same pattern.
     */
    private static void onWebsiteLinkClick(MainActivity activity, View view) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setData(Uri.parse(activity.getString(R.string.miragezone_url)));
        activity.startActivity(intent);
    }

    private static void onPlayStoreLinkClick(MainActivity activity, View view) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setData(Uri.parse(activity.getString(R.string.playstore_dev_url)));
        activity.startActivity(intent);
    }

    private static void onFacebookLinkClick(MainActivity activity, View view) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setData(Uri.parse(activity.getString(R.string.facebook_url)));
        activity.startActivity(intent);
    }

    private static void onInstagramLinkClick(MainActivity activity, View view) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setData(Uri.parse(activity.getString(R.string.instagram_url)));
        activity.startActivity(intent);
    }

    private static void onYoutubeLinkClick(MainActivity activity, View view) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setData(Uri.parse(activity.getString(R.string.youtube_url)));
        activity.startActivity(intent);
    }

    private static void onPrivacyPolicyLinkClick(MainActivity activity, View view) {
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        intent.addCategory("android.intent.category.BROWSABLE");
        intent.setData(Uri.parse(activity.getString(R.string.privacy_policy_url)));
        activity.startActivity(intent);
    }

    /**
     * Shows all thumbnails in a 3-column grid; tapping one makes it the background and closes the
     * dialog.
     */
    private void onCreateDialogBackground() {
        Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.dialog_background);
        RecyclerView recyclerView = (RecyclerView) dialog.findViewById(R.id.rv_thumbnails);
        ThumbnailAdapter thumbnailAdapter = new ThumbnailAdapter(this, this.thumbnailsList);
        thumbnailAdapter.setOnClickListener(new ThumbnailAdapter.OnThumbnailClickListener() {
            @Override
            public void onThumbnailClick(int position, Thumbnail model) {
                // The old flag is cleared before the new one is set. When the tapped position
                // equals the current index, it therefore ends up selected rather than cleared.
                MainActivity.this.thumbnailsList.get(MainActivity.this.selectedBackgroundIndex).setSelected(false);
                MainActivity.this.thumbnailsList.get(position).setSelected(true);
                MainActivity.this.selectedBackgroundIndex = position;
                // The preference is saved before the GL view restarts. apply() updates the
                // in-memory preferences at once, so a read during the restart sees the new index.
                MainActivity.this.saveBackgroundIndex(MainActivity.this.selectedBackgroundIndex);
                MainActivity.this.glSurfaceViewWormhole.restart();
                dialog.dismiss();
            }
        });
        recyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // Tells the RecyclerView that adapter changes never change its own size, so it can skip
        // re-measuring on item updates.
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(thumbnailAdapter);
        dialog.show();
    }

    // The preference stores the background index 1-based.
    private int loadBackgroundIndex() {
        // A missing key returns the default 1, which maps to index 0.
        return PreferenceManager.getDefaultSharedPreferences(this).getInt(getString(R.string.preference_wormhole_background_index_key), 1) - 1;
    }

    private void saveBackgroundIndex(int index) {
        // apply() writes to disk asynchronously and does not report failure.
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putInt(getString(R.string.preference_wormhole_background_index_key), index + 1);
        editor.apply();
    }

    /**
     * From API 30 on, the insets controller hides both bar types. Swiping shows them briefly and
     * they hide again.
     */
    private void hideSystemUI() {
        if (Build.VERSION.SDK_INT >= 30) {
            Window window = getWindow();
            WindowInsetsController insetsController = window.getInsetsController();
            if (insetsController != null) {
                insetsController.hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            }
            // The controller is fetched and null-checked again for the behavior call.
            WindowInsetsController behaviorController = window.getInsetsController();
            if (behaviorController != null) {
                behaviorController.setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
            }
        } else {
            // Immersive sticky fullscreen with hidden navigation bar.
            getWindow().getDecorView().setSystemUiVisibility(5894);
        }
    }

    /**
     * The legacy path clears FLAG_FULLSCREEN and resets the visibility flags to 0, undoing the
     * value set in hideSystemUI.
     */
    private void showSystemUI() {
        if (Build.VERSION.SDK_INT >= 30) {
            WindowInsetsController insetsController = getWindow().getInsetsController();
            if (insetsController != null) {
                insetsController.show(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
            }
        } else {
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            window.getDecorView().setSystemUiVisibility(0);
        }
    }

    @Override
    protected void onPause() {
        // The GL view is paused before the activity itself pauses.
        this.glSurfaceViewWormhole.onPause();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Only onDestroy calls stopMonitor; pausing leaves the monitor running.
        this.glSurfaceViewWormhole.stopMonitor();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        this.glSurfaceViewWormhole.onResume();
        super.onResume();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only touches that no child view consumed reach this method. The GL view sees every such
        // event, but the return value still comes from super.
        this.glSurfaceViewWormhole.handleTouchEvent(event);
        return super.onTouchEvent(event);
    }

    private void hideView(View view) {
        // Slides the view down 50 px while fading it out; showView returns it to its resting
        // position and full opacity.
        view.animate().translationY(50.0f).alpha(0.0f).setDuration(300).start();
    }

    private void showView(View view) {
        view.animate().translationY(0.0f).alpha(1.0f).setDuration(300).start();
    }
}
