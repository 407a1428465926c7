/*
 * Checks that starting the launcher activity sends the game its init result and a push token, and
 * creates the common notification channel.
 */
package com.fenrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.NotificationManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherStartsTheGameWithInitResultTokenAndChannel() throws Exception {
        MainActivity main = Boot.start();

        JSONObject init = new JSONObject(Boot.unity("onInitResult"));
        assertEquals("success", init.getString("status"));
        assertEquals("1001", init.getString("gameCode"));
        assertEquals("310001", init.getString("channel"));
        assertEquals("20001", init.getString("media"));
        // extend and monitor_extend are JSON text inside string fields, so they are parsed a
        // second time.
        assertTrue(new JSONObject(init.getString("extend")).has("model"));
        assertEquals("1001", new JSONObject(init.getString("monitor_extend")).getString("game"));
        assertFalse(Boot.unity("onFirebaseNewToken").isEmpty());
        assertNotNull(main.getSystemService(NotificationManager.class).getNotificationChannel("mnc_game_common_notification"));
    }
}
