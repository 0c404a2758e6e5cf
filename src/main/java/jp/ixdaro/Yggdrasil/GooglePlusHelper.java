/*
 * Connects native game code to Google Sign-In and starts push registration. init builds a
 * GoogleApiClient for the sign-in API, asking for email and an ID token for the client id in
 * resources, then checks Play Services and, if they are available, starts
 * RegistrationIntentService. login connects the client and launches the sign-in activity. The
 * result comes back through onActivityResult under the sign-in request code and is passed to
 * native callbacks. logout signs out, disconnects and reports the status. The singleton carries
 * the activity and the client between these calls.
 */
package jp.ixdaro.Yggdrasil;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import jp.ixdaro.Yggdrasil.util.ActivityLifeCyclePropagator;
import jp.ixdaro.Yggdrasil.util.googlegames.basegameutils.GameHelper;

import kr.ixdaro.CrashFever.R;

import org.cocos2dx.lib.Cocos2dxActivity;

/******************************************************************************
 *
 * GooglePlusHelper
 * ~~~~~~~~~~~~~~~~
 *
 ******************************************************************************/
public class GooglePlusHelper extends ActivityLifeCyclePropagator.SimpleLifeCycler
        implements GameHelper.GameHelperListener {

    /**
     * Singleton shared by the static entry points; init must run before login, logout or
     * isLoggedin, because they use the client and the activity it sets.
     */
    private static final GooglePlusHelper _instance = new GooglePlusHelper();
    /**
     * Request code given to the Play Services error dialog; onActivityResult here handles only the
     * sign-in code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    static final int REQUEST_CODE = 1;

    protected static final String SENDER_ID = "YOUR_GCM_SENDER_ID"; //GCMのID
    protected GoogleCloudMessaging gcm;

    /**
     * Kinds of retry; the constructor starts the singleton at NONE.
     */
    private enum RetryType {
        NONE,
        UNLOCK,
        INCREMENT,
        DISPLAY
    }

    private GooglePlusHelper() {
        m_RetryType = RetryType.NONE;
    }

    public static GooglePlusHelper getInstance() {
        return _instance;
    }

    private Cocos2dxActivity m_Activity;
    private GoogleApiClient client;
    private RetryType m_RetryType;
    private boolean hasError;
    private String m_RetryAchievementId;
    private int m_RetryIncrement;

    private static final String TAG = GooglePlusHelper.class.getSimpleName();

    private static final int REQUEST_CODE_INTERACTIVE_POST = 3;
    private static final int REQUEST_CODE_SERVICE_UPDATE = 4;
    /**
     * Sign-in intents are started with this code, and it is the only code onActivityResult acts
     * on; its value equals REQUEST_CODE.
     */
    private static final int REQUEST_CODE_SIGN_IN = 1;
    private static final int REQ_SIGN_IN_REQUIRED = 55664;
    /**
     * Preference keys under which storeRegistrationId saves the registration id and the app
     * version code.
     */
    public static final String PROPERTY_REG_ID = "registration_id";
    public static final String PROPERTY_APP_VERSION = "appVersion";
    public static final String EXTRA_MESSAGE = "message";

    private static final boolean IS_DEBUGGABLE = false;

    @Override
    public void init(Cocos2dxActivity activity) {
        m_Activity = activity;

        // The ID token requested for the resource client id is what callbackSuccessLogin later
        // receives as the access token.
        GoogleSignInOptions gso = new GoogleSignInOptions
                .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestIdToken(activity.getResources().getString(R.string.google_signin_client_id))
                .build();

        // The client is only built here; login connects it.
        client = new GoogleApiClient.Builder(m_Activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        // GCM setup runs during init, so a Play Services problem shows its dialog or closes the
        // activity at startup.
        initGCM();
    }

    public void initGCM(){
        // gcm is assigned and the registration service started only when Play Services are
        // available.
        if (GooglePlusHelper.getInstance().checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(BULL.getInstance());
            BULL.getInstance().startService(new Intent(BULL.getInstance(), RegistrationIntentService.class));
        } else {
            Log.d(TAG, "No valid Google Play Services APK found.");
        }
    }

    // Google Play Servicesが利用できるかの確認
    public boolean checkPlayServices() {
        int resultCode;
        boolean checkResult;

        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        Activity activity = BULL.getInstance();
        resultCode = googleAPI.isGooglePlayServicesAvailable(activity);

        if (resultCode != ConnectionResult.SUCCESS) {

            // A resolvable problem shows the platform's error dialog, and an unresolvable one
            // finishes the activity; both cases return false.
            if (googleAPI.isUserResolvableError(resultCode)) {
                googleAPI.getErrorDialog(activity, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();

            } else {
                Log.i(TAG, "This device is not supported.");
                BULL.getInstance().finish();
            }

            checkResult = false;
        } else {
            checkResult = true;

        }

        return checkResult;
    }

    // 登録IDをSharedPreferenceに格納
    void storeRegistrationId(Context context, String regId) {
        // The registration id is saved together with the version code of the build that saved it.
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Log.d(TAG, "Saving regId on app version. " + "app_ver: " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes to storage synchronously before returning.
        editor.commit();
    }

    // 現在アプリバージョン取得
    private static int getAppVersion(Context context) {
        try {
            // Reads the version code of the app's own package; if the lookup fails, it is rethrown
            // as a RuntimeException.
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    // GCMで利用する値を保存している場所を取得
    private static SharedPreferences getGCMPreferences(Context context) {
        // A private preferences file named after this class's simple name, "GooglePlusHelper".
        return context.getSharedPreferences(GooglePlusHelper.class.getSimpleName(), Context.MODE_PRIVATE);
    }

    public static native void callbackSuccess();

    public static native void callbackCancel();

    public static native void callbackFail(String errorMessage);

    public static native void callbackGooglePlayServicesSignInSucceeded();

    public static native void callbackGooglePlayServicesSignInFailed();

    private static native void updateGooglePlusToken(String token);

    public static native void callbackSuccessLogin(String accessToken, String uuid, String username);

    public static boolean isLoggedin() {
        // Login state is judged by the client's connection; login connects the client before it
        // shows the sign-in screen.
        return GooglePlusHelper.getInstance().client.isConnected();
    }

    public static void login() {
        // Runs on the UI thread because it starts an activity.
        GooglePlusHelper.getInstance().m_Activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // connect runs asynchronously; the sign-in intent is then started with
                // REQUEST_CODE_SIGN_IN, and its result returns through onActivityResult.
                GooglePlusHelper.getInstance().client.connect();
                Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(GooglePlusHelper.getInstance().client);
                GooglePlusHelper.getInstance().m_Activity.startActivityForResult(signInIntent, REQUEST_CODE_SIGN_IN);
            }
        });
    }

    public static void logout(String uuid) {
        // A client that is not connected counts as already logged out, and success is reported at
        // once.
        if (!isLoggedin()) {
            callbackSuccess();
        } else {
            // Sign-out runs asynchronously; the callback disconnects the client whatever the
            // outcome, then reports success or the status message.
            Auth.GoogleSignInApi.signOut(GooglePlusHelper.getInstance().client).setResultCallback(
                    new ResultCallback<Status>() {
                        @Override
                        public void onResult(Status status) {
                            GooglePlusHelper.getInstance().client.disconnect();
                            if (status.isSuccess()) {
                                callbackSuccess();
                            } else {
                                callbackFail(status.getStatusMessage());
                            }
                        }
                    }
            );
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with any other request code are ignored here.
        if (requestCode == REQUEST_CODE_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                // Passes the ID token, the account id and the display name to native code.
                callbackSuccessLogin(result.getSignInAccount().getIdToken(),result.getSignInAccount().getId(),result.getSignInAccount().getDisplayName());
            }else{
                // The failure message is "onActivityResult : " followed by the numeric status
                // code.
                callbackFail("onActivityResult : " + result.getStatus().getStatusCode());
            }
        }
    }

    @Override
    public void onDestroy() {
        m_Activity = null;
    }

    /**
     * The GameHelperListener callbacks have no effect in this class.
     */
    @Override
    public void onSignInFailed() {
    }

    @Override
    public void onSignInSucceeded() {
    }
}
