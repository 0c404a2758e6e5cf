/*
 * Stand-in for the Helpshift SDK's HSLogger: logs to the Android log.
 */
package com.helpshift.util;

import android.util.Log;

public class HSLogger {
    public static void d(String tag, String message) {
        Log.d(tag, message);
    }
}
