/*
 * Handles local notification broadcasts. An intent whose "origin" extra is "helpshift" goes to the
 * Helpshift SDK. Any other intent becomes a status bar notification that shows its "message" extra
 * and opens the app's launch activity when tapped.
 */
package jp.ixdaro.Yggdrasil.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.helpshift.Core;

import kr.ixdaro.CrashFever.R;

/**
 * ローカルプッシュを受け取り、通知バーにお知らせするクラス
 */
public class LocalNotificationReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent pintent) {
        // getExtras() is read before any branch, so every broadcast sent here is expected to carry
        // extras.
        String origin = pintent.getExtras().getString("origin");
        if (origin != null && origin.equals("helpshift")) {
            Log.d("helpshift", "BroadcastReceiver　ここのCore.handlePush()はアウトかもしれない");
            // Helpshift Notification Event
            Core.handlePush(context, pintent);
        } else {
            // The id defaults to 0. Posting again with an id already shown replaces that
            // notification instead of adding a new one.
            int id = pintent.getIntExtra("notification_id", 0);
            String message = pintent.getStringExtra("message");

            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // REORDER_TO_FRONT brings an already running activity forward instead of stacking a
            // second copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one
            // PendingIntent, and its extras are refreshed each time.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            //通知の内容
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "CRASHFEVER_CHANNEL_ID");
            builder.setContentTitle(context.getString(R.string.app_name));
            builder.setContentText(message);
            builder.setStyle(new NotificationCompat.BigTextStyle().bigText(message));
            builder.setSmallIcon(R.drawable.push_icon);
            builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.push_icon));
            builder.setTicker(message);
            // Auto-cancel removes the notification once it is tapped.
            builder.setAutoCancel(true);
            builder.setDefaults(Notification.DEFAULT_LIGHTS);
            builder.setContentIntent(contentIntent);
            //NotificationManagerをシステムサービスから取得
            NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
            //IDを指定して通知
            manager.notify(id, builder.build());
        }
    }
}
