/*
 * Tests the static entry points the game calls in FacebookHelper, GooglePlusHelper,
 * MetapsAnalyticsHelper and SmartBeatHelper. Shadows replace the native callbacks so that each one
 * appends a line to heard, and each test compares that list with the expected sequence. The
 * library classes keep queues and records in static fields (queued login results, executed graph
 * requests, pending sign-outs, analytics calls, app events), which the tests fill and read back.
 * reset empties them and the helper flags before each test, and launch builds BULL with or without
 * Play services installed.
 */
package jp.ixdaro.Yggdrasil;

import static com.google.android.gms.auth.api.signin.GoogleSignInApi.*;
import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Looper;

import com.facebook.*;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.*;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.Status;
import com.metaps.analytics.Analytics;
import com.smrtbeat.SmartBeat;

import java.lang.reflect.Method;
import java.util.*;

import jp.ixdaro.Yggdrasil.util.MetapsAnalyticsHelper;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.*;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Facebook and Google sign-in, analytics and crash reports as the game calls them; the game's natives are shadowed, the services played through the stand-ins. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {SignInAnalyticsTest.Fb.class, SignInAnalyticsTest.Gp.class, SignInAnalyticsTest.Game.class})
public class SignInAnalyticsTest {
    // The order of entries is the order the callbacks fired, so the assertions compare whole
    // lists.
    static final List<String> heard = new ArrayList<>();

    @Implements(FacebookHelper.class)
    public static class Fb {
        @Implementation protected static void callbackCancel() { heard.add("fb cancel"); }
        @Implementation protected static void callbackFail(String m) { heard.add("fb fail " + m); }
        /**
         * Success is recorded as "fb token id name", separated by spaces.
         */
        @Implementation protected static void callbackSuccessLogin(String t, String id, String n) { heard.add("fb " + t + " " + id + " " + n); }
    }

    @Implements(GooglePlusHelper.class)
    public static class Gp {
        @Implementation protected static void callbackSuccess() { heard.add("g ok"); }
        @Implementation protected static void callbackFail(String m) { heard.add("g fail " + m); }
        /**
         * Same format as the Facebook shadow, with the prefix "g".
         */
        @Implementation protected static void callbackSuccessLogin(String t, String id, String n) { heard.add("g " + t + " " + id + " " + n); }
    }

    @Implements(MetapsAnalyticsHelper.class)
    public static class Game {
        /**
         * The fixed id shows up as Metaps.applicationId after launch.
         */
        @Implementation protected static String getApplicationID() { return "app-1"; }
    }

    /** Play services not genuine (SERVICE_INVALID): the user can't resolve it. */
    @Implements(GoogleApiAvailability.class)
    public static class InvalidPlayServices {
        @Implementation protected int isGooglePlayServicesAvailable(Context context) { return 9; }
    }

    @Before
    public void reset() {
        heard.clear();
        GraphRequest.executed.clear();
        AppEventsLogger.appActivations.clear();
        Analytics.calls.clear();
        // Starts each test as if login() had not been called; while the flag is false, login
        // results are ignored, as the first Facebook test shows.
        ReflectionHelpers.setStaticField(FacebookHelper.class, "isTappedFbLogin", false);
        // Cleared so the launch-time assertions on gcm see only what this test's launch set.
        GooglePlusHelper.getInstance().gcm = null;
    }

    private static ActivityController<BULL> launch(boolean playServices) {
        if (playServices) {
            PackageInfo gms = new PackageInfo();
            gms.packageName = "com.google.android.gms";
            // An installed package with this name makes BULL's Play services check pass during
            // setup.
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(gms);
        }
        return Robolectric.buildActivity(BULL.class).setup();
    }

    // The queued object decides the outcome: a LoginResult is success, null is a cancel and a
    // FacebookException is a failure. It is consumed when the activity result arrives with the
    // login request code and RESULT_OK (-1).
    private static void fbResult(BULL bull, Object result) {
        CallbackManager.queuedResults.add(result);
        bull.onActivityResult(CallbackManager.LOGIN_REQUEST_CODE, -1, null);
    }

