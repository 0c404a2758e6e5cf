/*
 * Stand-in for the Metaps SDK's com.metaps.analytics.Analytics. Nothing is sent: each call is kept
 * in calls as [method name, arguments...].
 */
package com.metaps.analytics;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Analytics {
    public static final List<List<Object>> calls = new ArrayList<>();

    /**
     * Entries are fixed-size lists from Arrays.asList, so set works but add throws; numbers sit
     * boxed as Integer or Double.
     */
    private static void keep(Object... call) {
        calls.add(Arrays.asList(call));
    }

    public static void start(Activity activity) {
        keep("start", activity);
    }

    public static void stop(Activity activity) {
        keep("stop", activity);
    }

    public static void trackAction(String action) {
        keep("trackAction", action);
    }

    public static void trackEvent(String category, String action) {
        keep("trackEvent", category, action);
    }

    public static void trackEvent(String category, String action, int value) {
        keep("trackEvent", category, action, value);
    }

    public static void trackPurchase(String productId, double amount, String currencyCode) {
        keep("trackPurchase", productId, amount, currencyCode);
    }

    public static void trackSpend(String content, String currencyCode, int amount) {
        keep("trackSpend", content, currencyCode, amount);
    }
}
