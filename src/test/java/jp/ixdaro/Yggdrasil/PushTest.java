/*
 * Robolectric tests for every way a notification or push reaches the app: the FCM listener, the
 * receiver service that routes by the "origin" extra, the token refresh that registers again, and
 * the local notification receiver. The push helper builds a receive intent from key/value pairs,
 * deliver runs a service through create and one start command, and shown reads back the posted
 * notification and checks it. Core, Cocos2dxBridge and InstanceID keep their records in static
 * fields, so setUp empties them before each test.
 */
package jp.ixdaro.Yggdrasil;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;

import com.google.android.gms.iid.InstanceID;
import com.helpshift.Core;
import com.raltalix.Cocos2dxBridge;
import com.raltalix.Cocos2dxReceiverService;

import java.util.List;

import jp.ixdaro.Yggdrasil.util.LocalNotificationReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;
    private NotificationManager nm;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The tests assert on fixed positions (get(0)) and sizes, so records left over from an
        // earlier test would shift or inflate them.
        Core.pushBundles.clear();
        Core.pushIntents.clear();
        Core.deviceTokens.clear();
        Cocos2dxBridge.messages.clear();
        InstanceID.token = null;
    }

    /**
     * Arguments are read in pairs, key then value, so push("title", "Hi", "body", "Come back")
     * puts two string extras; an odd count throws at kv[i + 1]. The action is the one the app's
     * receive service is declared for, which the routing test queries.
     */
    private static Intent push(String... kv) {
        Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
        for (int i = 0; i < kv.length; i += 2) intent.putExtra(kv[i], kv[i + 1]);
        return intent;
    }

    /**
     * create() runs onCreate and startCommand(0, 1) calls onStartCommand once with the intent; the
     * service is never destroyed, so every call builds a fresh one.
     */
    private static void deliver(Class<? extends Service> service, Intent intent) {
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    /**
     * Checks title and text in the extras, the channel id, that the channel is registered with the
     * manager, and that tapping opens BULL. The notification is returned for further checks.
     */
    private Notification shown(int id, String title, String text) {
        Notification n = shadowOf(nm).getNotification(id);
        assertEquals(title, n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals(text, n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("CRASHFEVER_CHANNEL_ID", n.getChannelId());
        assertNotNull(nm.getNotificationChannel("CRASHFEVER_CHANNEL_ID"));
        assertEquals(BULL.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        return n;
    }

    @Test
    public void fcmMessageShowsNotificationOpeningBull() {
        deliver(MyFcmListenerService.class, push("title", "Hi", "body", "Come back"));
        // With both extras present, the notification goes under the fixed id 1010101.
        shown(1010101, "Hi", "Come back");
        // A missing title is empty text, and the fixed id replaces the first one.
        deliver(MyFcmListenerService.class, push("body", "Only body"));
        shown(1010101, "", "Only body");
        // A single notification after two deliveries shows the second one replaced the first.
        assertEquals(1, shadowOf(nm).size());
    }

    @Test
    public void pushesAreRoutedByOrigin() {
        // Play services hand a push to the one service that resolves for its action.
        List<ResolveInfo> claim = app.getPackageManager().queryIntentServices(push().setPackage(app.getPackageName()), 0);
        assertEquals(1, claim.size());
        // Exactly one match, the Cocos2dx receiver, means the FCM listener is not a second
        // claimant for this action.
        assertEquals(Cocos2dxReceiverService.class.getName(), claim.get(0).serviceInfo.name);
        // A Helpshift push passes its bundle on to Core with its extras intact.
        deliver(Cocos2dxReceiverService.class, push("origin", "helpshift", "alert", "d"));
        assertEquals("d", Core.pushBundles.get(0).getString("alert"));
        deliver(Cocos2dxReceiverService.class, push("origin", "pinpoint", "alert", "e"));
        // Size 1 shows the earlier Helpshift push did not reach the bridge as well.
        assertEquals(1, Cocos2dxBridge.messages.size());
        assertEquals("e", Cocos2dxBridge.messages.get(0).getString("alert"));
        // No origin: the own notification, and only when both title and body are there.
        deliver(Cocos2dxReceiverService.class, push("pinpoint.notification.title", "T"));
        deliver(Cocos2dxReceiverService.class, push("pinpoint.notification.body", "B"));
        // Neither half alone posts anything.
        assertEquals(0, shadowOf(nm).size());
        deliver(Cocos2dxReceiverService.class,
                push("pinpoint.notification.title", "T", "pinpoint.notification.body", "B"));
        // Same fixed id as the FCM listener uses, so the two paths replace each other's
        // notification.
        shown(1010101, "T", "B");
    }

    private String storedId() {
        // Reads the private preferences file that registration writes to; this is null until a
        // token has been stored.
        return app.getSharedPreferences("GooglePlusHelper", 0).getString(GooglePlusHelper.PROPERTY_REG_ID, null);
    }

    @Test
    public void tokenRefreshRegistersWithHelpshiftAndStoresToken() {
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // An installed package with this name lets BULL's launch-time Play services check pass.
        shadowOf(app.getPackageManager()).installPackage(gms);
        Robolectric.buildActivity(BULL.class).setup();
        // With Play services the launch registers; a token refresh registers again.
        assertEquals(RegistrationIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Cleared so the next getNextStartedService returns the service started by the refresh,
        // not the one from the launch.
        shadowOf(app).clearStartedServices();
        InstanceID.token = "tok-1";
        deliver(MyInstanceIDListenerService.class, new Intent("com.google.android.gms.iid.InstanceID"));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        // create() runs only onCreate. onHandleIntent is then called directly, so the registration
        // runs synchronously within the test.
        RegistrationIntentService service =
                Robolectric.buildService(RegistrationIntentService.class, started).create().get();
        service.onHandleIntent(started);
        // The new token is handed to Helpshift and saved under the registration id key.
        assertEquals("tok-1", Core.deviceTokens.get(0));
        assertEquals("tok-1", storedId());

        // A failed token request keeps the registered and stored id.
        InstanceID.token = null;
        service.onHandleIntent(started);
        // No second entry is added, so a null token is neither registered nor stored.
        assertEquals(1, Core.deviceTokens.size());
        assertEquals("tok-1", storedId());
    }

    @Test
    public void localNotificationShowsAppNameAndMessage() {
        Intent intent = new Intent().putExtra("notification_id", 7).putExtra("message", "Stamina full");
        new LocalNotificationReceiver().onReceive(app, intent);
        Notification n = shown(7, "CrashFever", "Stamina full");
        // Besides opening BULL, the tap intent carries the launcher category.
        assertTrue(shadowOf(n.contentIntent).getSavedIntent().hasCategory(Intent.CATEGORY_LAUNCHER));

        // Without an id the notification goes under 0; a Helpshift one goes to Helpshift.
        new LocalNotificationReceiver().onReceive(app, new Intent().putExtra("message", "m"));
        // With no notification_id extra, the notification is posted under id 0.
        shown(0, "CrashFever", "m");
        Intent hs = new Intent().putExtra("origin", "helpshift");
        new LocalNotificationReceiver().onReceive(app, hs);
        // assertSame shows the very intent object is handed to Helpshift instead of being shown.
        assertSame(hs, Core.pushIntents.get(0));
        // Only ids 7 and 0 are posted; the Helpshift intent added none.
        assertEquals(2, shadowOf(nm).size());
    }
}
