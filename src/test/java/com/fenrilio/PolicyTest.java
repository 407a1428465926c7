/*
 * Checks the policy pages. showPrivacy and showLicense start SdkActivity with a URL built by
 * PolicyUtil, and the page shows a loading dialog until its WebViewClient reports the page
 * finished. A load error swaps in a bundled error page whose JavaScript reload restores the URL.
 * PolicyUtil's URL follows the live config map, the current language and the agent config.
 * Robolectric does not load pages, so each load outcome is driven by calling the WebViewClient
 * callbacks directly.
 */
package com.fenrilio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.melleria.base.BaseManager;
import com.melleria.sdk.activity.SdkActivity;
import com.melleria.sdk.js.BaseObject;
import com.melleria.sdk.plug.utils.LocalLanguageUtil;
import com.melleria.sdk.plug.utils.PolicyUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Job 14: showPrivacy / showLicense open SdkActivity on the policy page PolicyUtil builds.
 */
@RunWith(RobolectricTestRunner.class)
public class PolicyTest {
    /**
     * Base of the local server's policy pages; each test appends the path and query.
     */
    private static final String PROTOCOL = "http://127.0.0.1:38765/protocol";

    @Test
    public void privacyAndLicensePagesOpenLoadAndClose() {
        MainActivity main = Boot.start();
        main.showPrivacy();
        // getNextStartedActivity removes the intent it returns, so the license intent read later
        // is the next one started.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SdkActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(PROTOCOL + "/20001/privacy?lang=en&environment=sdk", intent.getStringExtra("url"));
        // The bridge class is named by its full name; the page registers an instance of it under
        // SdkActivity.JS_OBJECT, as checked below.
        assertEquals("com.melleria.sdk.js.BaseObject", intent.getStringExtra("objectName"));

        ActivityController<SdkActivity> controller = Robolectric.buildActivity(SdkActivity.class, intent).setup();
        SdkActivity page = controller.get();
        // The latest dialog is the loading tip SdkActivity shows while the page loads.
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        ShadowWebView web = shadowOf(page.getWebView());
        assertEquals(intent.getStringExtra("url"), web.getLastLoadedUrl());
        assertTrue(web.getJavascriptInterface(SdkActivity.JS_OBJECT) instanceof BaseObject);
        // A secure page with the bridge loads no insecure sub-resources.
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, page.getWebView().getSettings().getMixedContentMode());
        // The finish callback is called by hand, and it must close the tip.
        web.getWebViewClient().onPageFinished(page.getWebView(), web.getLastLoadedUrl());
        assertFalse(tip.isShowing());
        // The close button must finish the activity; destroy then ends its lifecycle before the
        // license page is opened.
        page.findViewById(R.id.lt_iv_close).performClick();
        assertTrue(page.isFinishing());
        controller.destroy();

        main.showLicense();
        assertEquals(PROTOCOL + "/20001/agreement?lang=en&environment=sdk",
                shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void loadErrorShowsTheErrorPageWhoseRetryReloads() throws Exception {
        Boot.start();
        String url = PROTOCOL + "/20001/privacy?lang=en&environment=sdk";
        // Built straight from an intent that carries only url and objectName, without going
        // through showPrivacy.
        ActivityController<SdkActivity> controller = Robolectric.buildActivity(SdkActivity.class, new Intent()
                .putExtra("url", url).putExtra("objectName", BaseObject.class.getName())).setup();
        SdkActivity page = controller.get();
        WebView webView = page.getWebView();
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, reported for the main page URL.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, -2, "unreachable", url);
        // Landscape game (orientation "0"): the landscape error page, which is bundled.
        assertEquals("file:///android_asset/html/error303.html", shadowOf(webView).getLastLoadedUrl());
        // Opening the asset throws if the error page is not bundled, so this proves the loaded URL
        // points at a real file.
        page.getAssets().open("html/error303.html").close();

        ((BaseObject) shadowOf(webView).getJavascriptInterface(SdkActivity.JS_OBJECT)).reload();
        Boot.run(50);
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        controller.destroy();
    }

    @Test
    public void urlRulesFollowTheConfigLanguageAndAgent() throws Exception {
        List<String> calls = ConfigTest.routed();
        MainActivity main = Boot.start();
        // Waits for the config refresh and the first language update before switching to Japanese,
        // so the URLs below are built from the refreshed config with lang=ja.
        ConfigTest.refreshed(calls);
        Boot.waitForLanguageUpdate();
        main.switchLanguage("ja");
        Boot.waitFor(() -> "ja".equals(LocalLanguageUtil.getInstance().getCurrentLanguage()));
        // This is the map PolicyUtil reads, so the removals and puts below change its next result
        // without any refresh.
        Map<String, Object> config = BaseManager.getInstance().getConfigData().getConfigData();
        // Type 1 gives the privacy page and type 2 the agreement page.
        assertEquals(PROTOCOL + "/20001/privacy?lang=ja&environment=sdk", PolicyUtil.getPrivacyProtocolUrl(main, 1));

        config.remove("agentConfig");
        // Without agentConfig, the "/20001" segment disappears from the path.
        assertEquals(PROTOCOL + "/agreement?lang=ja&environment=sdk", PolicyUtil.getPrivacyProtocolUrl(main, 2));
        config.put("privacyConfig", privacy("0", "0", "https://policy.example"));
        // A privacyConfig htmlUrl replaces the local server base, while the page name and query
        // stay the same.
        assertEquals("https://policy.example/privacy?lang=ja&environment=sdk", PolicyUtil.getPrivacyProtocolUrl(main, 1));

        // Local switch: the bundled page; no "ja" pages are bundled, so the English ones.
        config.put("privacyConfig", privacy("1", "0", ""));
        String local = PolicyUtil.getPrivacyProtocolUrl(main, 1);
        assertEquals("file:///android_asset/html/localProtocols/en/privacy.html", local);
        // Opening the asset proves that the bundled English page exists.
        main.getAssets().open(local.substring("file:///android_asset/".length())).close();
        config.put("privacyConfig", privacy("1", "1", ""));
        // isAuditSwitch "1" picks the audit folder under localProtocols.
        assertEquals("file:///android_asset/html/localProtocols/audit/en/agreement.html", PolicyUtil.getPrivacyProtocolUrl(main, 2));
    }

    /**
     * Builds a privacyConfig entry with both switches given as the strings "0" or "1".
     */
    private static Map<String, Object> privacy(String showLocalSwitch, String isAuditSwitch, String htmlUrl) {
        Map<String, Object> privacy = new HashMap<>();
        privacy.put("showLocalSwitch", showLocalSwitch);
        privacy.put("isAuditSwitch", isAuditSwitch);
        privacy.put("htmlUrl", htmlUrl);
        return privacy;
    }
}
