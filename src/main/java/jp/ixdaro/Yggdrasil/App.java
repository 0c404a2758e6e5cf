/*
 * Runs once per process start, before any activity. It stores itself in a static field that the
 * helpers read through getInstance, then sets up the notification channel and the Helpshift
 * delegates.
 */
package jp.ixdaro.Yggdrasil;

import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Build;

import com.helpshift.HelpshiftBridge;

import kr.ixdaro.CrashFever.R;

/**
 * The game's Application. It creates the notification channel that the push receivers post to and
 * registers the Helpshift delegates as the app starts.
 */
public class App extends Application {
    private static App instance;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before registerDelegates and before any helper runs, since they reach the context
        // only through getInstance.
        instance = this;

        // Notification channels exist only from Android 8.0 (API 26); earlier versions post
        // without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("CRASHFEVER_CHANNEL_ID",
                    getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT);
            // Creating a channel whose id already exists changes nothing, so repeating this on
            // every start is harmless.
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
        }

        HelpshiftBridge.registerDelegates();
    }
}
