/*
 * Bridges Amazon PurchasingService to AmazonPurchaseService. Requests go out through static
 * PurchasingService calls, and the listener methods turn the responses into the service's
 * OnGLThread callbacks. skuSet keeps the last requested ids so product data can be ordered by
 * them. amazonUserId is set by a successful user-data response, and restorePurchase depends on it.
 * incompleteList is rebuilt by each purchase-updates response, which is only requested after user
 * data succeeds, so a user-data request must complete before restore or the incomplete list can
 * work.
 */
package jp.ixdaro.Yggdrasil.billing.amazon;

import android.content.Context;
import android.util.Log;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Set;

import jp.ixdaro.Yggdrasil.BULL;
import jp.ixdaro.Yggdrasil.billing.AbstractPurchaseService;
import jp.ixdaro.Yggdrasil.billing.AmazonPurchaseService;
import jp.ixdaro.Yggdrasil.billing.PurchaseItem;

public class IapHelper implements PurchasingListener {
	/** Debug Tag. */
	private static final String TAG = BULL.class.getSimpleName();

	private ArrayList<String> incompleteList = new ArrayList<String>();
	private String amazonUserId = null;

	private Set<String> skuSet;

	private AmazonPurchaseService service;

	public IapHelper(AmazonPurchaseService service) {
		this.service = service;
	}

	private PurchaseItem[] createProductList(ProductDataResponse response) {
		// The array is sized by the number of products returned but filled in skuSet order,
		// skipping ids with no product. For example, requesting A, B, C and receiving A and C
		// gives [A, C]. Slots stay null when skuSet is null or when the response holds ids that
		// were not requested.
		PurchaseItem[] items = new PurchaseItem[response.getProductData().size()];

		if (skuSet != null) {
			int i = 0;
			for (String key : skuSet) {
				Product product = response.getProductData().get(key);
				if (product != null) {
					PurchaseItem item = new PurchaseItem();
					item.identifier = product.getSku();
					// Currency is never set on Amazon items.
					item.price = getPriceNumeric(product.getPrice());
					item.title = product.getTitle();
					item.description = product.getDescription();
					item.displayPrice = product.getPrice();
					items[i++] = item;
				}
			}
		}
		return items;
	}

	public String[] getInCompleteList() {
		return incompleteList.toArray(new String[0]);
	}


