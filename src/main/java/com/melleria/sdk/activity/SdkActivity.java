/*
 * Full-screen WebView host that shows a loading tip, loads a URL from the intent, and exposes a
 * JavaScript bridge object built by reflection from a class name also taken from the intent. The
 * extras also supply an orientation and the logged-in user as JSON. The user is parsed before
 * initWebView so the bridge constructor receives it. Page finish dismisses the tip, and load
 * errors swap in a bundled error page after storing the failing URL in BaseObject. onDestroy
 * detaches and tears down the WebView, and onActivityResult passes file-chooser results back to
 * the page.
 */
package com.melleria.sdk.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.melleria.base.constant.ResId;
import com.melleria.base.utils.KVUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.config.ConfigService;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.js.BaseObject;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.ProgressUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.log.MLog;

import java.lang.reflect.Constructor;
import java.util.Locale;

public class SdkActivity extends Activity {
    /**
     * Name under which the bridge object is visible to page scripts, as window.jsObject.
     */
    public static final String JS_OBJECT = "jsObject";
    /**
     * The two orientation codes used by the game config and the intent extras; only these string
     * values are compared.
     */
    private final String SCREEN_ORIENTATION_PORTRAIT = "1";//竖屏
    private final String SCREEN_ORIENTATION_LANDSCAPE = "0";//横屏
    private WebView mWebView = null;
    /**
     * Pending file-chooser callbacks: the single-Uri one from the old openFileChooser path and the
     * array one from onShowFileChooser. Each is set to null once it has been given a value.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageAboveL;
    /**
     * Request code that onActivityResult uses to tell a file-chooser result from any other.
     */
    private final static int FILE_CHOOSER_RESULT_CODE = 10000;
    /**
     * Orientation from the game config. It fills in when the intent gives none and chooses which
     * error page variant to show.
     */
    private String mScreenOrientation;
    /**
     * Parsed from the userInfo extra and passed to the bridge constructor; it stays null when
     * parsing fails.
     */
    private UserBean mLoginUser = null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 禁止点击屏幕外关闭
        setFinishOnTouchOutside(false);
        // 显示等待提示
        String waitMsg = SeaResUtil.getString("lt_android_wait_page_load_msg");
        // The server-provided text is used when it is not blank; otherwise the bundled string
        // resource is shown.
        waitMsg = PreCheck.isAnyBlank(waitMsg) ? ResUtil.getString(this, ResId.string.lt_wait_page_load_msg) : waitMsg;
        ProgressUtil.showTip(this, waitMsg);

        // 横竖屏方向，默认竖屏
        mScreenOrientation = SCREEN_ORIENTATION_PORTRAIT;

        try {
            // Replaces the portrait default; if the lookup throws, portrait stays. A null result
            // later counts as landscape, because only "1" means portrait.
            mScreenOrientation = ConfigService.getService().getGameInfo().getScreenOrientation();
        } catch (Exception e) {
            MLog.e(e);
        }


        // 获取到页面地址
        Bundle bundle = getIntent().getExtras();
        // These stay empty strings when there are no extras, while keys missing from a present
        // bundle yield null instead.
        String url = "";
        String jsObject = "";
        String screenOrientation = "";
        String userInfoJson = "";
        if (bundle != null) {
            screenOrientation = bundle.getString("screenOrientation");
            url = bundle.getString("url");
            jsObject = bundle.getString("objectName");
            userInfoJson = bundle.getString("userInfo");
        }

        MLog.d("url: " + url);

        // 加载页面布局
        setContentView(ResUtil.getResId(this, "layout", "ltsea_webview"));
        //获取webView引用
        mWebView = findViewById(ResUtil.getResId(this, "id", "lt_webview"));
        // 设置公司图标
        ImageView lt_iv_company = findViewById(ResUtil.getResId(this, "id", "lt_iv_company"));
        lt_iv_company.setImageResource(ResUtil.getResId(this, "drawable", "lt_webview_corporate"));

