/*
 * Stand-in for the Facebook SDK's com.facebook.AccessToken. No token is made here: the current
 * token is null until a login result (from a test playing Facebook) or a test sets it.
 */
package com.facebook;

import java.util.Date;

/**
 * The current token lives only in memory, where the SDK also caches it on the device and reloads
 * it.
 */
public class AccessToken {
    private static AccessToken currentAccessToken;

    private final String token;
    private final Date expires;

    public AccessToken(String token, Date expires) {
        this.token = token;
        this.expires = expires;
    }

    public static AccessToken getCurrentAccessToken() {
        return currentAccessToken;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        currentAccessToken = accessToken;
    }

    public String getToken() {
        return token;
    }

    public Date getExpires() {
        return expires;
    }
}