	/**
	 * 価格を取得
	 */
	public float getPriceNumeric(String str) {
		// Digits and dots are kept and commas dropped, so "$1,299.00" becomes "1299.00". Any other
		// character is allowed only as the first or last character; elsewhere, as in "US$1.99",
		// the method returns 0.
		StringBuffer tmp = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char a = str.charAt(i);
			switch(a) {
			case '0':
			case '1':
			case '2':
			case '3':
			case '4':
			case '5':
			case '6':
			case '7':
			case '8':
			case '9':
			case '.':
				tmp.append(a);
				break;
			case ',':
				break;
			default:
				// 数字とカンマ以外で0文字目または文字列の最大文字数と一致しない場合はエラー
				if ((i != 0) && (i != str.length() - 1)) {
					return 0;
				} else {
					break;
				}
			}
		}
		Log.d(TAG, "str is " + str);
		Log.d(TAG, "tmp is " + tmp.toString());
		// If no digit or dot was kept, for example with "$", parseFloat gets an empty string and
		// throws NumberFormatException.
		return Float.parseFloat(tmp.toString());
	}

	public void initAppPurchasingListener(Context context) {
       // Register this helper as the PurchasingListener
       PurchasingService.registerListener(context, this);
	}

	public void initiateItemDataRequest(Set<String> skuSet) {
		// Stored so createProductList can order the response by the requested ids.
		this.skuSet = skuSet;
		PurchasingService.getProductData(skuSet);
	}

	/**
	 * 課金要求
	 * @param goodsId [in] 商品ＩＤ.
	 */
    public void initiatePurchaseRequest(String goodsId) {
    	PurchasingService.purchase(goodsId);
    }

    /**
     * recipt送る user_id保持のため
     */
   public void initiateUserDataRequest() {
	   PurchasingService.getUserData();
   }

   /**
    * 消化したことを報告
    */
   public void notifyFulfillment(String receiptId) {
	   // Marks the receipt as fulfilled with the store.
	   PurchasingService.notifyFulfillment(receiptId, FulfillmentResult.FULFILLED);
   }

	@Override
	public void onProductDataResponse(ProductDataResponse response) {

		final ProductDataResponse.RequestStatus status = response.getRequestStatus();

		switch (status) {

		case SUCCESSFUL:
			PurchaseItem[] items = createProductList(response);
			service.successRequestProductsOnGLThread(items);
			break;

		case FAILED:
			Log.e("Amazon Apps", "onProductDataResponse FAILED!");
			// TODO: An unexpected error occured while contacting the Amazon Appstore. Disable purchasing and try again later.
			service.callbackFailOnGLThread(AbstractPurchaseService.ERROR_UNKNOWN);
			break;

		case NOT_SUPPORTED:
			Log.e("Amazon Apps", "onProductDataResponse NOT_SUPPORTED!");
			// TODO : Disable purchasing. Possibly enable it in a future build.
			service.callbackFailOnGLThread(AbstractPurchaseService.ERROR_UNKNOWN);
			break;
		default:
			break;
		}
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		final PurchaseResponse.RequestStatus status = response.getRequestStatus();

		switch (status) {

		case SUCCESSFUL:

			// Only the receipt id is read from this wrapper.
			PurchaseReceipt purchaseReceipt = new PurchaseReceipt(response
					.getUserData().getUserId(), response.getReceipt());

			// Sends the user id from this response rather than the stored amazonUserId.
			service.VerifyReceiptOnGLThread(response.getUserData().getUserId(), purchaseReceipt.getReceiptId());
			break;

		case FAILED:
			Log.e("Amazon Apps", "onPurchaseResponse FAILED!");
			// TODO: An unexpected error occurred while processing the purchase. You should not grant entitlement.
			// You may try again later or try another method of getting support.
			service.callbackCancelOnGLThread();
			break;

		case INVALID_SKU:
			Log.e("Amazon Apps", "onPurchaseResponse INVALID_SKU!");
			// TODO : Disable buy button and contact developer support.
			service.callbackFailOnGLThread(AbstractPurchaseService.ERROR_UNKNOWN);
			break;

		case ALREADY_PURCHASED:
			Log.e("Amazon Apps", "onPurchaseResponse ALREADY_ENTITLED!");
			// TODO: The subscription is already active: verify that the user has access to the subscription
			// content. If not, notify the Amazon Appstore by calling PurchasingService.notifyFulfillment with FAILED.
			// Otherwise, notify the Amazon Appstore with PurchaseResponse.getRequestId().
			service.callbackFailOnGLThread(AbstractPurchaseService.ERROR_UNKNOWN);
			break;

		default:
			service.callbackFailOnGLThread(AbstractPurchaseService.ERROR_UNKNOWN);
			break;
		}
	}

	@Override
	public void onPurchaseUpdatesResponse(PurchaseUpdatesResponse response) {
		// The list is replaced wholesale on every response. It holds receipt ids, skips canceled
		// receipts, and stays as before until the first response arrives.
		incompleteList = new ArrayList<String>();
		for (Receipt r : response.getReceipts()) {
			if (r.isCanceled()) {
				Log.w("Amazon Apps", "onPurchaseUpdatesResponse is canceled");
				continue;
			}
			Log.i("Amazon Apps", "incomplate!");
			incompleteList.add(r.getReceiptId());
		}
	}

	@Override
	public void onUserDataResponse(UserDataResponse response) {

		final UserDataResponse.RequestStatus status = response.getRequestStatus();

		switch (status) {
		case SUCCESSFUL:
			// A successful user-data response is the only place where purchase updates are
			// requested.
			this.amazonUserId = response.getUserData().getUserId();
			PurchasingService.getPurchaseUpdates(false);
			break;
		// On failure, the previous user id, if any, is kept.
		case FAILED:
		case NOT_SUPPORTED:
			//Invalid user!
			break;
		}
	}


	/**
	 * 復旧処理
	 */
	public void restorePurchase(String productId) {
		// Restore needs a non-blank user id. The product id is passed in the receipt-id position;
		// without a user id the failure code is -1.
		if (amazonUserId != null && amazonUserId.trim().length() >= 1) {
	        service.VerifyReceiptOnGLThread(amazonUserId, productId);
		}else {
			service.callbackFailOnGLThread(-1);
		}
	}


}
