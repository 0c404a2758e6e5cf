/*
 * Holds a user id and the receipt id copied from an Amazon Receipt at construction; neither value
 * changes afterward.
 */
package jp.ixdaro.Yggdrasil.billing.amazon;

import com.amazon.device.iap.model.Receipt;

public class PurchaseReceipt {

    private String receiptId;
    private String userId;

    public PurchaseReceipt(String userId, Receipt receipt) {
        this.userId = userId;
        this.receiptId = receipt.getReceiptId();
    }

    public String getReceiptId() {
		return receiptId;
	}

	public String getUserId() {
        return userId;
    }
}
