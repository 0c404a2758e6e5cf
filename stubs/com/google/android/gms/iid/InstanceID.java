/*
 * Stand-in for Google Play services' InstanceID. Without Play services a token request fails with
 * IOException; a test sets `token` to play a device that gives one. Requests are kept.
 */
package com.google.android.gms.iid;

import android.content.Context;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InstanceID {
    public static String token;
    public static final List<String> requests = new ArrayList<>();

    private static final InstanceID instance = new InstanceID();

    public static InstanceID getInstance(Context context) {
        return instance;
    }

    /**
     * Answers at once, where Play services' getToken blocks on network work.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        requests.add(authorizedEntity + " " + scope);
        if (token == null) {
            throw new IOException("MISSING_INSTANCEID_SERVICE");
        }
        return token;
    }
}
