/*
 * Runs one-time product purchases through the store's billing service, which startSetup binds and
 * keeps in mService only when isBillingSupported answers OK. Every other call needs that service:
 * queryInventory reads product details in batches, launchPurchaseFlow opens the purchase screen,
 * and handleActivityResult then matches the result by the saved request code and listener.
 * consumeAsync consumes on a worker thread and reports on the main thread, while
 * getIncompletePurchases and restorePurchase read owned items page by page through queryOwned.
 * Each outcome is an IabResult, holding either a store code or one of the negative codes defined
 * here.
 */
package jp.ixdaro.Yggdrasil.billing.google;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;

import org.json.JSONException;

import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;

/**
 * In-app billing version 3 over the Play Store's billing service, for one-time ("inapp") products.
 * Every purchase the store returns is checked against the app's public key (SHA1withRSA over the
 * purchase JSON). Without a billing service, setup reports failure and each later call fails
 * through its result or exception.
 */
public class IabHelper {
	private static final String TAG = "IabHelper";

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;

	/**
	 * The helper's own codes are negative, so they never clash with the store codes listed above.
	 */
	public static final int IABHELPER_REMOTE_EXCEPTION = -1001;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_VERIFICATION_FAILED = -1003;
	public static final int IABHELPER_SEND_INTENT_FAILED = -1004;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;
	public static final int IABHELPER_MISSING_TOKEN = -1007;
	public static final int IABHELPER_UNKNOWN_ERROR = -1008;

	/**
	 * Every service call passes version 3 and the "inapp" type, so subscriptions are never
	 * queried.
	 */
	static final int API_VERSION = 3;
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String BIND_ACTION = "com.android.vending.billing.InAppBillingService.BIND";
	static final String BIND_PACKAGE = "com.android.vending";

	/**
	 * Keys of the Bundles the billing service returns and of the purchase screen's result Intent.
	 */
	static final String RESPONSE_CODE = "RESPONSE_CODE";
	static final String ITEM_ID_LIST = "ITEM_ID_LIST";
	static final String DETAILS_LIST = "DETAILS_LIST";
	static final String BUY_INTENT = "BUY_INTENT";
	static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	static final String INAPP_DATA_SIGNATURE = "INAPP_DATA_SIGNATURE";
	static final String INAPP_PURCHASE_DATA_LIST = "INAPP_PURCHASE_DATA_LIST";
	static final String INAPP_DATA_SIGNATURE_LIST = "INAPP_DATA_SIGNATURE_LIST";
	static final String INAPP_CONTINUATION_TOKEN = "INAPP_CONTINUATION_TOKEN";

	/** The store takes at most this many product ids per details query. */
	static final int SKU_DETAILS_BATCH = 20;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * Unlike the purchase listener, this one takes the purchase first and the result second.
	 */
	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	Context mContext;
	/**
	 * The Base64 X.509 public key, decoded again on every verifyPurchase.
	 */
	String mSignatureBase64;
	boolean mDebugLog = false;
	/** Null until setup succeeds, and again once the service disconnects. */
	IInAppBillingService mService;
	ServiceConnection mServiceConn;
	/**
	 * Bound to the main looper, so results posted by consumeAsync run on the UI thread.
	 */
	Handler mHandler = new Handler(Looper.getMainLooper());

	/**
	 * Set together by launchPurchaseFlow; a non-null mPurchaseListener means a purchase screen's
	 * result is still awaited.
	 */
	int mRequestCode;
	OnIabPurchaseFinishedListener mPurchaseListener;

