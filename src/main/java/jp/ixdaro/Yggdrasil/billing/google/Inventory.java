/*
 * Filled only through the package-private addSkuDetails, so callers see a read-only view; a
 * repeated product id keeps the last details added.
 */
package jp.ixdaro.Yggdrasil.billing.google;

import java.util.HashMap;
import java.util.Map;

/**
 * Product details returned by IabHelper.queryInventory, by product id.
 */
public class Inventory {
	Map<String, SkuDetails> mSkuMap = new HashMap<String, SkuDetails>();

	/**
	 * Null when the store returned no details for sku.
	 */
	public SkuDetails getSkuDetails(String sku) {
		return mSkuMap.get(sku);
	}

	void addSkuDetails(SkuDetails d) {
		mSkuMap.put(d.getSku(), d);
	}
}
