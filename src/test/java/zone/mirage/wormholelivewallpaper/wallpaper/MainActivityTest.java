/*
 * Drives MainActivity under Robolectric by clicking its views, then reads the intent each click
 * starts, the latest dialog and the saved preference. setUp turns custom settings off and reloads
 * WallpaperSettings.INSTANCE before building a fresh activity, because a test may change that
 * shared singleton. The tests cover the info dialog's links and rate button, sharing, the
 * background picker and its saved choice, and the menu button. That button hides the button bar
 * and makes the other buttons do nothing until the bar is shown again.
 */
package zone.mirage.wormholelivewallpaper.wallpaper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import settings.WallpaperSettings;
import zone.mirage.wormholelivewallpaper.R;
import zone.mirage.wormholelivewallpaper.settings.SettingsActivity;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The web store address, expected both in the share text and as the rate-it fallback.
     */
    private static final String STORE = "https://play.google.com/store/apps/details?id=zone.mirage.wormholelivewallpaper";
    private MainActivity activity;

    @Before
    public void setUp() {
        WallpaperSettings.INSTANCE.setCustomSettings(false);
        WallpaperSettings.INSTANCE.loadSettings(RuntimeEnvironment.getApplication());
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * Returns the next activity the click started, or null if it started none, which the
     * hidden-menu test relies on.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void infoLinksOpenTheirAddressesAndRateItFallsBackToTheWebStore() {
        click(R.id.ib_button_info);
        Dialog info = ShadowDialog.getLatestDialog();
        int[] links = {R.id.iv_miragezone_link, R.id.iv_playstore_link, R.id.iv_facebook_link,
                R.id.iv_instagram_link, R.id.iv_youtube_link, R.id.tv_privacy_policy_link};
        // Expected address suffix for each link, in the same order as links; the first link opens
        // the bare address.
        String[] paths = {"", "developer", "facebook", "instagram", "youtube", "privacy-policy"};
        for (int i = 0; i < links.length; i++) {
            info.findViewById(links[i]).performClick();
            Intent link = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, link.getAction());
            assertTrue(link.hasCategory(Intent.CATEGORY_BROWSABLE));
            assertEquals("https://example.com/" + paths[i], link.getDataString());
        }
        info.findViewById(R.id.tv_button_rate_it).performClick();
        assertEquals("market://details?id=zone.mirage.wormholelivewallpaper",
                shadowOf(activity).getNextStartedActivity().getDataString());

        // From here startActivity fails unless an activity resolves the intent. Only a browser for
        // the web address is registered, so the market link has no handler and the button must
        // fall back to STORE.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(STORE)), browser);
        info.findViewById(R.id.tv_button_rate_it).performClick();
        assertEquals(STORE, shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void shareOpensAChooserWithTheStoreAddress() {
        Intent chooser = click(R.id.ib_button_share);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("Fly through a wormhole on your home screen: " + STORE, share.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Opens the background picker and checks its three-column grid of nine thumbnails. Only the
     * marked position shows the selected icon and a white background; the rest are black.
     */
    private Dialog pickerShowingMarkOn(int marked) {
        click(R.id.ib_button_background);
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView grid = dialog.findViewById(R.id.rv_thumbnails);
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(9, grid.getChildCount());
        for (int i = 0; i < 9; i++) {
            View item = grid.findViewHolderForAdapterPosition(i).itemView;
            assertEquals(i == marked ? View.VISIBLE : View.INVISIBLE,
                    item.findViewById(R.id.iv_item_thumbnail_icon_selected).getVisibility());
            assertEquals(i == marked ? 0xFFFFFFFF : 0xFF000000, ((ColorDrawable) item.getBackground()).getColor());
        }
        return dialog;
    }

    @Test
    public void backgroundPickerMarksMovesAndSavesTheChoice() {
        // Saved index 3 shows as marked at position 2, and a click on position 5 saves 6, so
        // stored indices run one above adapter positions.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putInt("wormhole_background_index", 3).commit();
        // Rebuilt so that the activity reads the index just written.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        Dialog dialog = pickerShowingMarkOn(2);
        WallpaperSettings.INSTANCE.setCustomSettings(true);
        ((RecyclerView) dialog.findViewById(R.id.rv_thumbnails)).findViewHolderForAdapterPosition(5).itemView.performClick();
        assertFalse(dialog.isShowing());
        assertEquals(6, PreferenceManager.getDefaultSharedPreferences(activity).getInt("wormhole_background_index", 0));
        assertEquals(6, WallpaperSettings.INSTANCE.getBackgroundIndex());

        // A fresh activity marks the new choice at position 5, from the stored 6.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        pickerShowingMarkOn(5);
    }

    @Test
    public void hiddenMenuIgnoresTheOtherButtonsUntilShownAgain() {
        View bar = activity.findViewById(R.id.ll_button_container);
        View menu = activity.findViewById(R.id.ib_button_menu);
        menu.performClick();
        // Two seconds is left for the hide animation to finish before its end values are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(0f, bar.getAlpha(), 0f);
        assertEquals(50f, bar.getTranslationY(), 0f);
        assertEquals(0.6f, menu.getAlpha(), 0.001f);
        assertEquals(R.drawable.ic_icon_menu_30dp, shadowOf(((ImageView) menu).getDrawable()).getCreatedFromResId());
        for (int id : new int[] {R.id.ib_button_info, R.id.ib_button_background, R.id.ib_button_settings,
                R.id.ib_button_share, R.id.tv_button_set_wallpaper}) {
            // While the bar is hidden each click starts nothing, and the info button opens no
            // dialog, as checked below.
            assertNull(click(id));
        }
        assertNull(ShadowDialog.getLatestDialog());

        menu.performClick();
        // One second is enough for the show animation to restore full alpha.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1f, bar.getAlpha(), 0f);
        assertEquals(1f, menu.getAlpha(), 0f);
        click(R.id.ib_button_info);
        assertNotNull(ShadowDialog.getLatestDialog());
        assertEquals(SettingsActivity.class.getName(), click(R.id.ib_button_settings).getComponent().getClassName());
    }
}
