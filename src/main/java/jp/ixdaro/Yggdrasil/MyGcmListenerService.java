/*
 * Receives GCM messages and passes to the Helpshift SDK only those whose "origin" extra equals
 * "helpshift"; every other message is ignored.
 */
package jp.ixdaro.Yggdrasil;

import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.helpshift.Core;

public class MyGcmListenerService extends GcmListenerService {

    @Override
    public void onMessageReceived(String senderId, Bundle dataBundle) {
        String source = dataBundle.getString("origin");
        if (source != null && source.equals("helpshift")) {
            Core.handlePush(this,dataBundle);
        }
    }
}
