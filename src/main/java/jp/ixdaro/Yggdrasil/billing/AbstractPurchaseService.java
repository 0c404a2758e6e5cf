/*
 * Defines the store-neutral billing contract for a Cocos2d-x activity. Subclasses implement
 * product lookup, purchase, restore and the listing of unfinished purchases. The base class keeps
 * the activity passed to init and returns results to PurchaseHelper. Each OnGLThread method wraps
 * one PurchaseHelper call in a Runnable and posts it with runOnGLThread, so store callbacks that
 * arrive on other threads reach the game on its GL thread. The lifecycle hooks are empty, so a
 * subclass overrides only the ones it needs. init must run before any OnGLThread method, because
 * those methods use mActivity.
 */
package jp.ixdaro.Yggdrasil.billing;

import android.content.Intent;
import android.os.Bundle;

import jp.ixdaro.Yggdrasil.PurchaseHelper;
import jp.ixdaro.Yggdrasil.util.ActivityLifeCyclePropagator;

import org.cocos2dx.lib.Cocos2dxActivity;

public abstract class AbstractPurchaseService implements ActivityLifeCyclePropagator.LifeCycler {

	/**
	 * Subclasses pass these negative codes to the failure callback when the failure comes from
	 * parsing or checking done in this layer, not from a store response code.
	 */
	public static final int ERROR_INVALID_JSON = -2000;
	public static final int ERROR_PAYLOAD_MISMATCH = -2001;
	public static final int ERROR_UNKNOWN = -9999;

	/**
	 * Stays null until init is called, and every OnGLThread helper dereferences it.
	 */
	protected Cocos2dxActivity mActivity;

	/**
	 * Request purchase-item information.
	 */
	public abstract void requestProducts(String[] productId);

	/**
	 * Initiating Purchases and Unlocking Content
	 */
	public abstract void purchaseProduct(String productId);

	/**
	 * Getting Purchases After an Application Reinstall
	 */
	public abstract void restorePurchase(String productId);

	/**
	 * 決済の継続(復帰)
	 */
	public abstract String[] getIncompletePurchases();

	/**
	 * 決済の終了を通知
	 */
	public void notifyFulfillment(String receiptId) {

	}


	@Override
	public void init(Cocos2dxActivity activity) {
		mActivity = activity;
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void onStart() {

	}

	@Override
	public void onStop() {

	}

	@Override
	public void onPause() {

	}

	@Override
	public void onResume() {

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

	}

	public void VerifyReceiptOnGLThread(final String amazonUserId, final String receiptId) {
		// The Amazon flow calls this with the store user id and a receipt id, or with a product id
		// when restoring.
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				PurchaseHelper.verifyReceiptKindle(amazonUserId, receiptId);
			}
		});
	}

	public void successRequestProductsOnGLThread(final PurchaseItem[] items) {
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				PurchaseHelper.successRequestProducts(items);
			}
		});
	}

	public void callbackFailOnGLThread(final int errorCode) {
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				PurchaseHelper.callbackFail(errorCode);
			}
		});
	}

	public void callbackCancelOnGLThread() {
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				PurchaseHelper.callbackCancel();
			}
		});
	}

	public void callbackSuccessOnGLThread() {
		mActivity.runOnGLThread(new Runnable() {
			@Override
			public void run() {
				PurchaseHelper.callbackSuccess();
			}
		});
	}
}
