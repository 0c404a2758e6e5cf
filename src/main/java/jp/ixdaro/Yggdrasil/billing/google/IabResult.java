/*
 * Listeners read each result through these getters. isSuccess holds only for code 0, and isCancel
 * accepts both the helper's -1005, set by handleActivityResult for RESULT_CANCELED, and the
 * store's own code 1.
 */
package jp.ixdaro.Yggdrasil.billing.google;

/**
 * Outcome of an in-app billing operation: a store response code (0 is success) or one of
 * IabHelper's own negative codes, with a message.
 */
public class IabResult {
	int mResponse;
	String mMessage;

	public IabResult(int response, String message) {
		mResponse = response;
		mMessage = message;
	}

	public int getResponse() { return mResponse; }

	public String getMessage() { return mMessage; }

	public boolean isSuccess() { return mResponse == IabHelper.BILLING_RESPONSE_RESULT_OK; }

	public boolean isFailure() { return !isSuccess(); }

	/**
	 * True when the player left the purchase screen without paying.
	 */
	public boolean isCancel() {
		return mResponse == IabHelper.IABHELPER_USER_CANCELLED
				|| mResponse == IabHelper.BILLING_RESPONSE_RESULT_USER_CANCELED;
	}

	@Override
	public String toString() { return "IabResult: " + mMessage + " (response " + mResponse + ")"; }
}
