/*
 * Stand-in for the Facebook SDK's com.facebook.CallbackManager. Nothing is logged in here: an
 * activity result with the login request code delivers the next result that a test (playing
 * Facebook's login screen) queued, through the callback registered with LoginManager.
 */
package com.facebook;

import android.content.Intent;

import com.facebook.login.LoginResult;

import java.util.ArrayList;
import java.util.List;

public class CallbackManager {
    /** Request code of the login screen's activity result. */
    public static final int LOGIN_REQUEST_CODE = 0xface;

    /** Results queued by a test: a LoginResult (success), a FacebookException (error) or null (cancel). */
    public static final List<Object> queuedResults = new ArrayList<>();

    public FacebookCallback<LoginResult> loginCallback;

    /**
     * Ignores resultCode and data, from which the SDK reads the login outcome; here the outcome is
     * the next queued result.
     */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE || loginCallback == null || queuedResults.isEmpty()) {
            return false;
        }
        Object result = queuedResults.remove(0);
        if (result instanceof LoginResult) {
            AccessToken.setCurrentAccessToken(((LoginResult) result).getAccessToken());
            loginCallback.onSuccess((LoginResult) result);
        } else if (result instanceof FacebookException) {
            loginCallback.onError((FacebookException) result);
        } else {
            loginCallback.onCancel();
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
