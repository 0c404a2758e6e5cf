/*
 * Runs on the IntentService worker thread. It fetches a push token for the sender id in
 * R.string.gcm_defaultSenderId, registers it with Helpshift, then stores it through
 * DeviceHelper.storeRegistrationId.
 */
package jp.ixdaro.Yggdrasil;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceID;
import com.helpshift.HelpshiftBridge;

import java.io.IOException;

import kr.ixdaro.CrashFever.R;

public class RegistrationIntentService extends IntentService {
    private static final String[] topics = {"global"};

    public RegistrationIntentService() {
        // IntentService requires a name for its worker thread.
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        InstanceID instanceID = InstanceID.getInstance(this);

        String token = null;

        try {
            // On IOException there is no token: the registered and stored ones are kept.
            token = instanceID.getToken(getString(R.string.gcm_defaultSenderId), "GCM", null);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        Log.d("cocos2dx", "getToken() => " + token);

        registerWithHelpshift(token);
        DeviceHelper.storeRegistrationId(token);
    }

    private void registerWithHelpshift(String token) {
        HelpshiftBridge.registerDeviceToken(token);
    }
}