	public IabHelper(Context ctx, String base64PublicKey) {
		mContext = ctx;
		mSignatureBase64 = base64PublicKey;
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	/**
	 * Binds the Play Store's billing service. The listener hears the result once the service
	 * connects, or at once when it can't be bound.
	 */
	public void startSetup(final OnIabSetupFinishedListener listener) {
		mServiceConn = new ServiceConnection() {
			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {
				// The generated asInterface returns null only for a null binder.
				IInAppBillingService billing = IInAppBillingService.Stub.asInterface(service);
				IabResult result;
				if (billing == null) {
					result = new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable on device.");
				} else {
					try {
						// Any answer other than 0 means billing is unsupported for this package
						// and type, and that code is passed to the listener.
						int response = billing.isBillingSupported(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP);
						result = new IabResult(response, response == BILLING_RESPONSE_RESULT_OK
								? "Setup successful." : "In-app billing v3 not supported.");
					} catch (RemoteException e) {
						result = new IabResult(IABHELPER_REMOTE_EXCEPTION, "RemoteException while setting up in-app billing.");
					}
					// The service is kept only on success, so on any failure checkService and the
					// null checks keep failing later calls.
					if (result.isSuccess()) {
						mService = billing;
					}
				}
				logDebug(result.toString());
				// onServiceConnected runs again when the service reconnects after a disconnect, so
				// the listener can hear more than one result.
				listener.onIabSetupFinished(result);
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Later calls fail as unavailable until a reconnect passes through
				// onServiceConnected again.
				mService = null;
			}
		};

		Intent serviceIntent = new Intent(BIND_ACTION);
		// The explicit package makes this an explicit Intent, which bindService requires from
		// Android 5.0.
		serviceIntent.setPackage(BIND_PACKAGE);
		// false means nothing could be bound, so the listener hears the failure at once on the
		// calling thread; true means the answer comes later through the connection.
		if (!mContext.bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE)) {
			listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable on device."));
		}
	}

	/**
	 * Queries the details of the given products (when querySkuDetails is true). Products the store
	 * doesn't know are absent from the inventory.
	 */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws IabException {
		// Throws code 3 before anything else when setup never succeeded or the service dropped.
		checkService();
		Inventory inv = new Inventory();
		// An empty inventory comes back when details aren't asked for, yet the service check above
		// still applies.
		if (!querySkuDetails || moreSkus == null) {
			return inv;
		}
		try {
			// Splits the ids into batches of SKU_DETAILS_BATCH; 45 ids give sub-lists [0,20),
			// [20,40) and [40,45), so three service calls.
			for (int start = 0; start < moreSkus.size(); start += SKU_DETAILS_BATCH) {
				Bundle query = new Bundle();
				// subList is only a view, and the Bundle needs an ArrayList, so each batch is
				// copied.
				query.putStringArrayList(ITEM_ID_LIST, new ArrayList<String>(
						moreSkus.subList(start, Math.min(start + SKU_DETAILS_BATCH, moreSkus.size()))));
				Bundle details = mService.getSkuDetails(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, query);
				int response = getResponseCode(details);
				// One failing batch throws, and the details already read from earlier batches are
				// lost with the inventory.
				if (response != BILLING_RESPONSE_RESULT_OK) {
					throw new IabException(response, "Error querying product details.");
				}
				ArrayList<String> list = details.getStringArrayList(DETAILS_LIST);
				if (list == null) {
					throw new IabException(IABHELPER_BAD_RESPONSE, "Product details response has no details list.");
				}
				for (String json : list) {
					// Keyed by productId, so a product id repeated across batches keeps its last
					// details.
					inv.addSkuDetails(new SkuDetails(json));
				}
			}
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while querying product details.", e);
		} catch (JSONException e) {
			throw new IabException(IABHELPER_BAD_RESPONSE, "Error parsing product details.", e);
		}
		return inv;
	}

