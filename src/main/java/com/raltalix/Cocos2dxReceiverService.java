/*
 * Routes incoming push messages by the bundle's "origin" key. Payloads whose origin is "helpshift"
 * go to Core.handlePush. Payloads with no origin become a local notification built by ShowMessage,
 * and any other origin falls through to the base receiver. The constructor sets the inherited
 * bridge field to a Cocos2dxBridge. ShowMessage reads a title and body from the bundle and posts a
 * notification that opens the BULL activity when tapped.
 */
package com.raltalix;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.raltalix.bridge.ExternalFrameworkReceiverService;
import com.helpshift.Core;

import jp.ixdaro.Yggdrasil.BULL;

import kr.ixdaro.CrashFever.R;

/**
 * 自作通知を表示するように処理を書き換え
 */
public class Cocos2dxReceiverService extends ExternalFrameworkReceiverService {
    public Cocos2dxReceiverService() {
        super();
        bridge = new Cocos2dxBridge();
    }

    public void ShowMessage(String from, Bundle bundle) {
        String title = bundle.getString("pinpoint.notification.title");
        String body = bundle.getString("pinpoint.notification.body");

        Log.d("crashfever", "title: " + title);
        Log.d("crashfever", "body: " + body);

        // Both keys are required, so a message missing either shows nothing, and the empty-string
        // fallbacks in the builder below never take effect.
        if (title == null || body == null) {
            return;
        }

        Log.d("crashfever", "title: " + title);
        Log.d("crashfever", "body: " + body);

        // 通知を作成する
        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(this, "CRASHFEVER_CHANNEL_ID")
                        .setSmallIcon(R.drawable.push_icon)
                        .setContentTitle(title != null ? title : "")
                        .setContentText(body != null ? body : "")
                        .setDefaults(Notification.DEFAULT_ALL)
                        .setAutoCancel(true);
        // タップ時のアクティビティ開始のインテントを設定
        Intent resultIntent = new Intent(this, BULL.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every notification
        // and updates its extras, rather than creating a new one each time.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(
                this,
                0,
                resultIntent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        // The same PendingIntent also serves as the full-screen intent. Because the notification
        // id used when posting is fixed, each new message replaces the one still shown.
        builder.setContentIntent(resultPendingIntent);

        // 同じインテントをフルスクリーンインテントにも設定する
        builder.setFullScreenIntent(resultPendingIntent, false);

        // 通知を表示する
        NotificationManagerCompat.from(this).notify(1010101, builder.build());
    }

    @Override
    public void onMessageReceived(String from, Bundle bundle) {
        // A bundle without "origin" yields null here, which selects the local-notification branch.
        String value = bundle.getString("origin");
        Log.d("crashfever", "origin: " + value);

        // origin が helpshift の場合は Helpshift に処理を任せる
        if (value != null && value.equals("helpshift")) {
            // The return stops the base receiver from also handling this payload.
            Core.handlePush(this, bundle);
            return;
        }
        else if (value == null) {
            // origin がない場合は自作通知を表示する
            ShowMessage(from, bundle);
            return;
        }
        // それ以外は基底処理に任せる
        super.onMessageReceived(from, bundle);
    }
}
