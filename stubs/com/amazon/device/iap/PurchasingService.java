/*
 * Stand-in for Amazon in-app purchasing (com.amazon.device.iap.PurchasingService). The real service
 * talks to the Amazon Appstore app, which can't be had. This one sends nothing anywhere: it keeps the
 * registered listener and each request, and answers the listener on the main looper as a device
 * without the Appstore does (product and user data NOT_SUPPORTED, a purchase FAILED, no receipts).
 * A catalogue, a user, paid skus and receipts come only from a test's own calls below.
 */
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {
    /** What the project handed over. */
    public static Context context;
    public static PurchasingListener listener;
    public static final List<Set<String>> productDataRequests = new ArrayList<Set<String>>();
    public static final List<String> purchaseRequests = new ArrayList<String>();
    public static final Map<String, FulfillmentResult> fulfillments = new LinkedHashMap<String, FulfillmentResult>();
    public static final List<Boolean> purchaseUpdatesRequests = new ArrayList<Boolean>();
    public static int userDataRequests;

    /** Set only by a test; null or empty means what a device without the Appstore has. */
    private static Map<String, Product> catalogue;
    private static UserData user;
    private static final Map<String, Receipt> paid = new HashMap<String, Receipt>();
    private static final List<Receipt> receipts = new ArrayList<Receipt>();

    private PurchasingService() {
    }

    public static void registerListener(Context context, PurchasingListener listener) {
        PurchasingService.context = context;
        PurchasingService.listener = listener;
    }

    /**
     * Returns nothing here, while Amazon's getProductData, purchase, getUserData and
     * getPurchaseUpdates each return a RequestId.
     */
    public static void getProductData(Set<String> skus) {
        productDataRequests.add(skus);
        final ProductDataResponse response;
        if (catalogue == null) {
            response = new ProductDataResponse(ProductDataResponse.RequestStatus.NOT_SUPPORTED, null);
        } else {
            Map<String, Product> found = new HashMap<String, Product>();
            for (String sku : skus) {
                if (catalogue.containsKey(sku)) {
                    found.put(sku, catalogue.get(sku));
                }
            }
            // Skus missing from the catalogue are simply left out, whereas Amazon's response
            // reports them as unavailable skus.
            response = new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, found);
        }
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onProductDataResponse(response);
            }
        });
    }

    public static void purchase(String sku) {
        purchaseRequests.add(sku);
        Receipt receipt = paid.remove(sku);
        final PurchaseResponse response = receipt == null
                ? new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, user, null)
                : new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, user, receipt);
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseResponse(response);
            }
        });
    }

    public static void getUserData() {
        userDataRequests++;
        final UserDataResponse response = user == null
                ? new UserDataResponse(UserDataResponse.RequestStatus.NOT_SUPPORTED, null)
                : new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL, user);
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onUserDataResponse(response);
            }
        });
    }

    public static void getPurchaseUpdates(boolean reset) {
        purchaseUpdatesRequests.add(reset);
        // The reset flag is only recorded, and all set receipts come back every time; with reset
        // false, Amazon returns only the receipts since the last call.
        final PurchaseUpdatesResponse response = new PurchaseUpdatesResponse(new ArrayList<Receipt>(receipts));
        answer(new Runnable() {
            @Override
            public void run() {
                listener.onPurchaseUpdatesResponse(response);
            }
        });
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult result) {
        fulfillments.put(receiptId, result);
    }

    private static void answer(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- a test plays the Appstore's side ----

    /** The Appstore's catalogue; any product request is then answered SUCCESSFUL. */
    public static void setCatalogue(Product... products) {
        catalogue = new HashMap<String, Product>();
        for (Product product : products) {
            catalogue.put(product.getSku(), product);
        }
    }

    /** The signed-in Appstore user. */
    public static void setUser(String userId) {
        user = new UserData(userId);
    }

    /** The next purchase of sku is paid and ends with this receipt. */
    public static void setPaid(String sku, Receipt receipt) {
        paid.put(sku, receipt);
    }

    /** The receipts a purchase-updates request returns. */
    public static void setReceipts(Receipt... owned) {
        receipts.clear();
        for (Receipt receipt : owned) {
            receipts.add(receipt);
        }
    }

    public static void reset() {
        context = null;
        listener = null;
        productDataRequests.clear();
        purchaseRequests.clear();
        fulfillments.clear();
        purchaseUpdatesRequests.clear();
        userDataRequests = 0;
        catalogue = null;
        user = null;
        paid.clear();
        receipts.clear();
    }
}
