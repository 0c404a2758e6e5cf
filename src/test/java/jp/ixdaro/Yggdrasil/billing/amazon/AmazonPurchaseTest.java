/*
 * Runs PurchaseHelper on an install whose installer is the Amazon Appstore, with the
 * PurchasingService stub playing the Appstore and the Game shadow logging each native callback as
 * a string. The stub posts every answer to the main looper, so each request is followed by idle()
 * before its callbacks are checked. calls() drains the log, so each assertion sees only what
 * arrived since the previous one. Tests either preset the stub's catalogue, user, paid skus and
 * receipts before launching BULL, or feed a response straight into the registered listener to
 * reach statuses the stub never sends.
 */
package jp.ixdaro.Yggdrasil.billing.amazon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jp.ixdaro.Yggdrasil.BULL;
import jp.ixdaro.Yggdrasil.PurchaseHelper;
import jp.ixdaro.Yggdrasil.billing.PurchaseItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** PurchaseHelper on an Amazon install, through IapHelper and the Appstore stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AmazonPurchaseTest.Game.class)
public class AmazonPurchaseTest {

    /** The game's C++ side: records each native callback. */
    @Implements(PurchaseHelper.class)
    public static class Game {
        static final List<String> calls = new ArrayList<String>();
        static PurchaseItem[] items;

        @Implementation protected static void callbackFail(int error) { calls.add("fail " + error); }
        @Implementation protected static void callbackCancel() { calls.add("cancel"); }
        /**
         * Only the array's arrival is logged; its contents are checked through items.
         */
        @Implementation protected static void successRequestProducts(PurchaseItem[] products) { items = products; calls.add("products"); }
        @Implementation protected static void verifyReceiptKindle(String user, String receipt) { calls.add("verify " + user + " " + receipt); }
    }

    @Before
    public void amazonInstall() {
        // PurchasingService keeps its state in statics, so the stub and the Game records are
        // cleared before every test.
        PurchasingService.reset();
        Game.calls.clear();
        Game.items = null;
        Application app = RuntimeEnvironment.getApplication();
        // Records the Amazon Appstore as installer of the app's own package before BULL is
        // launched.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
    }

