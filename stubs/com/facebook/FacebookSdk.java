/*
 * Stand-in for the Facebook SDK's com.facebook.FacebookSdk: keeps the context it was initialised with.
 */
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static Context applicationContext;

    public static void sdkInitialize(Context context) {
        applicationContext = context;
    }
}
