/*
 * Adapts the Amazon IapHelper to the purchase-service contract. init creates a helper bound to
 * this service and registers it as the purchasing listener, and each request method forwards to
 * it. Results arrive later through the helper's listener methods, which call this service's
 * OnGLThread callbacks.
 */
package jp.ixdaro.Yggdrasil.billing;

import java.util.LinkedHashSet;
import java.util.Set;

import jp.ixdaro.Yggdrasil.billing.amazon.IapHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AmazonPurchaseService extends AbstractPurchaseService {

	private IapHelper helper;

	@Override
	public void init(Cocos2dxActivity activity) {
		super.init(activity);
		helper = new IapHelper(this);
		helper.initAppPurchasingListener(activity);
	}

	@Override
	public void onResume() {
		// Requests user data on every resume. A successful response also queries purchase updates,
		// which rebuilds the incomplete list returned by getIncompletePurchases.
		helper.initiateUserDataRequest();
	}

	@Override
	public void requestProducts(String[] productId) {
		// LinkedHashSet drops duplicate ids but keeps their first-seen order, and
		// createProductList uses that order to lay out the items.
		Set<String> set = new LinkedHashSet<String>();
		for (int i = 0; i < productId.length; i++) {
			set.add(productId[i]);
		}
		helper.initiateItemDataRequest(set);
	}

	@Override
	public void purchaseProduct(String productId) {
		helper.initiatePurchaseRequest(productId);
	}

	@Override
	public void restorePurchase(String productId) {
		helper.restorePurchase(productId);
	}

	@Override
	public String[] getIncompletePurchases() {
		return helper.getInCompleteList();
	}

	/**
	 * 決済の終了を通知
	 */
	@Override
	public void notifyFulfillment(String receiptId) {
		helper.notifyFulfillment(receiptId);
	}

}
