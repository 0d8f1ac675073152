/*
 * Sends one asynchronous licence query per verifyLicense call and applies only the newest answer.
 * The answer is posted to the main looper, where onAnswer compares its request number with the
 * current one before touching WallpaperSettings. Because verifyLicense and stop both advance that
 * counter, they and onAnswer need to run on the main thread.
 */
package app.license;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import licensing.LicenseServer;
import settings.WallpaperSettings;

/**
 * Asks the licence server whether this package is licensed. The answer, taken on the main thread,
 * is the only thing that sets custom settings; a change calls the listener. stop drops an answer
 * that has not arrived yet.
 */
public final class LicenseChecker {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LicenseChangeListener changeListener;
    // Each check and each stop takes a new number; only the answer to the latest check counts.
    private int request;

    public LicenseChecker(Context context) {
        this.context = context;
    }

    public void setChangeListener(LicenseChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public void verifyLicense() {
        // The lambda captures the number taken here, so each answer carries the check it belongs
        // to.
        int checkRequest = ++request;
        LicenseServer.checkLicense(context.getPackageName(),
                licensed -> handler.post(() -> onAnswer(checkRequest, licensed)));
    }

    public void stop() {
        request++;
    }

    private void onAnswer(int checkRequest, boolean licensed) {
        // An answer equal to the current setting is dropped. For example, licensed true while
        // custom settings are already on calls no listener.
        if (checkRequest != request || licensed == WallpaperSettings.INSTANCE.isCustomSettings()) {
            return;
        }
        WallpaperSettings.INSTANCE.setCustomSettings(licensed);
        if (changeListener != null) {
            changeListener.onLicenseChanged();
        }
    }

    public interface LicenseChangeListener {
        void onLicenseChanged();
    }
}
