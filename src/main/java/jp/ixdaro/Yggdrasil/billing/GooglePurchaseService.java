/*
 * Implements the contract over Google Play billing through IabHelper. purchaseProduct launches a
 * purchase flow tagged with a per-player payload. When the purchase succeeds and the payload
 * matches, it stores the Purchase in a static field and sends the receipt to
 * PurchaseHelper.verifyReceipt. restorePurchase fills the same field, and notifyFulfillment later
 * consumes whatever purchase that field holds. onActivityResult must be forwarded so the
 * purchase-flow result reaches its listener. requestProducts and getIncompletePurchases call
 * IabHelper synchronously and report to PurchaseHelper on the calling thread, not through the
 * GL-thread helpers.
 */
package jp.ixdaro.Yggdrasil.billing;

import android.content.Intent;
import android.os.RemoteException;

import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.ixdaro.Yggdrasil.CryptoHelper;
import jp.ixdaro.Yggdrasil.MyHelper;
import jp.ixdaro.Yggdrasil.PurchaseHelper;
import jp.ixdaro.Yggdrasil.billing.google.Base64;
import jp.ixdaro.Yggdrasil.billing.google.IabException;
import jp.ixdaro.Yggdrasil.billing.google.IabHelper;
import jp.ixdaro.Yggdrasil.billing.google.IabResult;
import jp.ixdaro.Yggdrasil.billing.google.Inventory;
import jp.ixdaro.Yggdrasil.billing.google.Purchase;
import jp.ixdaro.Yggdrasil.billing.google.SkuDetails;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class GooglePurchaseService extends AbstractPurchaseService {

	/**
	 * Request code given to launchPurchaseFlow; it identifies the activity result that is later
	 * passed to handleActivityResult.
	 */
	private static final int REQUEST_PURCHASE_FLOW = 10001;

	private static final String PAYLOAD_ADDITIONAL = "3lhto28w";

	/**
	 * This field is static, so every instance shares the helper created by the most recent init.
	 */
	private static IabHelper mHelper;

	@Override
	public void init(Cocos2dxActivity activity) {
		super.init(activity);
		String base64EncodedPublicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAm52f8i/bNEvLXScg6A5YaU1iVq8dmvaQjyIrzelI42whJfcYzQhKba4oS3eLjMxmfbHb1WxJ49lBlqa/WoAtLTUdtQyBVKgLCNkxDfo+vL7tw03ho9hrjyLTFIQmkEa0B/74dGumDKMu9wAuGS7sEqhdny68qU9MlkmQQhiNaTyR114xETs9Tslvo7tT6EELmTwJZakeEatejjOd4+J2Sp90I/iiENwtotfPmKiV94WqiIdUp1aHmNJ7gpH86v6m8LZv4S0YbC+GQn28J0MvqEiz7Mx/hi4Wx9rviITTCg+aVwUfjv7FRPWAyR0nDJYC2DZbIdEOXCutpovTr6i3LwIDAQAB";
		mHelper = new IabHelper(mActivity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			@Override
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
					// TODO Fail
					return;
				}
			}
		});
	}

	@Override
	public String [] getIncompletePurchases() {
		String [] ids;
		try {
			// Each entry is a JSON string. A missing productId becomes an empty string through
			// optString, and any remote or parse failure discards the ids read so far and returns
			// an empty array.
			ArrayList<String> jsonData = mHelper.getIncompletePurchases();
			ids = new String[jsonData.size()];
			for(int i = 0; i < jsonData.size(); i++){
				JSONObject jsonObject = new JSONObject(jsonData.get(i));
				ids[i] = jsonObject.optString("productId");
			}
		} catch (RemoteException e) {
			ids = new String[0];
		} catch (JSONException e) {
			ids = new String[0];
		}
		return ids;
	}

	/**
	 * Holds the last purchase that passed the payload check or was restored. notifyFulfillment
	 * consumes this object and does not use its receiptId argument.
	 */
	private static Purchase purchase;

	/**
	 * 決済の終了を通知
	 */
	@Override
	public void notifyFulfillment(String receiptId) {
		// Runs the consume from the UI thread. A successful consume sends no callback; a failure
		// reports the store response code.
		mActivity.runOnUiThread(new Thread(){
			@Override
			public void run()
			{
				mHelper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
					@Override
					public void onConsumeFinished(Purchase purchase, IabResult result) {
						if (result.isSuccess()) {
							// nop
						}else {
							callbackFailOnGLThread(result.getResponse());
						}
					}
				});
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		mHelper.handleActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void purchaseProduct(String productId) {
		// The payload is the SHA-256 hash of productId plus the current player id plus the fixed
		// suffix. It is recomputed from the returned SKU, so a purchase made under a different
		// player id fails the check.
		String payload = getDeveloperPayload(productId);
		mHelper.launchPurchaseFlow(mActivity, productId, REQUEST_PURCHASE_FLOW,
				new IabHelper.OnIabPurchaseFinishedListener() {
					@Override
					public void onIabPurchaseFinished(IabResult result, Purchase info) {
						if (result.isCancel()) {
							callbackCancelOnGLThread();
						} else if (result.isFailure()) {
							callbackFailOnGLThread(result.getResponse());
						} else if (!info.getDeveloperPayload().equals(getDeveloperPayload(info.getSku()))) {
							callbackFailOnGLThread(AbstractPurchaseService.ERROR_PAYLOAD_MISMATCH);
						} else {
							// The purchase is stored before verification so that a later
							// notifyFulfillment can consume it.
							purchase = info;
							// The raw purchase JSON is Base64-encoded using the platform default
							// charset before it is sent for verification.
							PurchaseHelper.verifyReceipt(info.getSku(),
									info.getOrderId(),
									info.getSignature(),
									Base64.encode(info.getOriginalJson().getBytes()));
						}
					}
				}, payload);
	}

	@Override
	public void requestProducts(String[] productId) {

		List<String> ids = new ArrayList<String>(productId.length);
		for (int i = 0; i < productId.length; i++) {
			ids.add(productId[i]);
		}
		try {
			Inventory inventory = mHelper.queryInventory(true,
					ids);
			// The array is sized to the request. A SKU absent from the inventory gives a null
			// detail, and the resulting exception falls into the final catch as ERROR_UNKNOWN.
			PurchaseItem[] items = new PurchaseItem[productId.length];
			for (int i = 0; i < productId.length; i++) {
				SkuDetails detail = inventory
						.getSkuDetails(productId[i]);
				JSONObject object = new JSONObject(detail.getJson());
				NumberFormat nf;
				double price;
				if (object.has("price_amount_micros")) {
					nf = NumberFormat.getInstance();
					String v = object.optString("price_amount_micros");
					// Micros are divided by one million, for example "1990000" becomes 1.99.
					price = nf.parse(v).doubleValue() / 1000000;
				} else {
					// Without micros, the number is read from the display string, and a
					// ParseException there is reported as ERROR_UNKNOWN.
					price = decodePrice(object.optString("price"));
				}
				PurchaseItem item = new PurchaseItem();
				item.identifier = object.getString("productId");
				item.title = object.getString("title");
				item.description = object.getString("description");
				item.price = price;
				item.displayPrice = object.getString("price");
				item.currency = object.getString("price_currency_code");
				items[i] = item;
			}
			PurchaseHelper.successRequestProducts(items);
		} catch (IabException e) {
			// JSONException is caught before the general Exception, so a malformed detail reports
			// ERROR_INVALID_JSON rather than ERROR_UNKNOWN.
			PurchaseHelper.callbackFail(e.getResult().getResponse());
		} catch (JSONException e) {
			PurchaseHelper.callbackFail(AbstractPurchaseService.ERROR_INVALID_JSON);
		} catch (Exception e) {
			PurchaseHelper.callbackFail(AbstractPurchaseService.ERROR_UNKNOWN);
		}
	}

	@Override
	public void restorePurchase(String productId) {
		try {
			// On success, the restored purchase replaces the stored one and goes through the same
			// verification call as a new purchase.
			purchase = mHelper.restorePurchase(productId);
			PurchaseHelper.verifyReceipt(purchase.getSku(),
					purchase.getOrderId(),
					purchase.getSignature(),
					Base64.encode(purchase.getOriginalJson()
							.getBytes()));
		} catch (RemoteException e) {
			callbackFailOnGLThread(AbstractPurchaseService.ERROR_UNKNOWN);
		} catch (JSONException e) {
			callbackFailOnGLThread(AbstractPurchaseService.ERROR_INVALID_JSON);
		} catch (IabException e) {
			callbackFailOnGLThread(e.getResult().getResponse());
		}
	}

	private double decodePrice(String value) throws ParseException {
		// 数字とカンマ、ドット以外の文字列を除去する
		Pattern p = Pattern.compile("[0-9,.]+");
		Matcher matcher = p.matcher(value);
		// Only the first run of digits, commas and dots is kept, so "¥1,200" gives "1,200". A
		// string with no digits gives an empty string, and parsing it throws ParseException.
		String str = matcher.find() ? value.substring(matcher.start(), matcher.end()) : "";

		// Parsing follows the default locale, so "1,200" reads as 1200 where the comma groups
		// digits and as 1.2 where the comma is the decimal mark.
		NumberFormat nf = NumberFormat.getInstance();
		return nf.parse(str).doubleValue();
	}

	private static String getDeveloperPayload(String productId) {
		return CryptoHelper.encryptSHA256(productId
				+ MyHelper.getPlayerId() + PAYLOAD_ADDITIONAL);
	}
}
