/*
 * Asks a remote IP resolution service for a result and reports it to the game as a JSON string.
 * init sets a default endpoint and signing key, replaces them from IPResolutionConfig when it
 * gives non-blank values, reads the game id and creates a four-thread pool that is kept across
 * repeated init calls. getAttribution checks the callback, the on/off switch and the init state,
 * then runs getIpAnalyzeResult on the pool, which posts a signed JSON body and parses the reply.
 * Results reach the game through notifyGame, which builds a status/message/data map on the UI
 * thread; status "1" is success, "2" a local or generic failure, "30" a disabled feature.
 */
package com.melleria.sdk.plug;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.melleria.base.utils.DateUtil;
import com.melleria.base.utils.MD5Util;
import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.IPResolutionConfig;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONObject;

/**
 * ip解析插件
 */
@APlug
public class IPAnalyzePlugin extends Plug {
    private Context mActivity;
    /**
     * On by default; only a config switch of exactly "0" turns it off.
     */
    private boolean mIsOpen = true;
    private String mKey;
    private String mUrlAddress;
    private String mGame = "";
    /**
     * Becomes true only when the game info and config reads in init finish without an exception.
     */
    private boolean mIsInitSuccess = false;//是否初始化成功
    //线程池 控制并发
    private ExecutorService mExecutor = null;

