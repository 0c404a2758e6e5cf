/*
 * Stand-in for the Facebook SDK's com.facebook.login.LoginManager. It shows no login screen: it
 * keeps the registered callback (on the CallbackManager) and the last login request, and logOut
 * clears the current token.
 */
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();

    public Activity lastLoginActivity;
    public Collection<String> lastReadPermissions;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.loginCallback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        lastLoginActivity = activity;
        lastReadPermissions = permissions;
    }

    /**
     * Clears only the token; the SDK's logOut also clears the current Profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
