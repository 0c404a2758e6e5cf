/*
 * Stand-in for Amazon in-app purchasing's receipt (com.amazon.device.iap.model.Receipt).
 */
package com.amazon.device.iap.model;

public final class Receipt {
    private final String receiptId;
    /**
     * Amazon's Receipt also has a sku, a type and dates.
     */
    private final boolean canceled;

    public Receipt(String receiptId, boolean canceled) {
        this.receiptId = receiptId;
        this.canceled = canceled;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public boolean isCanceled() {
        return canceled;
    }
}
