/*
 * Bridges the Facebook SDK to native game code: native code calls the static entry points, and
 * these reach one shared singleton bound to the Cocos2d-x activity by init. onCreate initialises
 * the SDK, creates a callback manager and registers a login callback on it. Activity results
 * routed to onActivityResult are handed to that callback manager, which is how login outcomes
 * reach the callback. A successful login stores the token and expiry, then requests the user's own
 * profile, and only when that request completes are the token, id and name passed to native code
 * on the GL thread. The remaining methods forward app activation and analytics events to an app
 * events logger.
 */
package jp.ixdaro.Yggdrasil;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Collection;
import java.util.Currency;
import java.util.Date;

import jp.ixdaro.Yggdrasil.util.ActivityLifeCyclePropagator;

import org.cocos2dx.lib.Cocos2dxActivity;

/******************************************************************************
 *
 * FacebookHelper
 * ~~~~~~~~~~~~~~~~~~
 *
 ******************************************************************************/

public class FacebookHelper extends ActivityLifeCyclePropagator.SimpleLifeCycler {
    /**
     * Eagerly created singleton that the static entry points work through, so init must run before
     * login or logout use its activity.
     */
    private static final FacebookHelper instance = new FacebookHelper();
    public static FacebookHelper getInstance() {
        return instance;
    }

    /**
     * Set by init and cleared in onDestroy; it is used to post work to the UI thread and the GL
     * thread.
     */
    private Cocos2dxActivity activity;
    /**
     * Created in onCreate; onActivityResult dereferences it, so onCreate must run before any
     * activity result is forwarded here.
     */
    private CallbackManager callbackManager;

    // "login"を押した際にtrueにする。
    private static boolean isTappedFbLogin = false;

    // バックグラウンドに行ったか
    private static boolean isBackGround = false;

    // アクセストークン
    private static String accessToken;

    // アクセストークンの有効期限
    private static Date expirationDate;

    // FacebookのユーザーID
    private static String facebookId;

    /**
     * Display name taken from the name field of the profile response; it is sent to
     * callbackSuccessLogin together with the token and id.
     */
    private static String facebookUsername;

    private static Exception savedException;

    /**
     * Stays null until onCreate runs; each tracking method checks for null and drops the event
     * while it is.
     */
    private static AppEventsLogger logger; // Facebook計測用

    @Override
    public void init(Cocos2dxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The SDK is initialised first, before the LoginManager and the logger below are touched.
        FacebookSdk.sdkInitialize(this.activity.getApplicationContext());
        callbackManager = CallbackManager.Factory.create();

        // Every result reaches native code on the GL thread; success only after the profile
        // request finishes.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                // No thread switch here, because the native success call is made later from the
                // profile request callback.
                onSuccessFacebookLogin(result);
            }