	/**
	 * Opens the store's purchase screen for sku. Its result must be handed to handleActivityResult;
	 * the listener then hears the outcome. A failure before the screen opens reaches the listener
	 * at once.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		// With no service the listener hears code 3 at once, and no screen opens.
		if (mService == null) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE,
					"Billing service unavailable."), null);
			return;
		}
		try {
			// extraData is sent as the purchase's developer payload, which Purchase later reads
			// back from the JSON.
			Bundle buyIntentBundle = mService.getBuyIntent(API_VERSION, mContext.getPackageName(), sku, ITEM_TYPE_INAPP, extraData);
			int response = getResponseCode(buyIntentBundle);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				listener.onIabPurchaseFinished(new IabResult(response, "Unable to buy item " + sku), null);
				return;
			}
			PendingIntent pendingIntent = buyIntentBundle.getParcelable(BUY_INTENT);
			// Saved before the screen starts, because handleActivityResult uses these to recognise
			// the result; a second launch before that result replaces them, so only the later
			// listener hears back.
			mRequestCode = requestCode;
			mPurchaseListener = listener;
			// An empty fill-in Intent and zero flags keep the store's PendingIntent exactly as the
			// store built it.
			act.startIntentSenderForResult(pendingIntent.getIntentSender(), requestCode, new Intent(), 0, 0, 0);
		} catch (IntentSender.SendIntentException e) {
			// The listener was already saved above, so it is cleared, which keeps a stray result
			// from reaching it a second time.
			mPurchaseListener = null;
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_SEND_INTENT_FAILED, "Failed to send intent."), null);
		} catch (RemoteException e) {
			// Only getBuyIntent throws this, before any state is saved, so nothing needs clearing.
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_REMOTE_EXCEPTION, "Remote exception while starting purchase flow"), null);
		}
	}

	/**
	 * Takes the purchase screen's activity result. Returns false when it is not for the purchase
	 * in progress.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		// Results for other request codes, or results that arrive when no purchase is waiting, are
		// left for other handlers.
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		// Cleared before anyone is notified, so a repeated result for the same code returns false
		// and reports nothing.
		mPurchaseListener = null;

		// Checked before data, because a cancel can arrive with no data at all.
		if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
			return true;
		}
		if (data == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Null data in purchase result."), null);
			return true;
		}
		if (resultCode != Activity.RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
			return true;
		}
		// A missing response code counts as OK, as getResponseCode defines.
		int response = getResponseCode(data.getExtras());
		if (response != BILLING_RESPONSE_RESULT_OK) {
			listener.onIabPurchaseFinished(new IabResult(response, "Problem purchasing item."), null);
			return true;
		}
		String purchaseData = data.getStringExtra(INAPP_PURCHASE_DATA);
		String dataSignature = data.getStringExtra(INAPP_DATA_SIGNATURE);
		if (purchaseData == null || dataSignature == null) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_ERROR, "Purchase data or signature missing."), null);
			return true;
		}
		try {
			// Parsed before verification, so the failure message can name the sku; bad JSON goes
			// to the catch with a null purchase.
			Purchase purchase = new Purchase(purchaseData, dataSignature);
			if (!verifyPurchase(purchaseData, dataSignature)) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_VERIFICATION_FAILED,
						"Signature verification failed for sku " + purchase.getSku()), purchase);
				return true;
			}
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} catch (JSONException e) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
		}
		return true;
	}

	/**
	 * Consumes the purchase off the UI thread; the listener hears the result on the main thread.
	 */
	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		// consume makes a blocking binder call, so each request runs on its own new thread rather
		// than the caller's.
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabResult result;
				try {
					consume(purchase);
					result = new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase.getSku());
				} catch (IabException e) {
					// Only IabException is turned into a result; any other exception ends the
					// thread without calling the listener.
					result = e.getResult();
				}
				final IabResult r = result;
				// Posted to the main looper, so the listener always runs on the UI thread
				// whichever thread started the consume.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onConsumeFinished(purchase, r);
					}
				});
			}
		}).start();
	}

	void consume(Purchase purchase) throws IabException {
		checkService();
		// A null purchase or an empty token both give IABHELPER_MISSING_TOKEN before the store is
		// asked.
		String token = purchase == null ? null : purchase.getToken();
		if (TextUtils.isEmpty(token)) {
			throw new IabException(IABHELPER_MISSING_TOKEN, "Purchase is missing its token.");
		}
		try {
			// consumePurchase returns its code directly, not inside a Bundle.
			int response = mService.consumePurchase(API_VERSION, mContext.getPackageName(), token);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				throw new IabException(response, "Error consuming sku " + purchase.getSku());
			}
		} catch (RemoteException e) {
			throw new IabException(IABHELPER_REMOTE_EXCEPTION, "Remote exception while consuming.", e);
		}
	}

	/**
	 * The purchase JSON of every product the store says is owned (bought and not yet consumed).
	 * Empty when the store answers with an error.
	 */
	public ArrayList<String> getIncompletePurchases() throws RemoteException, JSONException {
		// Signals a missing service as RemoteException, which matches this method's throws list,
		// unlike checkService.
		if (mService == null) {
			throw new RemoteException("Billing service unavailable.");
		}
		ArrayList<String> data = new ArrayList<String>();
		// The signatures are gathered into a list that is thrown away, so the JSON returned here
		// is not checked against them.
		if (queryOwned(data, new ArrayList<String>()) != BILLING_RESPONSE_RESULT_OK) {
			// On an error, even pages already read are dropped and an empty list is returned.
			return new ArrayList<String>();
		}
		return data;
	}

	/**
	 * The owned purchase of productId, with its signature verified.
	 */
	public Purchase restorePurchase(String productId) throws RemoteException, JSONException, IabException {
		checkService();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		int response = queryOwned(data, signatures);
		if (response != BILLING_RESPONSE_RESULT_OK) {
			throw new IabException(response, "Error querying owned items.");
		}
		// The two lists are paired by index; a signature missing at index i becomes null, and if
		// that entry matches productId it fails verification.
		for (int i = 0; i < data.size(); i++) {
			String signature = i < signatures.size() ? signatures.get(i) : null;
			// Every entry is parsed before its sku is compared, so bad JSON in any entry throws,
			// even one that is not the product asked for.
			Purchase purchase = new Purchase(data.get(i), signature);
			// The first entry whose productId matches is the one returned.
			if (productId.equals(purchase.getSku())) {
				if (signature == null || !verifyPurchase(data.get(i), signature)) {
					throw new IabException(IABHELPER_VERIFICATION_FAILED, "Signature verification failed for sku " + productId);
				}
				return purchase;
			}
		}
		throw new IabException(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + productId);
	}

	/**
	 * Collects the owned purchases and their signatures over every page. Returns the store's
	 * response code.
	 */
	int queryOwned(ArrayList<String> data, ArrayList<String> signatures) throws RemoteException {
		// A null token asks for the first page; each reply's continuation token asks for the next
		// page, until one comes back null or empty.
		String continueToken = null;
		do {
			Bundle owned = mService.getPurchases(API_VERSION, mContext.getPackageName(), ITEM_TYPE_INAPP, continueToken);
			int response = getResponseCode(owned);
			if (response != BILLING_RESPONSE_RESULT_OK) {
				// An error on a later page returns its code while data and signatures keep the
				// earlier pages; both callers discard them.
				return response;
			}
			ArrayList<String> pageData = owned.getStringArrayList(INAPP_PURCHASE_DATA_LIST);
			ArrayList<String> pageSignatures = owned.getStringArrayList(INAPP_DATA_SIGNATURE_LIST);
			// A page without a list is treated as empty, so data and signatures can end up
			// different lengths.
			if (pageData != null) {
				data.addAll(pageData);
			}
			if (pageSignatures != null) {
				signatures.addAll(pageSignatures);
			}
			continueToken = owned.getString(INAPP_CONTINUATION_TOKEN);
		} while (!TextUtils.isEmpty(continueToken));
		return BILLING_RESPONSE_RESULT_OK;
	}

	/**
	 * True when signature (Base64) is the app key's SHA1withRSA signature of signedData.
	 */
	boolean verifyPurchase(String signedData, String signature) {
		try {
			// The key is rebuilt from Base64 on every call; a bad key string throws
			// IllegalArgumentException or a GeneralSecurityException, both caught below.
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(mSignatureBase64)));
			Signature sig = Signature.getInstance("SHA1withRSA");
			sig.initVerify(key);
			sig.update(signedData.getBytes("UTF-8"));
			// A signature that isn't valid Base64 throws IllegalArgumentException, which is
			// handled by the second catch.
			return sig.verify(Base64.decode(signature));
		} catch (GeneralSecurityException e) {
			Log.e(TAG, "Signature verification failed: " + e);
		} catch (IllegalArgumentException e) {
			Log.e(TAG, "Base64 decoding failed: " + e);
		} catch (java.io.UnsupportedEncodingException e) {
			Log.e(TAG, "UTF-8 unavailable: " + e);
		}
		// Every failure path ends here, so anything that can't be checked counts as not verified.
		return false;
	}

	private void checkService() throws IabException {
		if (mService == null) {
			throw new IabException(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing service unavailable.");
		}
	}

	/**
	 * The store's RESPONSE_CODE (an Integer or a Long); absent means OK.
	 */
	static int getResponseCode(Bundle b) {
		// A null Bundle and a missing key are both treated as OK.
		Object o = b == null ? null : b.get(RESPONSE_CODE);
		if (o == null) {
			return BILLING_RESPONSE_RESULT_OK;
		} else if (o instanceof Integer) {
			return ((Integer) o).intValue();
		} else if (o instanceof Long) {
			// The service may send the code as a Long; it is narrowed to int.
			return (int) ((Long) o).longValue();
		}
		// Any other type gives IABHELPER_BAD_RESPONSE (-1002).
		return IABHELPER_BAD_RESPONSE;
	}

	void logDebug(String msg) {
		if (mDebugLog) {
			Log.d(TAG, msg);
		}
	}
}
