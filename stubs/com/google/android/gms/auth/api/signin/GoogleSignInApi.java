/*
 * Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi. It
 * shows no account picker: the sign-in intent is one it builds, and the result is read from the
 * extras of the Intent that comes back (a test, playing Google's screen, puts them there). Sign-out
 * answers through a PendingResult kept in signOutResults for a test to complete.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static final String EXTRA_STATUS_CODE = "statusCode";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_DISPLAY_NAME = "displayName";
    /** Status code given when the returned Intent carries no result. */
    public static final int INTERNAL_ERROR = 8;

    public static final List<PendingResult<Status>> signOutResults = new ArrayList<>();

    /**
     * Ignores the client, so its sign-in options never reach the result; in Play services the
     * intent carries them.
     */
    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN).setPackage("com.google.android.gms");
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_STATUS_CODE)) {
            return new GoogleSignInResult(null, new Status(INTERNAL_ERROR));
        }
        Status status = new Status(data.getIntExtra(EXTRA_STATUS_CODE, INTERNAL_ERROR));
        GoogleSignInAccount account = null;
        if (status.isSuccess()) {
            account = new GoogleSignInAccount(data.getStringExtra(EXTRA_ID_TOKEN),
                    data.getStringExtra(EXTRA_ID), data.getStringExtra(EXTRA_DISPLAY_NAME));
        }
        return new GoogleSignInResult(account, status);
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        PendingResult<Status> result = new PendingResult<>();
        signOutResults.add(result);
        return result;
    }
}
