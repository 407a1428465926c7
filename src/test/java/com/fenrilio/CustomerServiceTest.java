/*
 * Checks the customer-service entry from the game side. A sent message is reported to Unity as one
 * unread reply until the service screen opens, and the screen opens in the game's current language
 * with a localized title. When an env_config.json override switches the service off, opening it
 * starts a mail intent instead. The second test uses an application subclass that writes that
 * override before the normal startup runs.
 */
package com.fenrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.melleria.sdk.plug.utils.LocalLanguageUtil;
import com.qiyukf.unicorn.api.msg.MessageService;
import com.qiyukf.unicorn.ui.activity.ServiceMessageActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {

    @Test
    public void messageReplyCountsUnreadUntilTheServiceScreenOpensInTheGameLanguage() {
        MainActivity main = Boot.start();
        main.showHelper(); // the stand-in's session lives for the whole JVM: read what earlier tests left
        // Drops the activity opened by the showHelper call above, so the next
        // getNextStartedActivity returns the screen this test opens.
        shadowOf(main).clearNextStartedActivities();
        // Clears recorded Unity messages, so the onSdkKFReply value read next comes from this
        // test's send.
        UnityPlayer.messages.clear();

        main.SendKFMessage("hello");
        assertEquals("1", Boot.unity("onSdkKFReply"));
        assertTrue(MessageService.getMessages().stream().anyMatch(m -> !m.isFromService() && "hello".equals(m.getContent())));

        // The switch to "ja" is made only after the pending language update finishes. The next
        // line waits until "ja" is really current before the screen opens.
        Boot.waitForLanguageUpdate();
        main.switchLanguage("ja");
        Boot.waitFor(() -> "ja".equals(LocalLanguageUtil.getInstance().getCurrentLanguage()));
        main.showHelper();
        // Opening the screen resets the unread count to "0".
        assertEquals("0", Boot.unity("onSdkKFReply"));
        Intent screen = shadowOf(main).getNextStartedActivity();
        assertEquals(ServiceMessageActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("ja", screen.getStringExtra(ServiceMessageActivity.EXTRA_LANGUAGE));
        assertEquals("お問い合わせ", screen.getStringExtra(ServiceMessageActivity.EXTRA_TITLE));
    }

    /**
     * customerServiceConfig.openSwitch "0" (an env_config.json override) turns the service screen into a mail.
     */
    @Test
    @Config(application = MailApp.class)
    public void switchedOffServiceOpensAMailToTheHelperEmail() {
        MainActivity main = Boot.start();
        main.showHelper();
        Intent mail = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:help-1001@fenrilio.example", mail.getDataString());
    }

    public static class MailApp extends MainApplication {
        @Override
        public void onCreate() {
            try {
                // Written before super.onCreate, so the file already exists when the parent's
                // startup runs.
                Files.write(new File(getFilesDir(), "env_config.json").toPath(),
                        "{\"customerServiceConfig\":{\"openSwitch\":\"0\"}}".getBytes(StandardCharsets.UTF_8));
            } catch (Exception e) {
                // onCreate cannot throw checked exceptions, so a failed write fails the test at
                // startup as an unchecked one.
                throw new RuntimeException(e);
            }
            super.onCreate();
        }
    }
}
