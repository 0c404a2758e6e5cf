/*
 * Stand-in for the Facebook SDK's com.facebook.appevents.AppEventsLogger. Nothing is sent: logged
 * events, purchases and app activations are kept in the static lists below.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Currency;
import java.util.List;

public class AppEventsLogger {
    /** Each event as [name, valueToSum or null, parameters or null]. */
    public static final List<List<Object>> events = new ArrayList<>();
    /** Each purchase as [amount, currency]. */
    public static final List<List<Object>> purchases = new ArrayList<>();
    /** "activate" and "deactivate" in the order they came. */
    public static final List<String> appActivations = new ArrayList<>();

    /**
     * The context is ignored, where the SDK reads the application id through it.
     */
    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger();
    }

    public static void activateApp(Context context) {
        appActivations.add("activate");
    }

    public static void deactivateApp(Context context) {
        appActivations.add("deactivate");
    }

    public void logEvent(String eventName) {
        events.add(Arrays.<Object>asList(eventName, null, null));
    }

    public void logEvent(String eventName, Bundle parameters) {
        events.add(Arrays.<Object>asList(eventName, null, parameters));
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        events.add(Arrays.<Object>asList(eventName, valueToSum, parameters));
    }

    public void logPurchase(BigDecimal purchaseAmount, Currency currency) {
        purchases.add(Arrays.<Object>asList(purchaseAmount, currency));
    }
}