    private static void graph(int i, String body, FacebookRequestError error) throws Exception {
        // Completes the i-th executed graph request with a JSON body or an error, then idles the
        // main looper so that callbacks posted from the response, and any queued earlier, run
        // before the asserts.
        GraphRequest.executed.get(i).getCallback().onCompleted(new GraphResponse(body == null ? null : new JSONObject(body), error));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void track(String name, Object... args) throws Exception { // private: the game calls them over JNI
        // Every declared method with this name and argument count is invoked, so overloads are
        // told apart only by arity; boxed Doubles such as 2.5 are unboxed by invoke for double
        // parameters.
        for (Method m : FacebookHelper.class.getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                m.invoke(null, args);
            }
        }
    }

    @Test
    public void facebookLoginGivesTokenIdAndNameThenLogout() throws Exception {
        BULL bull = launch(true).get();
        AccessToken token = new AccessToken("tok", new Date());
        fbResult(bull, new LoginResult(token)); // before login(): ignored
        assertTrue(GraphRequest.executed.isEmpty());
        FacebookHelper.login();
        // Login asks for exactly these two read permissions.
        assertEquals(asList("public_profile", "user_friends"), LoginManager.getInstance().lastReadPermissions);
        fbResult(bull, new LoginResult(token));
        // A successful login fetches the user with a "me" graph request.
        assertEquals("me", GraphRequest.executed.get(0).getGraphPath());
        // org.json accepts the single quotes; the id and name come out as "fb tok 42 Ann".
        graph(0, "{id:'42',name:'Ann'}", null);
        assertEquals(asList("fb tok 42 Ann"), heard);
        assertTrue(FacebookHelper.isLoggedin());
        FacebookHelper.logout();
        assertFalse(FacebookHelper.isLoggedin());
    }

    @Test
    public void facebookCancelErrorAndGraphFailures() throws Exception {
        BULL bull = launch(true).get();
        FacebookHelper.login();
        fbResult(bull, null);
        fbResult(bull, new FacebookException("net down"));
        assertTrue(heard.isEmpty()); // posted to the GL thread
        LoginResult ok = new LoginResult(new AccessToken("tok", null));
        fbResult(bull, ok);
        // Two successes start two graph requests, at index 0 and 1, so each can fail in its own
        // way.
        fbResult(bull, ok);
        graph(0, null, new FacebookRequestError(190, "OAuthException", "Session expired"));
        // A body without a name fails with the JSONException's text instead of reporting success.
        graph(1, "{id:'42'}", null);
        assertEquals(asList("fb cancel", "fb fail net down", "fb fail Session expired",
                "fb fail org.json.JSONException: No value for name"), heard);
    }

    @Test
    public void facebookTrackingReachesAppEvents() throws Exception {
        // With no logger yet, the event tracked before launch is dropped rather than queued.
        ReflectionHelpers.setStaticField(FacebookHelper.class, "logger", null);
        track("sendTrackingEventName", "early"); // before create: dropped
        ActivityController<BULL> bull = launch(true);
        Bundle b = new Bundle();
        b.putString("k", "v");
        // Drops the events logged during launch, so only the tracked calls below are compared.
        AppEventsLogger.events.clear();
        track("sendTrackingEventName", "open");
        track("sendTrackingEventName", "gacha", b);
        track("sendTrackingCompleteTutorial");
        track("sendTrackingViewedContent", b, 2.5);
        track("sendTrackingAchievedLevel", b, 10.0);
        track("sendTrackingSpentCredits", b, 300.0);
        track("sendTrackingPurchase", 1.99, "JPY");
        bull.pause();
        // Each event reads [name, value, parameters]; "B" in the expected text is replaced by the
        // bundle's own toString.
        assertEquals(("[[open, null, null], [gacha, null, B], [fb_mobile_tutorial_completion, null, null], [fb_mobile_content_view, "
                + "2.5, B], [fb_mobile_level_achieved, 10.0, B], [fb_mobile_spent_credits, 300.0, B]]").replace("B", "" + b),
                AppEventsLogger.events.toString());
        assertEquals("[[1.99, JPY]]", AppEventsLogger.purchases.toString());
        // Launch logs the activation and pause logs the deactivation.
        assertEquals(asList("activate", "deactivate"), AppEventsLogger.appActivations);
    }

