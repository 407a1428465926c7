/*
 * Checks local notifications scheduled through WorkManager under a unique name, and pushes handled
 * by FCMService. Creating twice under one name leaves one work entry that posts the second text,
 * cancel stops one name and cancelAll stops every name. A push without a body posts nothing, while
 * a full one posts with a large icon and a tap intent opening SdkFirstActivity. A new push token
 * is forwarded to Unity.
 */
package com.fenrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.google.firebase.messaging.RemoteMessage;
import com.melleria.overseas.activity.SdkFirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

    @Test
    public void scheduledNotificationReplacesItsNameAndWorkManagerPostsItsTitleAndContent() throws Exception {
        MainActivity main = Boot.start();
        main.createLocalNotification("Daily", "Come back", 60, "camp");
        // Same name again: one work entry remains, and the notification finally posted carries
        // "See you".
        main.createLocalNotification("Daily", "See you", 60, "camp");
        assertEquals(1, WorkManager.getInstance(main).getWorkInfosForUniqueWork("camp").get().size());
        // Waits until WorkManager runs the work and the notification is posted.
        Notification notification = Boot.waitFor(() -> shadowOf(main.getSystemService(NotificationManager.class))
                .getAllNotifications().stream()
                .filter(posted -> "See you".equals(posted.extras.getString(Notification.EXTRA_TEXT)))
                .findFirst().orElse(null));
        assertEquals("mnc_game_common_notification", notification.getChannelId());
        assertEquals("Daily", notification.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void cancelStopsOneNameAndCancelAllStopsEvery() throws Exception {
        MainActivity main = Boot.start();
        main.createLocalNotification("Daily", "Come back", 60, "camp");
        main.createLocalNotification("Raid", "Boss is up", 900, "raid");
        main.cancelLocalNotification("camp");
        WorkManager workManager = WorkManager.getInstance(main);
        // get(0) is enough because each unique name keeps one entry.
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosForUniqueWork("camp").get().get(0).getState());
        assertNotEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosForUniqueWork("raid").get().get(0).getState());
        main.cancelAllLocalNotification();
        assertEquals(WorkInfo.State.CANCELLED, workManager.getWorkInfosForUniqueWork("raid").get().get(0).getState());
    }

    @Test
    public void pushPostsANotificationOpeningTheGameAndANewTokenReachesUnity() {
        MainActivity main = Boot.start();
        FCMService service = Robolectric.setupService(FCMService.class);
        service.onMessageReceived(message("Hi", "Body"));
        // With a null body nothing is posted, which is why exactly one notification is expected.
        service.onMessageReceived(message("Hi", null));
        List<Notification> posted = shadowOf(main.getSystemService(NotificationManager.class)).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(main.getString(R.string.default_notification_channel_id), notification.getChannelId());
        assertEquals("Hi", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNotNull(notification.getLargeIcon());
        assertEquals(SdkFirstActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Drains the token fetched at start, so the next read returns the one from onNewToken.
        Boot.unity("onFirebaseNewToken"); // the one fetched at start
        service.onNewToken("t2");
        assertEquals("t2", Boot.unity("onFirebaseNewToken"));
    }

    /**
     * Builds a RemoteMessage from a Bundle holding its title and body keys; a null body is stored
     * as null.
     */
    private static RemoteMessage message(String title, String body) {
        Bundle bundle = new Bundle();
        bundle.putString(RemoteMessage.KEY_TITLE, title);
        bundle.putString(RemoteMessage.KEY_BODY, body);
        return new RemoteMessage(bundle);
    }
}