    @APlugFunc
    public void getAttribution(final OptCallBack<Object> callable) {
        try {

            // Without a callback nothing can be reported, so the call only logs and returns.
            if (callable == null) {
                MLog.e("传入回调为空！");
                return;
            }

            // The switch is checked before init state, so a disabled feature reports "30" even if
            // init also failed.
            if (!mIsOpen) {
                MLog.e("功能不可用！");
                notifyGame("30", "功能不可用！", callable);
                return;
            }

            if (!mIsInitSuccess) {
                MLog.e("初始化失败！");
                notifyGame("2", "初始化失败！", callable);
                return;
            }

            if (mExecutor == null) {
                MLog.e("初始化失败！无法执行");
                notifyGame("2", "初始化失败！无法执行", callable);
                return;
            }

            // Signing, the request and parsing run off the caller's thread; the pool runs at most
            // four lookups at once and queues the rest.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    getIpAnalyzeResult(callable);
                }
            });
        } catch (Exception e) {
            MLog.e("start发生异常：", e);
            if (callable != null) {
                callable.onError(e);
            }
        }
    }

    @Override
    public void init(Context activity) {
        // Stored as a Context, but notifyGame casts it to Activity to reach the UI thread.
        mActivity = activity;
        mIsOpen = true;
        // Defaults used unless the config below supplies non-blank values.
        mKey = "IP_SIGN_KEY_PLACEHOLDER";
        mUrlAddress = "https://iphelper.example/api/ipRegion/analysisIp";
        try {
            mGame = ConfigService.getService().getGameInfo().getGame();
            IPResolutionConfig ipResolutionConfig = ConfigService.getService().getConfigInfo().getIPResolutionConfig();
            if (ipResolutionConfig != null) {
                // Any value other than "0", including null, leaves the feature on.
                if ("0".equals(ipResolutionConfig.getOpenSwitch())) {
                    mIsOpen = false;
                }

                String urlAddress = ipResolutionConfig.getUrl();
                if (!PreCheck.isAnyBlankOrNull(urlAddress)) {
                    mUrlAddress = urlAddress;
                }
                if (!PreCheck.isAnyBlankOrNull(ipResolutionConfig.getKey())) {
                    mKey = ipResolutionConfig.getKey();
                }
            }

            // Reached only if the config reads above did not throw.
            mIsInitSuccess = true;

        } catch (Exception e) {
            mIsInitSuccess = false;
            MLog.e("IP解析初始化失败", e);
        }
        //初始化线程池 控制并发，再次初始化时沿用
        if (mExecutor == null) {
            // Created even when init fails, and reused by later init calls so threads are not
            // created again.
            mExecutor = Executors.newFixedThreadPool(4);
        }
    }

    private void getIpAnalyzeResult(final OptCallBack<Object> callable) {
        try {
            // The same timestamp string is both signed and sent, so the two always match.
            final String dateStr = DateUtil.getTimeFormat(new Date(), "yyyy-MM-dd HH:mm:ss");
            // The sign is the MD5 of the game id, timestamp and key joined in that order, for
            // example game "g1", timestamp T and key K hash "g1"+T+K.
            String selfSignStr = MD5Util.getMd5(mGame + dateStr + mKey);
            if (!PreCheck.isAnyBlank(selfSignStr)) {
                // Lowercased only when the hash is not blank.
                selfSignStr = selfSignStr.toLowerCase();
            }
            Map<String, String> param = new HashMap<>();
            param.put("timeStamp", dateStr);
            // The game id goes out under originSign next to its signature.
            param.put("originSign", mGame);
            param.put("sign", selfSignStr);

            HttpManager.getInstanse().httpRequest().postJson()
                    .url(mUrlAddress)
                    .addJsonStr(GsonUtil.gson().toJson(param))
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Throwable e, long code) {
                            MLog.e("ip解析返回数据解析异常", e);
                            // A transport error is reported as the generic failure "2".
                            notifyGame("2", "ip解析返回数据解析异常", callable);
                        }

                        @Override
                        public void onResponse(String response, long code, double speed, double timeCost) {

                            if (PreCheck.isAnyBlankOrNull(response)) {
                                MLog.e("ip解析请求失败 " + response);
                                notifyGame("2", "ip解析请求失败", callable);
                                return;
                            }
                            try {
                                Map<String, Object> map = getParams(response);
                                if (map != null) {
                                    // A missing key becomes the text "null", so a reply with no
                                    // status falls to the default branch of analyzeFailNotify and
                                    // is reported as "2".
                                    String status = String.valueOf(map.get("status"));
                                    String message = String.valueOf(map.get("message"));
                                    MLog.d("ip解析返回状态：" + status + " ," + message);

                                    if ("0".equals(status)) { //解析成功
                                        // jsonToHashMap stored each value as a string, so a nested
                                        // data object arrives as JSON text and is parsed again
                                        // below.
                                        String data = String.valueOf(map.get("data"));
                                        if (PreCheck.isAnyBlankOrNull(data)) {
                                            MLog.d("解析data为空");
                                            notifyGame("2", "解析data为空", callable);
                                            return;
                                        }
                                        Map<String, Object> dataMap = getParams(data);

                                        // Success is reported as "1" with the parsed data map,
                                        // whose values are all strings.
                                        notifyGame("1", "success", dataMap, callable);
                                        return;

                                    }

                                    // Any status other than "0" goes to analyzeFailNotify to pick
                                    // the code and message.
                                    analyzeFailNotify(status, message, callable);
                                    return;
                                } else {
                                    MLog.e("ip解析返回数据解析失败！");
                                    notifyGame("2", "ip解析返回数据解析失败！", callable);
                                    return;
                                }
                            } catch (Exception e) {
                                MLog.e("ip解析返回数据解析异常", e);
                                notifyGame("2", "ip解析返回数据解析异常", callable);
                            }
                        }

                    });

        } catch (Exception e) {
            MLog.e("解析ip执行异常：", e);
            notifyGame("2", "解析ip异常", callable);
        }
    }

    /**
     * Maps server codes to game codes: "1" and unknown codes become "2", and the listed codes pass
     * through unchanged. For example, "70003" with a blank message stays "70003" and uses its
     * default text, while "99" becomes "2" with the unknown-error text followed by "99".
     */
    private void analyzeFailNotify(String status, String message, final OptCallBack<Object> callable) {
        // default text, used only when the server sent no message
        String defaultMessage;
        switch (status) {
            case "1":
                defaultMessage = "服务端解析失败";
                status = "2";
                break;
            case "50001":
                defaultMessage = "系统异常";
                break;
            case "70003":
                defaultMessage = "签名错误";
                break;
            case "70002":
                defaultMessage = "参数错误";
                break;
            case "70007":
                defaultMessage = "ip地址不合法或不存在";
                break;
            case "70004":
                defaultMessage = "解析错误";
                break;
            case "70006":
                defaultMessage = "访问过于频繁";
                break;
            default:
                defaultMessage = "未知错误" + status;
                status = "2";
                break;
        }
        // A message from the server takes precedence over the default text.
        notifyGame(status, PreCheck.isAnyBlankOrNull(message) ? defaultMessage : message, callable);
    }

    private void notifyGame(final String status, final String message, final OptCallBack<Object> callable) {
        notifyGame(status, message, null, callable);
    }

    /**
     * The map is built and the callback runs on the UI thread, so callers receive results there
     * and not on a pool thread.
     */
    private void notifyGame(final String status, final String message, final Object data, final OptCallBack<Object> callable) {
        // If mActivity is null or not an Activity, the cast throws and the error is passed to
        // onError instead of onComplete.
        try {

            ((Activity) mActivity).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Map<String, Object> gameCallBackMap = new HashMap<>();
                    gameCallBackMap.put("status", status);
                    gameCallBackMap.put("message", message);
                    gameCallBackMap.put("data", data);


                    if (callable != null) {
                        callable.onComplete(GsonUtil.toJson(gameCallBackMap));
                    }
                }
            });

        } catch (Exception e) {
            if (callable != null) {
                callable.onError(e);
            }
        }
    }

    /**
     * Takes a JSON string or an existing Map; anything else, or JSON that fails to parse, gives
     * null, which callers treat as a parse failure.
     */
    private Map<String, Object> getParams(Object param) {
        try {
            if (param == null) {
                MLog.e("data 不能为空！");
                return null;
            }
            Map<String, Object> paramsMap = null;
            if (param instanceof String) {
                paramsMap = jsonToHashMap(new JSONObject((String) param));
            } else if (param instanceof Map) {
                paramsMap = (Map<String, Object>) param;
            } else {
                MLog.e("data 必须为map对象或者json字符串！");
                return null;
            }
            return paramsMap;
        } catch (Exception e) {
            MLog.e(e);
            return null;
        }

    }

    /**
     * Converts only one level, storing each value with optString: {"a":1,"b":{"c":2}} becomes
     * a="1" and b="{\"c\":2}".
     */
    private Map<String, Object> jsonToHashMap(JSONObject jsonMap) throws Exception {
        Map<String, Object> dataMap = new HashMap<>();
        try {
            Iterator<String> keyIterator = jsonMap.keys();
            while (keyIterator.hasNext()) {
                String key = String.valueOf(keyIterator.next());
                dataMap.put(key, jsonMap.optString(key));
            }
        } catch (Exception e) {
            // An error part way through is logged and the entries read so far are still returned.
            MLog.e(e);
        }

        return dataMap;
    }


    @Override
    public void initOnApplication(Application application) {

    }

    @Override
    public void onStart() {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

}
