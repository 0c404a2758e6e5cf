/*
 * Static queries about the running install and a pass-through that stores a registration id. Both
 * read the Application through App.getInstance.
 */
package jp.ixdaro.Yggdrasil;

/**
 * Facts about this install.
 */
public class DeviceHelper {
    private static final String AMAZON_APPSTORE = "com.amazon.venezia";

    /**
     * True when the Amazon Appstore installed the app.
     */
    public static boolean isAmazonApps() {
        App app = App.getInstance();
        // getInstallerPackageName returns null for an unknown installer; calling equals on the
        // constant turns that into false.
        return AMAZON_APPSTORE.equals(app.getPackageManager().getInstallerPackageName(app.getPackageName()));
    }

    public static void storeRegistrationId(String regId) {
        GooglePlusHelper.getInstance().storeRegistrationId(App.getInstance(), regId);
    }
}
