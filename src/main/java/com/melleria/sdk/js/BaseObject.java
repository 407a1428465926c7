package com.melleria.sdk.js;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.bean.UserBean;

/**
 * JS object of SdkActivity's pages ("jsObject"). The error page calls reload() to try the page
 * that failed again, and close() to leave.
 */
public class BaseObject {
    /**
     * The page that failed to load, set by SdkActivity before it shows the error page.
     */
    public static String reloadUrl;

    private final Activity mActivity;
    private final WebView mWebView;

    public BaseObject(Activity activity, WebView webView, UserBean userBean) {
        mActivity = activity;
        mWebView = webView;
    }

    @JavascriptInterface
    public void reload() {
        final String url = reloadUrl;
        if (PreCheck.isAnyBlankOrNull(url)) {
            return;
        }
        mActivity.runOnUiThread(() -> mWebView.loadUrl(url));
    }

    @JavascriptInterface
    public void close() {
        mActivity.runOnUiThread(mActivity::finish);
    }
}
