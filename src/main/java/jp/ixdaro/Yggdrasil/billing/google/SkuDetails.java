/*
 * Keeps the raw JSON for callers and extracts productId, which Inventory uses as its key. A
 * missing productId yields an empty id.
 */
package jp.ixdaro.Yggdrasil.billing.google;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One product's details as the store's JSON.
 */
public class SkuDetails {
	String mSku;
	String mJson;

	public SkuDetails(String json) throws JSONException {
		mJson = json;
		mSku = new JSONObject(json).optString("productId");
	}

	public String getSku() { return mSku; }

	public String getJson() { return mJson; }
}