    /**
     * Returns the controller so that a test can later pause and resume the same activity.
     */
    private static ActivityController<BULL> launch() {
        ActivityController<BULL> bull = Robolectric.buildActivity(BULL.class).setup();
        idle();
        return bull;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static List<String> calls() {
        List<String> seen = new ArrayList<String>(Game.calls);
        Game.calls.clear();
        return seen;
    }

    @Test
    public void productsReachTheGameInRequestOrder() {
        PurchasingService.setCatalogue(new Product("gem_a", "5 gems", "A few", "¥120"),
                new Product("gem_b", "30 gems", "Some", "¥600"),
                new Product("gem_c", "100 gems", "Many", "$1,200.50"));
        launch();

        // Duplicates collapse; gem_x is not in the answer and leaves no hole.
        PurchaseHelper.requestProducts(new String[] {"gem_c", "gem_x", "gem_a", "gem_c", "gem_b"});
        idle();
        // The request set keeps first-appearance order and drops the second gem_c, while gem_x is
        // still asked for.
        assertEquals(Arrays.asList("gem_c", "gem_x", "gem_a", "gem_b"), new ArrayList<String>(PurchasingService.productDataRequests.get(0)));
        assertEquals(Arrays.asList("products"), calls());
        assertEquals(3, Game.items.length);
        // Items follow request order (gem_c, gem_a, gem_b), and the price 1200.5 is parsed from
        // "$1,200.50".
        PurchaseItem c = Game.items[0];
        assertEquals("gem_c 100 gems Many $1,200.50 1200.5", c.identifier + " " + c.title + " " + c.description + " " + c.displayPrice + " " + c.price);
        assertEquals("gem_a", Game.items[1].identifier);
        assertEquals("gem_b", Game.items[2].identifier);
    }

    @Test
    public void failedOrUnsupportedProductRequestGivesUnknownError() {
        launch(); // no catalogue: the device has no Appstore
        PurchaseHelper.requestProducts(new String[] {"gem_a"});
        idle();
        // Without a catalogue the stub answers NOT_SUPPORTED; a FAILED answer is injected directly
        // here, and both give -9999.
        PurchasingService.listener.onProductDataResponse(new ProductDataResponse(ProductDataResponse.RequestStatus.FAILED, null));
        idle();
        assertEquals(Arrays.asList("fail -9999", "fail -9999"), calls());
    }

    @Test
    public void eachPurchaseStatusGivesItsCallback() {
        PurchasingService.setUser("user-1");
        PurchasingService.setPaid("gem_a", new Receipt("receipt-1", false));
        launch();
        // Drains whatever launch reported, so the next assertion sees only the purchases.
        calls();

        PurchaseHelper.purchaseProduct("gem_a");
        PurchaseHelper.purchaseProduct("gem_b"); // unpaid: FAILED
        idle();
        assertEquals(Arrays.asList("gem_a", "gem_b"), PurchasingService.purchaseRequests);
        // The paid gem_a is verified with the user and receipt ids, and the stub's FAILED for
        // gem_b reaches the game as a cancel.
        assertEquals(Arrays.asList("verify user-1 receipt-1", "cancel"), calls());

        for (PurchaseResponse.RequestStatus status : new PurchaseResponse.RequestStatus[] {
                PurchaseResponse.RequestStatus.INVALID_SKU, PurchaseResponse.RequestStatus.ALREADY_PURCHASED,
                PurchaseResponse.RequestStatus.NOT_SUPPORTED}) {
            // These statuses are injected because the stub never sends them; each gives -9999, and
            // the status name labels a failing assertion.
            PurchasingService.listener.onPurchaseResponse(new PurchaseResponse(status, null, null));
            idle();
            assertEquals(status.name(), Arrays.asList("fail -9999"), calls());
        }
    }

    @Test
    public void resumeFillsIncompleteListAndRestoreNeedsUser() {
        ActivityController<BULL> bull = launch();
        // No Appstore user: nothing asked after user data, restore fails.
        assertEquals(1, PurchasingService.userDataRequests);
        assertEquals(0, PurchasingService.purchaseUpdatesRequests.size());
        assertEquals(0, PurchaseHelper.getIncompletePurchases().length);
        PurchaseHelper.restorePurchase("receipt-1");
        idle();
        assertEquals(Arrays.asList("fail -1"), calls());

        PurchasingService.setUser("user-1");
        PurchasingService.setReceipts(new Receipt("receipt-1", false), new Receipt("receipt-2", true),
                new Receipt("receipt-3", false));
        // Pausing and resuming asks for user data again; with a user now known, a purchase-updates
        // request follows with reset false.
        bull.pause().resume();
        idle();
        assertEquals(2, PurchasingService.userDataRequests);
        assertEquals(Arrays.asList(false), PurchasingService.purchaseUpdatesRequests);
        // receipt-2 is canceled, so it is left out of the incomplete list.
        assertArrayEquals(new String[] {"receipt-1", "receipt-3"}, PurchaseHelper.getIncompletePurchases());

        PurchaseHelper.restorePurchase("receipt-1");
        idle();
        assertEquals(Arrays.asList("verify user-1 receipt-1"), calls());

        PurchaseHelper.notifyFulfillment("receipt-1");
        // The fulfilment is recorded at once, with no idle(), as FULFILLED under the receipt id.
        assertEquals(FulfillmentResult.FULFILLED, PurchasingService.fulfillments.get("receipt-1"));
    }

    @Test
    public void priceNumericRules() {
        // Price parsing is exercised on an IapHelper built with a null argument.
        IapHelper helper = new IapHelper(null);
        assertEquals(1200.5f, helper.getPriceNumeric("$1,200.50"), 0);
        assertEquals(120f, helper.getPriceNumeric("120円"), 0);
        assertEquals(0f, helper.getPriceNumeric("US$1.99"), 0); // inner sign: 0
        // A sign with no digits, or two decimal points, throws NumberFormatException instead of
        // giving 0.
        for (String bad : new String[] {"$", "1.2.3"}) {
            try {
                helper.getPriceNumeric(bad);
                fail(bad);
            } catch (NumberFormatException expected) {
            }
        }
    }
}
