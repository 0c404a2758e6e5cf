/*
 * Runs PurchaseHelper's Google Play path under Robolectric, with the billing bind routed to
 * InAppBillingStandInService, whose static helpers (addProduct, setPaid, addOwned, ownedData,
 * consumeRequests) play the store. The Game and Player shadows stand in for the game's native
 * side, and Game.calls records every callback in order. Each test launches BULL, calls the static
 * PurchaseHelper entry points, and checks Game.calls. Purchases are signed with a fresh RSA key,
 * so they fail verification against the app's own key until useTestKey installs a helper that
 * holds the test public key.
 */
package jp.ixdaro.Yggdrasil.billing;

import static com.android.vending.billing.InAppBillingStandInService.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.InAppBillingStandInService;


import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import jp.ixdaro.Yggdrasil.BULL;
import jp.ixdaro.Yggdrasil.MyHelper;
import jp.ixdaro.Yggdrasil.PurchaseHelper;
import jp.ixdaro.Yggdrasil.billing.google.Base64;
import jp.ixdaro.Yggdrasil.billing.google.IabHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboIntentSender;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

/** Google Play purchases, with the game's side played by shadows of the natives. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GooglePurchaseTest.Game.class, GooglePurchaseTest.Player.class})
public class GooglePurchaseTest {
    // Callbacks are logged in arrival order as mixed types: a "fail n" or "cancel" string, the
    // PurchaseItem array, or verifyReceipt's four arguments as a String array, so tests cast by
    // index.
    @Implements(PurchaseHelper.class)
    public static class Game {
        static final List<Object> calls = new ArrayList<>();
        @Implementation protected static void callbackFail(int error) { calls.add("fail " + error); }
        @Implementation protected static void callbackCancel() { calls.add("cancel"); }
        @Implementation protected static void successRequestProducts(PurchaseItem[] items) { calls.add(items); }
        @Implementation protected static void verifyReceipt(String a, String b, String c, String d) {
            calls.add(new String[] {a, b, c, d});
        }
    }

    // Supplies the player id read through MyHelper; a test changes id partway through a purchase
    // to reach -2001.
    @Implements(MyHelper.class)
    public static class Player {
        static String id;
        @Implementation protected static String getPlayerId() { return id; }
    }

    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";
    private BULL activity;
    private KeyPair keys;

    @Before
    public void setUp() throws Exception {
        Game.calls.clear();
        Player.id = "p1";
        reset();
        // sign() and useTestKey() both use this pair, so a signature made here verifies only after
        // useTestKey installs the matching public key.
        keys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
        Intent bind = new Intent(BIND).setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName("com.android.vending", "Billing"),
                Robolectric.setupService(InAppBillingStandInService.class).onBind(bind));
    }

    private void launch() {
        activity = Robolectric.buildActivity(BULL.class).setup().get();
        idle();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idle(); }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times, 10 ms apart (about 5 seconds), idling the main looper each time;
        // the final assert fails if the condition never holds.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) { Thread.sleep(10); idle(); }
        assertTrue(done.getAsBoolean());
    }

    private static void product(String id, String price, String micros) throws Exception {
        // With micros null the price_amount_micros key is left out, so gem2's 1200.5 in the first
        // test can only come from parsing "$1,200.50"; a non-null micros is appended as a bare
        // number.
        addProduct(String.format("{'productId':'%s','title':'T','description':'D',"
                + "'price':'%s','price_currency_code':'USD'%s}", id, price, micros == null ? "" : ",'price_amount_micros':" + micros));
    }

    /** The store's signature, made with the test's key (the app's key is the real store's). */
    private String sign(String data) throws Exception {
        Signature s = Signature.getInstance("SHA1withRSA");
        s.initSign(keys.getPrivate());
        s.update(data.getBytes("UTF-8"));
        return Base64.encode(s.sign());
    }

    private void useTestKey() {
        // The test key goes in X.509-encoded and Base64 as IabHelper takes it; idle() lets setup
        // run before the reflective swap, and from then on purchases and restores verify against
        // the test key.
        IabHelper helper = new IabHelper(activity, Base64.encode(keys.getPublic().getEncoded()));
        helper.startSetup(r -> { });
        idle();
        ReflectionHelpers.setStaticField(GooglePurchaseService.class, "mHelper", helper);
    }

    /** The player leaves the store's purchase screen; its result comes back through BULL. */
    private void finishPurchaseScreen() throws Exception {
        ShadowActivity.IntentSenderRequest req = shadowOf(activity).getLastIntentSenderRequest();
        Instrumentation.ActivityResult r = purchaseScreenResult(
                shadowOf(((RoboIntentSender) req.intentSender).getPendingIntent()).getSavedIntent());
        Intent data = r.getResultData();
        String purchase = data.getStringExtra("INAPP_PURCHASE_DATA");
        // Any returned purchase data is signed here with the test key, so it passes verification
        // only after useTestKey.
        if (purchase != null) {
            data.putExtra("INAPP_DATA_SIGNATURE", sign(purchase));
        }
        shadowOf(activity).callOnActivityResult(req.requestCode, r.getResultCode(), data);
        idle();
    }

    @Test
    public void productDetailsReachTheGameAsPurchaseItems() throws Exception {
        launch();
        product("gem1", "$1.20", "1200000");
        product("gem2", "$1,200.50", null);
        // No idle() follows, because the products have reached Game by the time requestProducts
        // returns.
        PurchaseHelper.requestProducts(new String[] {"gem1", "gem2"});
        PurchaseItem[] items = (PurchaseItem[]) Game.calls.get(0);
        PurchaseItem i = items[0];
        assertEquals("gem1 T D 1.2 $1.20 USD", String.join(" ", i.identifier, i.title, i.description,
                "" + i.price, i.displayPrice, i.currency));
        assertEquals(1200.5, items[1].price, 0);

        // A request that names an unknown sku ends in ERROR_UNKNOWN as the next call.
        PurchaseHelper.requestProducts(new String[] {"gem1", "unknown"});
        assertEquals("fail " + AbstractPurchaseService.ERROR_UNKNOWN, Game.calls.get(1));
    }

    @Test
    public void purchaseEndsCanceledFailedOrVerifiedWithThePlayersPayload() throws Exception {
        launch();
        for (String id : new String[] {"gem1", "gem2", "gem3"}) {
            product(id, "$1", null);
        }
        setPaid("gem2", "GPA.2", "tok2", "");
        setPaid("gem3", "GPA.3", "tok3", "");
        PurchaseHelper.purchaseProduct("gem1"); // not paid
        finishPurchaseScreen();
        PurchaseHelper.purchaseProduct("gem9"); // not sold
        idle();
        PurchaseHelper.purchaseProduct("gem2"); // not signed with the app's key
        finishPurchaseScreen();
        // -1003 is gem2 failing verification, because the app still holds its own key.
        assertEquals(Arrays.asList("cancel", "fail 4", "fail -1003"), Game.calls);

        useTestKey();
        PurchaseHelper.purchaseProduct("gem3");
        // The id changes while the purchase screen is open, so the ids at purchase and at result
        // differ, and the purchase ends in -2001.
        Player.id = "p2";
        finishPurchaseScreen();
        assertEquals("fail -2001", Game.calls.get(3));
        setPaid("gem1", "GPA.1", "tok1", "");
        PurchaseHelper.purchaseProduct("gem1");
        finishPurchaseScreen();
        // Index 2 of ownedData holds gem1's purchase JSON; verifyReceipt must get the sku, the
        // order id, that JSON's test-key signature and its Base64.
        String json = ownedData.get(2);
        assertArrayEquals(new String[] {"gem1", "GPA.1", sign(json), Base64.encode(json.getBytes())},
                (String[]) Game.calls.get(4));
    }

    @Test
    public void incompleteAndRestoreComeFromOwnedAndFulfilmentConsumes() throws Exception {
        launch();
        String json = "{'orderId':'GPA.1','productId':'gem1','purchaseToken':'tok1'}";
        addOwned(json, sign(json));
        assertArrayEquals(new String[] {"gem1"}, PurchaseHelper.getIncompletePurchases());
        PurchaseHelper.restorePurchase("gem1"); // not signed with the app's key
        idle();
        PurchaseHelper.restorePurchase("gem2");
        idle();
        // gem1 fails verification with the app's key (-1003); gem2 is not owned (8).
        assertEquals(Arrays.asList("fail -1003", "fail 8"), Game.calls);

        useTestKey();
        PurchaseHelper.restorePurchase("gem1");
        assertEquals("GPA.1", ((String[]) Game.calls.get(2))[1]);
        PurchaseHelper.notifyFulfillment("GPA.1");
        // Fulfilment goes by order id and consumes through the purchase token; it completes
        // asynchronously, so the test waits until the owned entry is gone.
        await(() -> ownedData.isEmpty());
        PurchaseHelper.notifyFulfillment("GPA.1"); // no longer owned: the consume fails
        await(() -> Game.calls.size() == 4);
        assertEquals("fail 8", Game.calls.get(3));
        assertEquals(Arrays.asList("tok1", "tok1"), consumeRequests);
    }

    @Test
    public void withoutBillingServiceTheGameHearsFailure() throws Exception {
        // Binding to the billing action now fails, so each of the four PurchaseHelper calls below
        // reports 3.
        shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(BIND);
        launch();
        PurchaseHelper.requestProducts(new String[] {"gem1"});
        PurchaseHelper.purchaseProduct("gem1");
        PurchaseHelper.restorePurchase("gem1");
        assertEquals(0, PurchaseHelper.getIncompletePurchases().length);
        PurchaseHelper.notifyFulfillment("GPA.1");
        await(() -> Game.calls.size() == 4);
        assertEquals(Arrays.asList("fail 3", "fail 3", "fail 3", "fail 3"), Game.calls);
    }
}
