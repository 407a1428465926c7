/*
 * Tests localization: switching language, downloading and checking language packs from the local
 * server, falling back to bundled packs, and mapping device locales to codes. Calls go through
 * MainActivity's LocalizationPlugin functions, either synchronously by return value or
 * asynchronously with the result read from the "onLanguage" callback. Downloaded packs live under
 * files/language/<code>/<version>/<code>.json. The installed version of each code is recorded in a
 * key-value store that the tests read and set directly.
 */
package com.melleria.sdk.plug;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Configuration;

import com.fenrilio.Boot;
import com.fenrilio.MainActivity;
import com.melleria.base.utils.KVUtil;
import com.melleria.sdk.plug.utils.LocalLanguageUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.kv.MKV;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class LanguageTest {
    private MainActivity main;

    private MainActivity start() {
        main = Boot.start();
        // "system" resolves to en
        Boot.waitForLanguageUpdate();
        assertEquals("en", sync("getCurrentLanguage"));
        return main;
    }

    private String sync(String... params) {
        return main.executeSDKFuncSync("LocalizationPlugin", params);
    }

    /**
     * The callback name passed here must match the one read back with Boot.unity.
     */
    private JSONObject async(String... params) throws Exception {
        main.executeSDKFuncAsync("onLanguage", "LocalizationPlugin", params);
        return new JSONObject(Boot.unity("onLanguage"));
    }

    @Test
    public void switchLanguageDownloadsTheNewerPackAndDialogsFollow() throws Exception {
        start();
        // The server offers ja version 2, newer than the bundled version 1, so the switch
        // downloads it into language/ja/2.
        main.switchLanguage("ja");
        Boot.waitFor(() -> "ja".equals(sync("getCurrentLanguage")));
        assertEquals("2", sync("getCurrentVersion", "ja"));
        assertTrue(new File(main.getFilesDir(), "language/ja/2/ja.json").isFile());
        assertEquals("ログイン", sync("getText", "lt_android_login_login_text"));
        assertEquals("ja", sync("getLastTimeLanguageCode"));

        // Codes come in the order en, then ja, each with a display name.
        JSONArray codes = async("getLanguageCodeList").getJSONArray("data");
        assertEquals("[en, ja]", "[" + codes.getJSONObject(0).getString("code") + ", " + codes.getJSONObject(1).getString("code") + "]");
        assertEquals("日本語", codes.getJSONObject(1).getString("name"));

        // The login dialog is built after the switch, so its text must come from the ja pack;
        // Boot.run(300) lets the dialog appear.
        main.login();
        Boot.run(300);
        List<String> texts = Boot.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("ログイン方法を選んでください"));
    }

    @Test
    public void unknownCodeServerDownAndBadMd5FallBackToBundledPacks() throws Exception {
        start();
        // An unknown code fails with status "2" and leaves English in place.
        JSONObject result = async("switchLanguage", "xx");
        assertEquals("2", result.getString("status"));
        assertEquals("en", sync("getCurrentLanguage"));
        assertEquals("Sign in", sync("getText", "lt_android_login_login_text"));

        StubServer.stop();
        HttpServer fake = null;
        try {
            // With the server stopped, the switch reports status "2" but still takes effect from
            // the bundled ja pack, version 1.
            result = async("switchLanguage", "ja");
            assertEquals("2", result.getString("status"));
            assertEquals("ja", sync("getCurrentLanguage"));
            assertEquals("1", sync("getCurrentVersion", "ja"));
            assertEquals("ログイン", sync("getText", "lt_android_login_login_text"));

            // a v3 whose file does not match the configured md5: downloaded, then deleted
            String config = "{\"ja\":{\"version\":\"3\",\"md5\":\"0123456789abcdef0123456789abcdef\","
                    + "\"url\":\"http://127.0.0.1:" + StubServer.PORT + "/ja.json\"}}";
            // The fake serves the real ja pack, but the config claims another md5, so the download
            // completes and must then be rejected.
            byte[] pack = Files.readAllBytes(new File("stubs/server/language/language/ja.json").toPath());
            AtomicInteger downloads = new AtomicInteger();
            // Binds the port the stopped server used, which is free only because StubServer.stop()
            // ran first.
            fake = HttpServer.create(new InetSocketAddress("127.0.0.1", StubServer.PORT), 0);
            // Requests ending in languageConfig.json get the config; every other request gets the
            // pack and is counted.
            fake.createContext("/", ex -> {
                boolean isConfig = ex.getRequestURI().getPath().endsWith("/languageConfig.json");
                byte[] body = isConfig ? config.getBytes(UTF_8) : pack;
                if (!isConfig) {
                    downloads.incrementAndGet();
                }
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
                ex.close();
            });
            fake.start();
            result = async("switchLanguage", "ja");
            assertEquals("2", result.getString("status"));
            // Exactly one download with no retry; afterwards the v3 file is gone, the current
            // version stays 1, and the store's "ja" entry reads as the default "0".
            assertEquals(1, downloads.get());
            assertFalse(new File(main.getFilesDir(), "language/ja/3/ja.json").exists());
            assertEquals("1", sync("getCurrentVersion", "ja"));
            assertEquals("0", langKV().getString("ja", "0"));
        } finally {
            // In finally, so later tests get the local server back even after a failed assertion;
            // the fake must release the port before StubServer starts on it.
            if (fake != null) {
                fake.stop(0);
            }
            StubServer.start();
        }
    }

    @Test
    public void updatesOnlyMoveForwardOrRefillAMissingFile() throws Exception {
        start();
        // The recorded version that checkAndUpdateLanguageData compares with the server's version
        // 2.
        MKV kv = langKV();
        File v1 = new File(main.getFilesDir(), "language/ja/1/ja.json");
        File v2 = new File(main.getFilesDir(), "language/ja/2/ja.json");

        // local 1 < online 2: downloaded, recorded, the older version's folder removed
        v1.getParentFile().mkdirs();
        // A placeholder v1 file and record make local version 1 older than online version 2.
        Files.write(v1.toPath(), "{}".getBytes(UTF_8));
        kv.putString("ja", "1");
        check("ja");
        assertTrue(v2.isFile());
        assertFalse(v1.getParentFile().exists());
        assertEquals("2", kv.getString("ja"));

        // same version with its file present: left alone
        Files.write(v2.toPath(), "{}".getBytes(UTF_8));
        // The "{}" content survives, proving there is no download when the version matches and the
        // file exists.
        check("ja");
        assertEquals("{}", new String(Files.readAllBytes(v2.toPath()), UTF_8));

        // same version with its file missing: downloaded again
        v2.delete();
        check("ja");
        // A real pack is longer than 100 bytes, so this shows the file was downloaded again, not
        // left as the placeholder.
        assertTrue(v2.length() > 100);

        // local 3 > online 2: no download, the record stays
        v2.delete();
        // A record ahead of the server blocks any download, even though its file is missing.
        kv.putString("ja", "3");
        check("ja");
        assertFalse(v2.exists());
        assertEquals("3", kv.getString("ja"));
    }

    @Test
    public void systemLanguageMapsTheDeviceLocale() {
        String[][] cases = {{"ja-JP", "ja"}, {"en", "en"}, {"zh-CN", "zh-CN"}, {"zh-HK", "zh-HK"}, {"zh-MO", "zh-MO"},
                {"zh-SG", "zh-SG"}, {"zh-TW", "zh-TW"}, {"pt-BR", "pt-BR"}, {"pt-PT", "pt"}};
        for (String[] c : cases) {
            // ja-JP drops its region, Chinese keeps its region, and pt-PT becomes "pt" while pt-BR
            // keeps "BR".
            assertEquals(c[0], c[1], systemLanguage(Locale.forLanguageTag(c[0])));
        }
        // a simplified-Chinese script wins over the region
        Locale before = Locale.getDefault();
        // The JVM-wide default locale is changed only inside try and restored in finally, so other
        // tests keep theirs.
        Locale.setDefault(Locale.forLanguageTag("zh-Hans-HK"));
        try {
            // The context asks for zh-HK, yet the answer is zh-CN, so getSystemLanguage also reads
            // the script from the default locale, not only from the context.
            assertEquals("zh-CN", systemLanguage(Locale.forLanguageTag("zh-HK")));
        } finally {
            Locale.setDefault(before);
        }
    }

    private String systemLanguage(Locale locale) {
        Boot.freshLanguageUtil();
        // A copy of the app configuration with only the locale changed, wrapped in a new context
        // for getSystemLanguage.
        Configuration config = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        config.setLocale(locale);
        Context context = RuntimeEnvironment.getApplication().createConfigurationContext(config);
        return LocalLanguageUtil.getInstance().getSystemLanguage(context);
    }

    private static MKV langKV() {
        // The store that records the installed version of each language code.
        return KVUtil.getKVService().getCustomizeKV("localization_language_tags_file");
    }

    private void check(String code) {
        // A one-slot array lets the anonymous callback hand back its result; the wait at the end
        // polls until the slot is non-null, so an onComplete with a null response would not
        // satisfy it.
        Object[] result = new Object[1];
        LocalLanguageUtil.getInstance().checkAndUpdateLanguageData(new OptCallBack<Object>() {
            @Override
            public void onComplete(Object response, Object... extra) {
                result[0] = response;
            }

            @Override
            public void onError(Throwable e) {
                // Errors are stored too, so either outcome ends the wait.
                result[0] = e;
            }
        }, main, code, false);
        Boot.waitFor(() -> result[0]);
    }
}