    @Test
    public void googleLoginAndLogout() {
        BULL bull = launch(true).get();
        assertNotNull(GooglePlusHelper.getInstance().gcm);
        GooglePlusHelper.logout("u"); // not connected: success straight away
        GooglePlusHelper.login();
        // login() already reports logged in before the sign-in result comes back.
        assertTrue(GooglePlusHelper.isLoggedin());
        // Answers the sign-in activity BULL started with RESULT_OK and status 0, giving "g idt 7
        // Bob".
        shadowOf(bull).receiveResult(shadowOf(bull).getNextStartedActivityForResult().intent, -1, new Intent()
                .putExtra(EXTRA_STATUS_CODE, 0).putExtra(EXTRA_ID_TOKEN, "idt").putExtra(EXTRA_ID, "7").putExtra(EXTRA_DISPLAY_NAME, "Bob"));
        // A canceled result with status 12501 is reported as "onActivityResult : " followed by the
        // code.
        bull.onActivityResult(1, 0, new Intent().putExtra(EXTRA_STATUS_CODE, 12501));
        GooglePlusHelper.logout("u");
        // Logout stays pending until its queued result is completed; status 0 reports success and
        // ends the login.
        signOutResults.remove(0).setResult(new Status(0));
        assertFalse(GooglePlusHelper.isLoggedin());
        GooglePlusHelper.login();
        GooglePlusHelper.logout("u");
        // A failing status passes its message, "Internal error", to the fail callback.
        signOutResults.remove(0).setResult(new Status(8, "Internal error"));
        assertEquals(asList("g ok", "g idt 7 Bob", "g fail onActivityResult : 12501", "g ok",
                "g fail Internal error"), heard);
    }

    @Test
    public void playServicesMissingShowsDialog() {
        // Play services missing: the activity stays open with a dialog and gcm is not set up.
        assertFalse(launch(false).get().isFinishing());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNull(GooglePlusHelper.getInstance().gcm);
    }

    @Test
    @Config(shadows = InvalidPlayServices.class)
    public void playServicesUnresolvableFinishes() {
        // Puts a fresh instance in the static instance field, so the availability check runs on an
        // object the InvalidPlayServices shadow answers for.
        ReflectionHelpers.setStaticField(GoogleApiAvailability.class, "instance", new GoogleApiAvailability());
        assertTrue(launch(true).get().isFinishing());
        assertNull(GooglePlusHelper.getInstance().gcm);
    }

    @Test
    public void analyticsAndCrashReportsArriveWithTheirValues() {
        // Kept so the default locale can be restored after the Japan-dependent calls.
        Locale locale = Locale.getDefault();
        ActivityController<BULL> bull = launch(true);
        assertEquals("app-1", com.metaps.common.Metaps.applicationId);
        // Under the Japan locale, trackPurchase without a currency records "JPY", as the expected
        // list shows.
        Locale.setDefault(Locale.JAPAN);
        MetapsAnalyticsHelper.trackAction("open");
        MetapsAnalyticsHelper.trackEvent("quest", "clear");
        MetapsAnalyticsHelper.trackEvent("quest", "clear", 3);
        MetapsAnalyticsHelper.trackPurchase("gem", 1.99);
        MetapsAnalyticsHelper.trackPurchase("gem", "USD", 0.99);
        MetapsAnalyticsHelper.trackSpend("potion", "coin", 5);
        Locale.setDefault(locale);
        // Stopping the activity records the closing "stop" call.
        bull.pause().stop();
        assertEquals(asList(asList("start", bull.get()), asList("trackAction", "open"), asList("trackEvent", "quest", "clear"),
                asList("trackEvent", "quest", "clear", 3), asList("trackPurchase", "gem", 1.99, "JPY"),
                asList("trackPurchase", "gem", 0.99, "USD"), asList("trackSpend", "potion", "coin", 5), asList("stop", bull.get())),
                Analytics.calls);
        SmartBeatHelper.setPlayerId(42);
        SmartBeatHelper.setExtraData("stage", "3-2");
        SmartBeatHelper.leaveBreadcrumbs("gacha");
        // The player id, extra data and breadcrumb reach SmartBeat as given.
        assertEquals("42 {stage=3-2} [gacha]", SmartBeat.userId + " " + SmartBeat.extraData + " " + SmartBeat.breadcrumbs);
    }
}
