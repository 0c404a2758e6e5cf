/*
 * Stand-in for the Helpshift SDK's Core: keeps the pushes and device tokens the app hands it.
 */
package com.helpshift;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Core {
    public static final List<Bundle> pushBundles = new ArrayList<>();
    public static final List<Intent> pushIntents = new ArrayList<>();
    public static final List<String> deviceTokens = new ArrayList<>();

    /**
     * The push is only appended and never handled or cleared, unlike Helpshift's SDK.
     */
    public static void handlePush(Context context, Bundle data) {
        pushBundles.add(data);
    }

    public static void handlePush(Context context, Intent intent) {
        pushIntents.add(intent);
    }

    public static void registerDeviceToken(Context context, String token) {
        deviceTokens.add(token);
    }
}
