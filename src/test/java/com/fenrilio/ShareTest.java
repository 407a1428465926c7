/*
 * Checks sharing through the system plug-in. Link, text, local image and network image shares must
 * start the matching send intent, and bad input must show a toast and report status "2". The
 * outcome is read from the share result that MainActivity writes to the log, through status(),
 * which clears the log after each read. Each test sets main first, so started() looks at that
 * activity's started intents.
 */
package com.fenrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;

import com.melleria.base.utils.MD5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

/**
 * Job 11: MainActivity.share(json, platform) → SystemSocialPlugin → the system share screen.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private MainActivity main;

    @Test
    public void shareOfALinkStartsTheSystemShareWithTheUrl() throws Exception {
        main = Boot.start();
        main.share("{\"type\":\"1\",\"shareUrl\":\"https://game.example/invite\"}", "system");

        // started() asserts that an intent was started and removes it from the queue.
        Intent send = started();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("https://game.example/invite", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("1", status());
    }

    @Test
    public void textAndLocalImageSharesCarryTheDescriptionAndAContentUri() throws Exception {
        main = Boot.start();
        main.share("{\"type\":\"4\",\"description\":\"Come play\"}", "system");
        assertEquals("Come play", started().getStringExtra(Intent.EXTRA_TEXT));

        // A real 8x8 PNG written into the app's files folder; sharing it as type "2" by absolute
        // path must send a content Uri, not the raw path.
        File image = new File(main.getFilesDir(), "shot.png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        main.share("{\"type\":\"2\",\"shareUrl\":\"" + image.getAbsolutePath() + "\"}", "system");
        Intent send = started();
        assertEquals("image/*", send.getType());
        assertEquals("content", ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        assertEquals("1", status());
    }

    @Test
    public void netImageIsDownloadedOnceAndSharedThroughTheChooser() throws Exception {
        main = Boot.start();
        String url = "http://127.0.0.1:38765/image/banner.png";
        String json = "{\"type\":\"5\",\"shareUrl\":\"" + url + "\",\"title\":\"Join\",\"description\":\"Come play\"}";
        main.share(json, "system");

        // The image is downloaded before the chooser starts, so the test waits for the intent
        // instead of reading it at once.
        Intent chooser = Boot.waitFor(() -> shadowOf(main).getNextStartedActivity());
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Join", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Come play", send.getStringExtra(Intent.EXTRA_TEXT));
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream is served by the FileProvider whose authority is the package name plus
        // ".ltseashare.fileprovider".
        assertEquals(main.getPackageName() + ".ltseashare.fileprovider", uri.getAuthority());
        // The download is stored under files/image, named by the MD5 of the URL plus ".png", so
        // the same URL always maps to the same file.
        File file = new File(main.getFilesDir(), "image/" + MD5Util.getMd5(url) + ".png");
        assertTrue(file.length() > 0);

        // The second share uses the stored file: a marker written into it survives.
        Files.write(file.toPath(), new byte[]{7});
        main.share(json, "system");
        // Read at once without waiting: the stored file is reused, and the Uri must equal the
        // first share's.
        assertEquals(uri, ((Intent) started().getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM));
        Boot.run(300);
        // A new download would have overwritten the one-byte marker, so a length of 1 after 300 ms
        // of queued work shows that none happened.
        assertEquals(1, file.length());
    }

    @Test
    public void invalidWayAndBadJsonFailWithStatus2() throws Exception {
        main = Boot.start();
        main.share("{\"type\":\"3\"}", "system");
        assertEquals("This way of sharing is not supported", ShadowToast.getTextOfLatestToast());
        assertEquals("2", status());

        main.share("not json", "system");
        assertEquals("Data format error", ShadowToast.getTextOfLatestToast());
        assertEquals("2", status());

        // Facebook sharing has no plug-in here: the router answers with an error, nothing starts.
        main.share("{\"type\":\"1\",\"shareUrl\":\"u\"}", "facebook");
        Boot.run(100);
        assertNull(shadowOf(main).getNextStartedActivity());
        // No share result was logged, so status() gives null.
        assertNull(status());
    }

    private Intent started() {
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    /**
     * The status of the share result MainActivity logs, taken off the log; null when none.
     */
    private static String status() throws Exception {
        String status = null;
        // Only the last matching line counts; clearing afterwards makes the next call see only new
        // lines.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("yuandian")) {
            if (item.msg.startsWith("分享结果:")) {
                status = new JSONObject(item.msg.substring("分享结果:".length())).getString("status");
            }
        }
        ShadowLog.clear();
        return status;
    }
}
