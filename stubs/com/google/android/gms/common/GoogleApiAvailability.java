/*
 * Stand-in for Google Play services' com.google.android.gms.common.GoogleApiAvailability. It
 * answers as a device does: SUCCESS only when the package com.google.android.gms is installed and
 * enabled, SERVICE_DISABLED when it is disabled, else SERVICE_MISSING.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    public static final String GOOGLE_PLAY_SERVICES_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability instance = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return instance;
    }

    public int isGooglePlayServicesAvailable(Context context) {
        try {
            // Never answers SERVICE_VERSION_UPDATE_REQUIRED: the installed version goes unchecked,
            // where Play services compares it with the version the app needs.
            boolean enabled = context.getPackageManager()
                    .getApplicationInfo(GOOGLE_PLAY_SERVICES_PACKAGE, 0).enabled;
            return enabled ? ConnectionResult.SUCCESS : ConnectionResult.SERVICE_DISABLED;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    public boolean isUserResolvableError(int errorCode) {
        return errorCode == ConnectionResult.SERVICE_MISSING
                || errorCode == ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                || errorCode == ConnectionResult.SERVICE_DISABLED;
    }

    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        // Ignores errorCode and requestCode: one fixed message and no button, unlike Play
        // services' dialog for each error.
        return new AlertDialog.Builder(activity)
                .setMessage("This app won't run without Google Play services, which are missing from your phone.")
                .create();
    }
}
