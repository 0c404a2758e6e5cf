/*
 * Turns each incoming Firebase message into a system notification, taking its title and body from
 * the data entries and opening the BULL activity when the notification is tapped.
 */
package jp.ixdaro.Yggdrasil;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import kr.ixdaro.CrashFever.R;

public class MyFcmListenerService extends FirebaseMessagingService{
    public MyFcmListenerService() {
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        Map<String,String> data = message.getData();
        String title = data.get("title");
        String body = data.get("body");

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"CRASHFEVER_CHANNEL_ID");
        builder.setSmallIcon(R.drawable.push_icon);
        // A missing title or body becomes empty text.
        builder.setContentTitle(title!=null? title : "");
        builder.setContentText(body!=null? body : "");
        // Uses the default sound, vibration and lights.
        builder.setDefaults(Notification.DEFAULT_ALL);
        builder.setAutoCancel(true);

        Intent intent = new Intent(this, BULL.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across messages and
        // updates it each time.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        builder.setContentIntent(pendingIntent);
        // The same intent also serves as the full-screen intent, with the high-priority flag set
        // to false.
        builder.setFullScreenIntent(pendingIntent, false);

        // A fixed notification id makes each new message replace the previous notification instead
        // of adding another.
        NotificationManagerCompat.from(this).notify(1010101, builder.build());
    }
}
