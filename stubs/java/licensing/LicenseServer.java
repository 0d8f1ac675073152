/*
 * Stand-in for the app store's licence server, which can't be reached here. It always refuses:
 * every check is answered "not licensed" through the callback.
 */
package licensing;

public final class LicenseServer {
    private LicenseServer() {
    }

    public static void checkLicense(String packageName, Callback callback) {
        callback.onAnswer(false);
    }

    public interface Callback {
        void onAnswer(boolean licensed);
    }
}
