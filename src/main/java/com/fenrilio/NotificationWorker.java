/*
 * Background job that turns its "title" and "content" input data into one local notification. It
 * posts the notification at once and returns success.
 */
package com.fenrilio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.work.Worker;
import androidx.work.WorkerParameters;

import com.melleria.base.utils.ResUtil;

/**
 * Posts the local notification scheduled by MainActivity.createLocalNotification.
 */
public class NotificationWorker extends Worker {
    /**
     * The worker only posts to this channel. It does not create the channel.
     */
    private static final String CHANNEL_ID = "mnc_game_common_notification";

    public NotificationWorker(Context context, WorkerParameters params) {
        super(context, params);
    }

    @Override
    public Result doWork() {
        Context context = getApplicationContext();
        // Either value can be null when the scheduler left it out, and the notification is then
        // built without that text.
        String title = getInputData().getString("title");
        String content = getInputData().getString("content");

        // A tap opens the game.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // If the package has no launch intent, the notification is still posted, just without a
        // tap action.
        PendingIntent pendingIntent = intent == null ? null
                : PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);

        // The small icon is looked up by name, and ResUtil.getResId gives 0 when the drawable is
        // absent.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(ResUtil.getResId(context, "drawable", "lt_ic_stat_notification"))
                .setContentTitle(title)
                .setContentText(content)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);

        // One notification per scheduled work, replaced by its next run.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The work's UUID hash doubles as the notification id, so different works rarely collide.
        notificationManager.notify(getId().hashCode(), builder.build());
        return Result.success();
    }
}
