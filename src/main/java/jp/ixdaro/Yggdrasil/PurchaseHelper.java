/*
 * Sends billing calls and activity lifecycle events to one purchase service chosen in init: the
 * Amazon service when DeviceHelper.isAmazonApps() is true, the Google one otherwise. The service
 * stays null until init runs, so every static method and lifecycle forward depends on init having
 * been called first. Each lifecycle override passes its arguments unchanged to the current
 * service.
 */
package jp.ixdaro.Yggdrasil;

import android.content.Intent;
import android.os.Bundle;

import jp.ixdaro.Yggdrasil.billing.AbstractPurchaseService;
import jp.ixdaro.Yggdrasil.billing.AmazonPurchaseService;
import jp.ixdaro.Yggdrasil.billing.GooglePurchaseService;
import jp.ixdaro.Yggdrasil.billing.PurchaseItem;
import jp.ixdaro.Yggdrasil.util.ActivityLifeCyclePropagator;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PurchaseHelper extends ActivityLifeCyclePropagator.SimpleLifeCycler {
    /**
     * Eagerly created singleton. init and the lifecycle overrides run on this object, while the
     * static methods read the static service field.
     */
    private static final PurchaseHelper instance = new PurchaseHelper();
    private static AbstractPurchaseService service = null;

    public static native void callbackSuccess();

    public static native void callbackFail(int error);

    public static native void callbackCancel();

    public static native void successRequestProducts(PurchaseItem[] items);

    public static native void verifyReceipt(String productType, String receipt, String packageNameOfSignature, String signature);

    public static native void verifyReceiptKindle(String productType, String receipt);

    public static PurchaseHelper getInstance() {
        return instance;
    }

    @Override
    public void init(Cocos2dxActivity activity) {
        if (DeviceHelper.isAmazonApps()) {
            service = new AmazonPurchaseService();
        } else {
            service = new GooglePurchaseService();
        }

        // Calling init again replaces the service, and the previous service receives no further
        // calls.
        service.init(activity);
    }

    public static void requestProducts(String[] products) {
        service.requestProducts(products);
    }

    public static void purchaseProduct(String productId) {
        service.purchaseProduct(productId);
    }

    public static void notifyFulfillment(String receipt) {
        service.notifyFulfillment(receipt);
    }

    public static String[] getIncompletePurchases() {
        return service.getIncompletePurchases();
    }

    public static void restorePurchase(String packageNameOfSignature) {
        service.restorePurchase(packageNameOfSignature);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        service.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        service.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        service.onDestroy();
    }

    @Override
    public void onPause() {
        service.onPause();
    }

    @Override
    public void onResume() {
        service.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        service.onSaveInstanceState(outState);
    }

    @Override
    public void onStop() {
        service.onStop();
    }
}
