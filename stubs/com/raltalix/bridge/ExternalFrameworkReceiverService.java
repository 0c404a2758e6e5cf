/*
 * Stand-in for the push framework's receiver service (Java side only): a GCM push that reaches
 * onMessageReceived is handed on to the bridge.
 */
package com.raltalix.bridge;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.raltalix.Cocos2dxBridge;

public class ExternalFrameworkReceiverService extends GcmListenerService {
    protected Cocos2dxBridge bridge;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        bridge.onMessageReceived(from, data);
    }
}
