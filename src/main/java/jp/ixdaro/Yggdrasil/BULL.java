/*
 * Fans the activity's lifecycle out to six helpers through one ActivityLifeCyclePropagator, in the
 * order they are added. For create, start, resume, saved state, activity results and permission
 * results, the framework's super call runs first and the helpers follow. For pause, stop and
 * destroy the helpers run first, while the activity is still in its current state. The static
 * instance lets other code reach the activity, and WebViewHelper gets the first chance at every
 * key press.
 */
package jp.ixdaro.Yggdrasil;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import jp.ixdaro.Yggdrasil.util.ActivityLifeCyclePropagator;
import jp.ixdaro.Yggdrasil.util.MetapsAnalyticsHelper;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * The game's launcher activity. Every helper gets init before create, then each activity callback.
 */
public class BULL extends Cocos2dxActivity {
    private static BULL instance;
    /**
     * Created with the activity, so each new activity object gets a new propagator and a new
     * registration of the helpers.
     */
    private final ActivityLifeCyclePropagator propagator = new ActivityLifeCyclePropagator();

    public static BULL getInstance() {
        return instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Static, so it points at the latest activity created; onDestroy never clears it.
        instance = this;

        // addLifeCycler returns the propagator, which lets the six helpers be chained.
        propagator.addLifeCycler(FacebookHelper.getInstance())
                .addLifeCycler(GooglePlusHelper.getInstance())
                .addLifeCycler(PurchaseHelper.getInstance())
                .addLifeCycler(TaskHelper.getInstance())
                .addLifeCycler(WebViewHelper.getInstance())
                .addLifeCycler(MetapsAnalyticsHelper.getInstance());
        propagator.dispatchInit(this);
        propagator.dispatchCreate(savedInstanceState);
    }

    public void requestFocusGLSurface() {
        // Gives input focus back to the game's GL view.
        getGLSurfaceView().requestFocus();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When WebViewHelper handles the key it returns true, and the Cocos2dx activity never sees
        // it.
        return WebViewHelper.getInstance().onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        propagator.dispatchStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        propagator.dispatchResume();
    }

    @Override
    protected void onPause() {
        // Helpers are told before super.onPause so they act while the activity is still resumed.
        propagator.dispatchPause();
        super.onPause();
    }

    @Override
    protected void onStop() {
        propagator.dispatchStop();
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        propagator.dispatchSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results of screens started from this activity reach the helpers here, and each helper
        // decides whether the request code is its own.
        propagator.dispatchActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        propagator.dispatchRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Helpers release their resources before the framework tears the activity down.
        propagator.dispatchDestroy();
        super.onDestroy();
    }
}