            @Override
            public void onCancel() {
                // Cancel is handed to native code through runOnGLThread, so the native side runs
                // on the GL thread instead of the thread the SDK calls back on.
                FacebookHelper.this.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackCancel();
                    }
                });
            }

            @Override
            public void onError(FacebookException error) {
                // The message is read here and captured as a final local, so the Runnable on the
                // GL thread only needs the string.
                final String errorMessage = error.getLocalizedMessage();
                FacebookHelper.this.activity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        callbackFail(errorMessage);
                    }
                });
            }
        });

        logger = AppEventsLogger.newLogger(this.activity.getApplicationContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result is forwarded whatever its request code; the callback manager picks out the
        // ones that belong to the login flow.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onPause() {
        // Pausing and resuming deactivate and activate the app for the logger, so app event
        // sessions follow the activity's foreground time.
        AppEventsLogger.deactivateApp(this.activity.getApplicationContext());
    }

    @Override
    public void onResume() {
        AppEventsLogger.activateApp(this.activity.getApplicationContext());
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
        this.activity = null;
    }

    /*****************************************************************************
     * native methods
     ****************************************************************************/

    public static native void callbackSuccess();
    public static native void callbackCancel();
    public static native void callbackFail(String errorMessage);
    public static native void callbackSuccessLogin(String accessToken, String facebookId, String facebookUsername);


    /*****************************************************************************
     * called from native
     ****************************************************************************/
    public static boolean isLoggedin() {
        // Logged in means the SDK holds a current access token; this check does not look at its
        // expiry.
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        return accessToken != null;
    }

    // subsetの要素がすべてsupersetに含まれるか
    private static boolean isSubsetOf(Collection<String> subset, Collection<String> superset) {
        // An empty subset yields true. Example: subset ["a"] against superset ["a","b"] gives
        // true, and ["c"] against the same superset gives false.
        for (String string : subset) {
            if (!superset.contains(string)) {
                return false;
            }
        }
        return true;
    }

    public static void login() {
        // Static entry point for native code; the work is done on the singleton, which holds the
        // activity.
        FacebookHelper.getInstance().loginCore();
    }

    private void loginCore() {
        // The flag is set before the login starts, because onSuccessFacebookLogin ignores any
        // result while it is false.
        FacebookHelper.isTappedFbLogin = true;
        // The login screen is started from the UI thread and asks for the public profile and
        // friend list read permissions.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().logInWithReadPermissions(FacebookHelper.this.activity, Arrays.asList("public_profile", "user_friends"));
            }
        });
    }

    public static void logout() {
        FacebookHelper.getInstance().logoutCore();
    }

    private void logoutCore() {
        // Logout is also run on the UI thread, and it reports nothing back to native code.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                LoginManager.getInstance().logOut();
            }
        });
    }

    private void onSuccessFacebookLogin(LoginResult loginResult) {
        // A login result that arrives without a prior call to login() is ignored and produces no
        // callback.
        if (FacebookHelper.isTappedFbLogin) {
            // The token and its expiry are stored before the profile request, so
            // callbackSuccessLogin can read the token from the static field later.
            FacebookHelper.accessToken = loginResult.getAccessToken().getToken();
            FacebookHelper.expirationDate = loginResult.getAccessToken().getExpires();

            // Graph request for the "me" path made with the new token; its callback runs when the
            // response arrives.
            GraphRequest request = GraphRequest.newGraphPathRequest(loginResult.getAccessToken(),
                    "me",
                    new GraphRequest.Callback() {
                        @Override
                        public void onCompleted(GraphResponse response) {
                            // A null response ends the flow without any native callback.
                            if (response != null) {
                                try {
                                    // A missing JSON body or a missing id or name field throws,
                                    // which sends the flow to the failure path below.
                                    FacebookHelper.facebookId = response.getJSONObject().getString("id");
                                    FacebookHelper.facebookUsername = response.getJSONObject().getString("name");
                                } catch (Exception err) {
                                    err.printStackTrace();
                                    final String errorMessage;
                                    // The Graph error message is preferred when the response
                                    // carries one; otherwise the exception text is used.
                                    if (response.getError() != null) {
                                        errorMessage = response.getError().getErrorMessage();
                                    } else {
                                        errorMessage = err.toString();
                                    }
                                    FacebookHelper.this.activity.runOnGLThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            callbackFail(errorMessage);
                                        }
                                    });
                                    // The return stops success from being reported after a failure
                                    // has already been sent.
                                    return;
                                }
                                // Success is reported from the static fields, which are read when
                                // the Runnable runs on the GL thread.
                                FacebookHelper.this.activity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callbackSuccessLogin(accessToken, facebookId, facebookUsername);
                                    }
                                });
                            }
                        }
                    });
            // The request runs asynchronously, so this method returns before the profile arrives.
            request.executeAsync();
        }
    }

    /*****************************************************************************
     ** Facebook計測用
     *****************************************************************************/
    private static void sendTrackingEventName(String eventName){
        // While logger is null, that is before onCreate, events are dropped without error.
        if(logger!=null){
            logger.logEvent(eventName);
        }
    }
    private static void sendTrackingEventName(String eventName, Bundle bundle){
        if(logger!=null){
            logger.logEvent(eventName,bundle);
        }
    }
    private static void sendTrackingCompleteTutorial(){
        if(logger!=null){
            logger.logEvent(AppEventsConstants.EVENT_NAME_COMPLETED_TUTORIAL);
        }
    }
    private static void sendTrackingViewedContent(Bundle bundle, double valueToSum){
        if(logger!=null){
            // valueToSum is logged as the event's numeric value, and the bundle carries its
            // parameters.
            logger.logEvent(AppEventsConstants.EVENT_NAME_VIEWED_CONTENT, valueToSum, bundle);
        }
    }
    private static void sendTrackingAchievedLevel(Bundle bundle,double levelValue){
        if(logger!=null){
            // levelValue is logged as the event's value, with the bundle as its parameters.
            logger.logEvent(AppEventsConstants.EVENT_NAME_ACHIEVED_LEVEL, levelValue, bundle);
        }
    }
    private static void sendTrackingSpentCredits(Bundle bundle,double creditsSpent){
        if(logger!=null){
            logger.logEvent(AppEventsConstants.EVENT_NAME_SPENT_CREDITS, creditsSpent, bundle);
        }
    }
    private static void sendTrackingPurchase(double price,String currencyId){
        if(logger!=null){
            // BigDecimal.valueOf uses the double's canonical string, so 1.1 becomes exactly 1.1
            // and not its binary expansion. currencyId must be an ISO 4217 code, or
            // Currency.getInstance throws IllegalArgumentException.
            logger.logPurchase(BigDecimal.valueOf(price), Currency.getInstance(currencyId));
        }
    }
}
