/*
 * Stand-in for the Metaps SDK's com.metaps.common.Metaps: keeps the activity and application id
 * it was initialised with.
 */
package com.metaps.common;

import android.app.Activity;

public class Metaps {
    public static Activity activity;
    public static String applicationId;

    public static void initialize(Activity activity, String applicationId) {
        Metaps.activity = activity;
        Metaps.applicationId = applicationId;
    }
}