        // 关闭按钮
        findViewById(ResUtil.getResId(this, "id", "lt_iv_close")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mWebView.destroy();
                finish();
            }
        });
        // The intent's orientation wins; the config value is used only when the extra is null or
        // blank.
        if (PreCheck.isAnyBlankOrNull(screenOrientation)) {
            screenOrientation = mScreenOrientation;
        }
        // No orientation is requested on API 26 at all. On every other level, "1" gives sensor
        // portrait and any other value gives sensor landscape.
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            if (SCREEN_ORIENTATION_PORTRAIT.equals(screenOrientation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
            }
        }

        try {
            // This must run before initWebView, because getJsObject passes mLoginUser to the
            // bridge constructor. Malformed JSON is caught and leaves it null.
            mLoginUser = GsonUtil.fromJson(userInfoJson, UserBean.class);
        } catch (Exception e) {
            MLog.e(e);
        }

        initWebView(url, jsObject);
    }

    /**
     * 画面初始化
     */
    private void initWebView(String url, String jsObjectName) {
        WebSettings webSetting = mWebView.getSettings();
        // Scripts must be enabled for the page to reach the bridge object added below.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setBuiltInZoomControls(false);
        webSetting.setTextZoom(100);
        webSetting.setSupportZoom(false);
        webSetting.setDisplayZoomControls(false);

        //禁止App文件读写权限
        webSetting.setAllowFileAccess(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // File URLs may not read other file or remote content; these two setters exist from
            // API 16, hence the guard.
            webSetting.setAllowFileAccessFromFileURLs(false);
            webSetting.setAllowUniversalAccessFromFileURLs(false);
        }

        // 禁止混合内容：HTTPS 页面不加载 HTTP 资源
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The setter was added in API 21, hence the version check.
            webSetting.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // 开启硬件加速
        mWebView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        //加入JS交互接口集合
        mWebView.addJavascriptInterface(getJsObject(jsObjectName), JS_OBJECT);

        // Pages are always fetched from the network rather than from the WebView cache.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        //移除可能存在的安全隐患
        try {
            // Removes interfaces that some older system WebViews register on their own, so page
            // scripts cannot reach them.
            mWebView.removeJavascriptInterface("searchBoxJavaBridge_");
            mWebView.removeJavascriptInterface("accessibility");
            mWebView.removeJavascriptInterface("accessibilityTraversal");
        } catch (Exception e) {
            MLog.e(e);
        }

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                MLog.d("mWebView WebChromeClient" + consoleMessage.message());
                return super.onConsoleMessage(consoleMessage);
            }

            // 旧版WebView的文件选择回调
            public void openFileChooser(ValueCallback<Uri> uploadMsg) {
                mUploadMessage = uploadMsg;
            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType) {
                mUploadMessage = uploadMsg;

            }

            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                mUploadMessage = uploadMsg;
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                mUploadMessageAboveL = filePathCallback;
                return true;
            }

        });


        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                MLog.d("===========onPageStarted========");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                MLog.d("===========onPageFinished========");
                // The bundled error page loads through this same client, so its finish also
                // dismisses the tip.
                ProgressUtil.dismiss();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                MLog.e("onReceivedError errorCode:" + errorCode + " , description:" + description + " , failingUrl=" + failingUrl);
                // The failing URL is stored in the static BaseObject.reloadUrl before the error
                // page replaces it in the view.
                BaseObject.reloadUrl = failingUrl;
                // Only the exact config code "0" shows the landscape page; any other value,
                // including null, shows the portrait one. This reads the config value, not the
                // intent extra.
                if (SCREEN_ORIENTATION_LANDSCAPE.equals(mScreenOrientation)) {
                    view.loadUrl("file:///android_asset/html/error303.html");
                } else {
                    view.loadUrl("file:///android_asset/html/error303_portrait.html");
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels the load instead of proceeding.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return super.shouldOverrideUrlLoading(view, url);
            }
        });

        //加载URL
        mWebView.loadUrl(url);
    }

    private Object getJsObject(String objectName) {
        try {
            Class<?> jsClazz = Class.forName(objectName);
            // The named class needs a public constructor taking exactly (Activity, WebView,
            // UserBean); mWebView must already be assigned, because it is passed in.
            Constructor<?> constructor = jsClazz.getConstructor(new Class[]{Activity.class, WebView.class, UserBean.class});
            return constructor.newInstance(this, mWebView, mLoginUser);
        } catch (Exception e) {
            MLog.e(e);
        }
        // Reached when the class or constructor is missing or construction throws, in which case
        // null is handed to addJavascriptInterface.
        return null;
    }

    /**
     * 返回按钮
     */
    public void backBtnOnClick(View view) {
        finish();
    }

    public WebView getWebView() {
        return mWebView;
    }

    //处理按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history, and the activity handles it only when there is no
        // earlier page.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && mWebView.canGoBack()) {
            mWebView.goBack();//返回上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 销毁activity
     */
    @Override
    public void onDestroy() {
        // Both the load tip and the pay tip are closed so that neither outlives this activity.
        ProgressUtil.dismiss();
        ProgressUtil.dismissPayTip();// 关闭支付等待提示
        if (mWebView != null) {
            // The view is detached first, then stopped, blanked and destroyed. destroy is wrapped
            // so that a failure there cannot skip super.onDestroy.
            ViewParent parent = mWebView.getParent();
            if (parent != null) {
                ((ViewGroup) parent).removeView(mWebView);
            }
            mWebView.stopLoading();
            mWebView.getSettings().setJavaScriptEnabled(false);
            mWebView.clearHistory();
            mWebView.loadUrl("about:blank");
            mWebView.removeAllViews();
            try {
                mWebView.destroy();
            } catch (Exception e) {
                MLog.e(e);
            }
        }

        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        String save_lang_tags_file_name = "localization_language_tags_file";
        String save_lang_say_sdk_key = "type";

        // Every configuration change reapplies the saved language tag, which defaults to "en" when
        // none was stored; e.g. a stored "ko" becomes new Locale("ko").
        String languageTag = KVUtil.getKVService().getCustomizeKV(save_lang_tags_file_name).getString(save_lang_say_sdk_key, "en");
        // Guards against a stored empty string, which would otherwise build an empty Locale.
        if (!TextUtils.isEmpty(languageTag)) {
            PhoneUtil.setLanguage(this, new Locale(languageTag));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {   // 获得数据，并用getData方法取出相应的值
            // When no chooser callback is pending, the result is dropped.
            if (mUploadMessage == null && mUploadMessageAboveL == null) return;
            // A cancelled chooser or missing data gives a null Uri, which still completes the
            // single-Uri callback.
            Uri result = data == null || resultCode != RESULT_OK ? null : data.getData();
            // The array callback takes priority when both are set.
            if (mUploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, data);
            } else if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        } else {
            // For any other request code, a pending callback is answered with null and then
            // cleared.
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            } else if (mUploadMessageAboveL != null) {
                mUploadMessageAboveL.onReceiveValue(null);
                mUploadMessageAboveL = null;
            }
        }
    }

    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || mUploadMessageAboveL == null)
            return;
        // Stays null on cancel or when there is no intent, which tells the page nothing was
        // chosen.
        Uri[] results = null;
        if (resultCode == Activity.RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                if (clipData != null) {
                    // Multiple selections arrive as ClipData with one Uri per item; e.g. two
                    // picked files give an array of length 2.
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // When a data string is also present, it replaces the ClipData array with a
                // one-element array.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        mUploadMessageAboveL.onReceiveValue(results);
        // Cleared after delivery so that the same callback is never answered twice.
        mUploadMessageAboveL = null;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        try {
            // Closes the loading tip when back is pressed while the page is still loading.
            ProgressUtil.dismiss();
        } catch (Exception e) {
            MLog.e(e);
        }
    }


}
