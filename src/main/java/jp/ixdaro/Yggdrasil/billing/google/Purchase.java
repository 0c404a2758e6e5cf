/*
 * Parses the store's purchase JSON once, keeping the raw text and the signature unchanged for
 * verification. optString yields an empty value for missing keys, so no getter returns null except
 * getSignature, which IabHelper.restorePurchase can leave null.
 */
package jp.ixdaro.Yggdrasil.billing.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the store reports it: its JSON and the store's signature of that JSON.
 */
public class Purchase {
	String mOrderId;
	String mSku;
	String mDeveloperPayload;
	String mToken;
	String mOriginalJson;
	String mSignature;

	public Purchase(String jsonPurchaseInfo, String signature) throws JSONException {
		mOriginalJson = jsonPurchaseInfo;
		JSONObject o = new JSONObject(mOriginalJson);
		mOrderId = o.optString("orderId");
		mSku = o.optString("productId");
		mDeveloperPayload = o.optString("developerPayload");
		// When "token" is absent, the value falls back to "purchaseToken"; when both are absent
		// the token is empty, and IabHelper.consume rejects that as a missing token.
		mToken = o.optString("token", o.optString("purchaseToken"));
		mSignature = signature;
	}

	public String getOrderId() { return mOrderId; }

	public String getSku() { return mSku; }

	public String getDeveloperPayload() { return mDeveloperPayload; }

	public String getToken() { return mToken; }

	public String getOriginalJson() { return mOriginalJson; }

	public String getSignature() { return mSignature; }
}
