/*
 * Stand-in for the Play Store's billing service (bound by the action
 * com.android.vending.billing.InAppBillingService.BIND in package com.android.vending). It answers
 * unpaid: its catalogue, the products marked paid and the owned purchases come only from a test's own
 * calls (addProduct, setPaid, addOwned); a purchase of anything else ends canceled. It makes no
 * signature: a paid purchase carries the signature the test gave. Not declared in the manifest; a
 * test binds it with ShadowApplication.setComponentNameAndServiceForBindServiceForIntent.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.app.Instrumentation;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Every call ignores apiVersion and type, where the Play Store answers an unsupported API version
 * or type with an error code.
 */
public class InAppBillingStandInService extends Service {
    public static final String EXTRA_PACKAGE = "packageName";
    public static final String EXTRA_SKU = "productId";
    public static final String EXTRA_PAYLOAD = "developerPayload";

    /** Product details JSON by product id. */
    static final Map<String, String> catalogue = new HashMap<String, String>();
    /** Products a test marked paid: {orderId, purchaseToken, signature}. */
    static final Map<String, String[]> paid = new HashMap<String, String[]>();
    /** Owned purchases (JSON) and their signatures, as the store lists them. */
    public static final List<String> ownedData = new CopyOnWriteArrayList<String>();
    public static final List<String> ownedSignatures = new CopyOnWriteArrayList<String>();
    /** Every purchase token the app asked to consume. */
    public static final List<String> consumeRequests = new CopyOnWriteArrayList<String>();

    public static void reset() {
        catalogue.clear();
        paid.clear();
        ownedData.clear();
        ownedSignatures.clear();
        consumeRequests.clear();
    }

    public static void addProduct(String detailsJson) throws JSONException {
        catalogue.put(new JSONObject(detailsJson).getString("productId"), detailsJson);
    }

    public static void setPaid(String sku, String orderId, String purchaseToken, String signature) {
        paid.put(sku, new String[] {orderId, purchaseToken, signature});
    }

    public static void addOwned(String purchaseJson, String signature) {
        ownedData.add(purchaseJson);
        ownedSignatures.add(signature);
    }

    /**
     * What the purchase screen opened by buyIntent gives back: canceled unless the product was marked
     * paid; then the purchase (holding the app's developer payload) and the test's signature, and the
     * product becomes owned.
     */
    public static Instrumentation.ActivityResult purchaseScreenResult(Intent buyIntent) throws JSONException {
        String sku = buyIntent.getStringExtra(EXTRA_SKU);
        String[] p = paid.get(sku);
        if (p == null) {
            return new Instrumentation.ActivityResult(Activity.RESULT_CANCELED,
                    new Intent().putExtra("RESPONSE_CODE", 1));
        }
        // Unlike the Play Store's purchase data, this JSON has no purchaseTime field.
        String json = new JSONObject()
                .put("orderId", p[0])
                .put("packageName", buyIntent.getStringExtra(EXTRA_PACKAGE))
                .put("productId", sku)
                .put("purchaseState", 0)
                .put("developerPayload", buyIntent.getStringExtra(EXTRA_PAYLOAD))
                .put("purchaseToken", p[1])
                .toString();
        addOwned(json, p[2]);
        return new Instrumentation.ActivityResult(Activity.RESULT_OK, new Intent()
                .putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", json)
                .putExtra("INAPP_DATA_SIGNATURE", p[2]));
    }

    private static int indexOwned(String key, String value) {
        for (int i = 0; i < ownedData.size(); i++) {
            try {
                if (value.equals(new JSONObject(ownedData.get(i)).optString(key))) {
                    return i;
                }
            } catch (JSONException e) {
                // not a purchase: skipped
            }
        }
        return -1;
    }

    private final IInAppBillingService.Stub binder = new IInAppBillingService.Stub() {
        @Override
        public int isBillingSupported(int apiVersion, String packageName, String type) {
            return 0;
        }

        @Override
        public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
            ArrayList<String> details = new ArrayList<String>();
            for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
                if (catalogue.containsKey(sku)) {
                    details.add(catalogue.get(sku));
                }
            }
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("DETAILS_LIST", details);
            return b;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type,
                String developerPayload) {
            Bundle b = new Bundle();
            if (!catalogue.containsKey(sku)) {
                b.putInt("RESPONSE_CODE", 4); // item unavailable
                return b;
            }
            if (indexOwned("productId", sku) >= 0) {
                b.putInt("RESPONSE_CODE", 7); // item already owned
                return b;
            }
            Intent screen = new Intent("com.android.vending.billing.PURCHASE")
                    .putExtra(EXTRA_PACKAGE, packageName)
                    .putExtra(EXTRA_SKU, sku)
                    .putExtra(EXTRA_PAYLOAD, developerPayload);
            b.putInt("RESPONSE_CODE", 0);
            // Sending this opens no store screen, unlike the Play Store's BUY_INTENT; a test
            // answers it through purchaseScreenResult.
            b.putParcelable("BUY_INTENT", PendingIntent.getActivity(InAppBillingStandInService.this, 0, screen,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            return b;
        }

        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle b = new Bundle();
            b.putInt("RESPONSE_CODE", 0);
            b.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<String>(ownedData));
            b.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", new ArrayList<String>(ownedSignatures));
            return b;
        }

        @Override
        public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
            consumeRequests.add(purchaseToken);
            int i = indexOwned("purchaseToken", purchaseToken);
            if (i < 0) {
                return 8; // item not owned
            }
            ownedData.remove(i);
            ownedSignatures.remove(i);
            return 0;
        }
    };

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
