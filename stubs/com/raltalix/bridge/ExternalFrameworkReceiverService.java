/*
 * Stand-in for the push framework's receiver service (Java side only): a push delivered to the
 * service (its intent's extras, the sender in "from") reaches onMessageReceived, which hands it on
 * to the bridge.
 */
package com.raltalix.bridge;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.raltalix.Cocos2dxBridge;

public class ExternalFrameworkReceiverService extends Service {
    protected Cocos2dxBridge bridge;

    public void onMessageReceived(String from, Bundle data) {
        bridge.onMessageReceived(from, data);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getExtras() != null) {
            Bundle data = intent.getExtras();
            onMessageReceived(data.getString("from"), data);
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
