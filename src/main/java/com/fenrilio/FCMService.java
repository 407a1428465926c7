/*
 * Receives Firebase Cloud Messaging callbacks and passes them on to Unity and the status bar. A
 * refreshed registration token is sent to the Unity object SdkCenter as onFirebaseNewToken, the
 * same message MainActivity sends after fetching the token at startup. An incoming message with a
 * notification body becomes a local notification through sendNotification, which opens the app's
 * launch activity when tapped. Data payloads are only logged.
 */
package com.fenrilio;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.melleria.base.utils.ApkUtil;
import com.melleria.base.utils.ResUtil;
import com.pellarix.framework.log.MLog;
import com.unity3d.player.UnityPlayer;

public class FCMService extends FirebaseMessagingService {

    private String TAG = "FCMService";

    @Override
    public void onNewToken(String token) {
        Log.d(TAG, "Refreshed token: " + token);

        // If you want to send messages to this application instance or
        // manage this apps subscriptions on the server side, send the
        // FCM registration token to your app server.
        super.onNewToken(token);
        // Unity gets the token as the message argument, from this refresh path or from
        // MainActivity's startup fetch.
        UnityPlayer.UnitySendMessage("SdkCenter","onFirebaseNewToken",token.toString());

    }
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
            String msg = remoteMessage.getNotification().getBody();
            String title = remoteMessage.getNotification().getTitle();
            if(msg != null) {
                sendNotification(title, msg);
            }
        }
    }

    private void sendNotification(String title, String messageBody) {
        try {
            // CLEAR_TOP and SINGLE_TOP on the launch intent make a tap reuse an activity already
            // on top of the task instead of stacking a new copy.
            Intent intent = getPackageManager().getLaunchIntentForPackage(getApplicationContext().getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent,
                    PendingIntent.FLAG_ONE_SHOT);

            // The channel id is looked up by resource name at run time through ResUtil, so the
            // string resource default_notification_channel_id has to exist in the packaged app.
            String channelId = getString(
                    ResUtil.getResId(getApplicationContext(), "string", "default_notification_channel_id"));

            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                        .setLargeIcon(ApkUtil.getBitmap(getApplicationContext()))
                        .setSmallIcon(ResUtil.getResId(getApplicationContext(), "drawable", "lt_ic_stat_notification"))
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setContentIntent(pendingIntent)
                        .setAutoCancel(true);

            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            // Since android Oreo notification channel is needed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(channelId,
                        "Channel human readable title",
                        NotificationManager.IMPORTANCE_DEFAULT);
                notificationManager.createNotificationChannel(channel);
            }
            // Because the id is fixed at 291, each new push replaces the one still shown rather
            // than adding another.
            notificationManager.notify(291 /* ID of notification */, notificationBuilder.build());
        }catch (Exception e) {
            // Any failure while building or posting, such as a missing resource, is logged, and
            // that push is dropped.
            MLog.e(e);
            MLog.e("Show notification failed: " + e.getMessage());
        }
    }
}
