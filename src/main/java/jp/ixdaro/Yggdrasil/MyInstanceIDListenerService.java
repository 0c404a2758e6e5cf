/*
 * When the instance ID token is refreshed, it starts RegistrationIntentService again and writes a
 * debug log entry.
 */
package jp.ixdaro.Yggdrasil;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {
    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
        Log.d("MyInstanceIDLS","cocos2dx notification 　トークンのリフレッシュ　");
    }
}
