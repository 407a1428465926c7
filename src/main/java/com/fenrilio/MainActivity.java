/*
 * Hosts the Unity player and connects Unity game code to the MelleRiaSdk service. onCreate reads
 * manifest meta-data into static fields, creates the UnityPlayer and then runs sdkInit. sdkInit
 * reports init data, registers SDK listeners, fetches the FCM token and sets up notifications.
 * Lifecycle, input and configuration events go to the player, and permission and activity results
 * go to the SDK. Most public methods pass a function name and string arguments to MelleRiaSdk and
 * return results through UnityPlayer.UnitySendMessage to the object SdkCenter. Login state lives
 * in LoginSuccess, userId and lastLoginParam; onLoginCallBack sets it and logout clears it.
 */
package com.fenrilio;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.Window;

import androidx.core.app.ActivityCompat;
import androidx.work.Data;
import androidx.work.ExistingPeriodicWorkPolicy;
import androidx.work.PeriodicWorkRequest;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.melleria.MelleRiaSdk;
import com.pellarix.framework.callback.OptCallBack;
import com.qiyukf.unicorn.api.msg.MessageService;
import com.qiyukf.unicorn.api.msg.UnicornMessageBuilder;
import com.unity3d.player.IUnityPlayerLifecycleEvents;
import com.unity3d.player.UnityPlayer;
import com.fenrilio.a4u.CallBackUnity;

import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity implements IUnityPlayerLifecycleEvents {
    /**
     * Created in onCreate. Every lifecycle, input and memory override below dereferences it, so
     * none of them may run before onCreate has set it.
     */
    protected UnityPlayer mUnityPlayer;
    /**
     * Filled from the activity's manifest meta-data in onCreate and left empty if the lookup
     * fails. HasSdk holds the release flag as the text "true" or "false".
     */
    public static String channelId = "", mBackServerConfigUrl = "", HasSdk = "", SDKType = "";
    //按压时间
    private long preTime = 0;

    private static String TAG = "yuandian";

    private Boolean isCreateRole = false;

    /**
     * Parsed result of the last successful login. loginOutCallBack adds loginMode 2 to it and
     * reports it, and logout does not clear it.
     */
    private JSONObject lastLoginParam = null;

    /**
     * Set only by onLoginCallBack and onLoginOutCallBack. While it is true, login() returns
     * without calling the SDK.
     */
    private boolean LoginSuccess = false;

    /**
     * SDK user id of the current session, kept across logins so onLoginCallBack can detect a
     * switch to another account.
     */
    private String userId = "";


    // 事件上报回调
    private OptCallBack eventReportCallback = new OptCallBack() {

        @Override
        public void onComplete(Object response, Object... args) {
        }

        @Override
        public void onError(Throwable throwable) {
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Must come before setContentView below, since window features cannot be requested once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);

        try {
            // Reads meta-data declared on this activity in the manifest. A missing key gives null
            // for the strings and false for release.
            ActivityInfo activityInfo = getPackageManager().getActivityInfo(getComponentName(), PackageManager.GET_META_DATA);
            String channel_id = activityInfo.metaData.getString("channel_id");
            String web_url = activityInfo.metaData.getString("web_url");
            String release = String.valueOf(activityInfo.metaData.getBoolean("release", false));
            SDKType = activityInfo.metaData.getString("sdk_type");
            channelId = channel_id;
            mBackServerConfigUrl = web_url;
            HasSdk = release;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The Unity command line travels as the string extra unity. It passes through
        // updateUnityCommandLineArguments, which returns it unchanged here, and is stored back
        // before the player is created.
        String command = getIntent().getStringExtra("unity");
        command = updateUnityCommandLineArguments(command);
        getIntent().putExtra("unity", command);

        mUnityPlayer = new UnityPlayer(this, this);
        setContentView(mUnityPlayer);
        mUnityPlayer.requestFocus();

        // sdkInit runs last, after the player exists and is the content view.
        sdkInit();
    }



    // When Unity player unloaded move task to background
    @Override
    public void onUnityPlayerUnloaded() {
        // The activity is not finished here; only its task is hidden.
        moveTaskToBack(true);
    }

    // Callback before Unity player process is killed
    @Override
    public void onUnityPlayerQuitted() {
        // Ends the whole process rather than finishing the activity, so no later lifecycle
        // callback runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mUnityPlayer.lowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Only the critical running level reaches the player; lower trim levels go only to the
        // framework.
        if (level == TRIM_MEMORY_RUNNING_CRITICAL) {
            mUnityPlayer.lowMemory();
        }
    }


    // Pass configuration changes to the player
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
        MelleRiaSdk.onConfigurationChanged(this, newConfig);

    }

    // Pass WindowFocusChanged to the player
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }

    // Pass key events to the player
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Unity hears of a back-key press through onDeviceBackClick on the down action only. The
        // event still goes through normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            UnityPlayer.UnitySendMessage("SdkCenter","onDeviceBackClick","");
            return super.dispatchKeyEvent(event);
        }

        // ACTION_MULTIPLE events, which carry repeated or character input, go straight to the
        // player instead of through normal dispatch.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
            return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }

    // Pass key events to the player
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    // Pass key events to the player
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    // Pass generic events to the player
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    // Pass generic events to the player
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }

    // Pass NewIntent to the launcher
    @Override
    protected void onNewIntent(Intent intent) {
        // Replacing the stored intent keeps getIntent current for later reads before the player
        // gets the new intent.
        setIntent(intent);
        mUnityPlayer.newIntent(intent);
    }

    // onRequestPermissionResult
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        MelleRiaSdk.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    // onActivityResult
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        MelleRiaSdk.onActivityResult(this, requestCode, resultCode, data);

    }

    @Override
    protected void onDestroy() {
        // The player is destroyed before the framework's onDestroy runs.
        mUnityPlayer.destroy();

        super.onDestroy();
    }

    // onStop
    @Override
    protected void onStop() {
        super.onStop();

        // pause and resume are called from both onStop/onStart and onPause/onResume. The player
        // therefore gets each call twice over a full background and foreground cycle.
        mUnityPlayer.pause();
    }

    // onStart
    @Override
    protected void onStart() {
        super.onStart();

        mUnityPlayer.resume();
    }

    // onPause
    @Override
    protected void onPause() {
        super.onPause();
        mUnityPlayer.pause();
    }

    // onResume
    @Override
    protected void onResume() {
        super.onResume();
        mUnityPlayer.resume();
    }


    /**
     * Runs once from onCreate. It first sends onInitResult with game, channel and media codes read
     * synchronously from the SDK. It then registers the unread-message and bind-account listeners,
     * starts the FCM token fetch, may ask for the notification permission and creates the
     * notification channel. A JSONException while building the init message skips onInitResult but
     * none of the later steps.
     */
    public void sdkInit() {
        // get device info

        JSONObject msg = new JSONObject();

        try {
            // The casts assume each call returns a String. A null result goes into msg, and
            // JSONObject.put with null removes the key, so Unity then sees no such field.
            String gameCode = (String) MelleRiaSdk.getService().executeSDKFuncSync("getGame");
            String channel = (String) MelleRiaSdk.getService().executeSDKFuncSync("getChannel");
            String media = (String) MelleRiaSdk.getService().executeSDKFuncSync("getMedia");
            msg.put("status", "success");
            msg.put("media", media);
            msg.put("channel", channel);
            msg.put("gameCode", gameCode);

            // Key "1" fills extend and key "5" fills monitor_extend. Both are embedded in the init
            // message as JSON strings, not objects; "{}" when GetDevicesInfo gives null.
            JSONObject deviceInfo = GetDevicesInfo("1");
            JSONObject deviceInfoMonitorExtend = GetDevicesInfo("5");
            msg.put("extend", deviceInfo == null ? "{}" : deviceInfo.toString());
            msg.put("monitor_extend", deviceInfoMonitorExtend == null ? "{}" : deviceInfoMonitorExtend.toString());
            UnityPlayer.UnitySendMessage("SdkCenter", "onInitResult", msg.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // 从 SDK 获取未读客服消息数量
        MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
            @Override
            public void onComplete(Object response, Object... args) {
                // The unread-count result is a JSON string with an integer msgCount, which Unity
                // receives as plain text: 3 becomes "3". A missing or non-numeric msgCount is
                // logged, and nothing is sent.
                String result = (String) response;
                try {
                    JSONObject jsonObject = new JSONObject(result);
                    int msgCounts = jsonObject.getInt("msgCount");
                    UnityPlayer.UnitySendMessage("SdkCenter", "onSdkKFReply", Integer.toString(msgCounts));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(Throwable throwable) {

            }
        }, "CSPlugin", "setNoReadListener");

        // 设置绑定回调
        MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
            @Override
            public void onComplete(Object response, Object... args) {
                Log.d(TAG, "MainActivity 绑定成功：" + response);
                // The raw response string is forwarded unchanged; a failure is only logged.
                UnityPlayer.UnitySendMessage("SdkCenter","onBindAccountSuccess", (String) response);
            }

            @Override
            public void onError(Throwable throwable) {
                Log.d(TAG, "MainActivity 绑定失败");
            }
        }, "setBindAccountListener");

        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        // On failure nothing is sent to Unity. A later token refresh reaches Unity
                        // through FCMService.onNewToken.
                        if (!task.isSuccessful()) {
                            Log.w(TAG, "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();

                        // Log the token and pass it to Unity
                        Log.d(TAG, "Refreshed token: " + token);
                        UnityPlayer.UnitySendMessage("SdkCenter", "onFirebaseNewToken", token.toString());
                    }
                });

        // This is true only after the user has declined the permission once without choosing not
        // to be asked again, so the request below is made only in that state.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.POST_NOTIFICATIONS")) {

            requestPermission("android.permission.POST_NOTIFICATIONS");

        }
        // Runs on every start. Creating a channel that already exists only updates its name and
        // description, so repeats still leave a single channel.
        createNotificationChannel();
    }

    private void createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = "notification channel";
            String description = "important notifications for game";
            // Notifications meant for this channel must name this id.
            String CHANNEL_ID = "mnc_game_common_notification";
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            NotificationManager notificationManager = getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Asks only when the permission is not yet granted, with request code 0. The outcome arrives
     * in onRequestPermissionsResult, which passes it to the SDK.
     */
    public void requestPermission(String requestPermission) {
        if (ActivityCompat.checkSelfPermission(this, requestPermission) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[] { requestPermission }, 0);
        }
    }

    /**
     * Schedules a repeating local notification through WorkManager. title and content go into the
     * worker's input Data, and building is the unique work name, so a second call with the same
     * building replaces the earlier schedule. interval is in seconds, and WorkManager raises any
     * period under 15 minutes to 15 minutes: 60 still repeats every 15 minutes.
     */
    public void createLocalNotification(String title, String content, int interval, String building) {
        Data data = new Data.Builder()
                .putString("title", title)
                .putString("content", content)
                .build();

        PeriodicWorkRequest notificationWork = new PeriodicWorkRequest.Builder(NotificationWorker.class, interval, TimeUnit.SECONDS)
                .setInputData(data)
                .build();

        WorkManager workManager = WorkManager.getInstance(this);
        workManager.enqueueUniquePeriodicWork(building, ExistingPeriodicWorkPolicy.REPLACE, notificationWork);
    }

    public void cancelLocalNotification(String building) {
        WorkManager workManager = WorkManager.getInstance(this);
        // Cancels the schedule whose unique name is building; an unknown name changes nothing.
        workManager.cancelUniqueWork(building);
    }

    public void cancelAllLocalNotification() {
        WorkManager workManager = WorkManager.getInstance(this);
        // Cancels every WorkManager job of the app, not only the ones created by
        // createLocalNotification.
        workManager.cancelAllWork();
    }

    public void quit() {
    }

    // 登录
    public void login() {
        // A login already marked successful is not repeated. The flag is cleared by
        // onLoginOutCallBack or by a failed login.
        if (LoginSuccess) {
            return;
        }
        MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack<Object>() {
            @Override
            public void onComplete(Object response, Object... args) {
                // onLoginCallBack parses the response and reports to Unity. SDK errors are
                // ignored, so Unity gets no login result in that case.
                onLoginCallBack((String) response);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        }, "login");

    }

    // 注销登录
    public void logout() {
        MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack<Object>() {
            @Override
            public void onComplete(Object response, Object... args) {
                // loginOutCallBack resets local login state, tells Unity and reports the logout
                // event.
                loginOutCallBack((String) response);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        }, "logout");
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        // On API 33 and later, receivers registered through this activity are marked
        // RECEIVER_EXPORTED explicitly, including receivers from libraries given the activity as
        // their Context. Those versions expect an export flag, and older versions use the plain
        // overload.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return super.registerReceiver(receiver, filter,  Context.RECEIVER_EXPORTED);
        } else {
            return super.registerReceiver(receiver, filter);
        }
    }

    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter, String broadcastPermission, Handler scheduler) {
        // Same rule as above, for the overload that takes a permission and a handler.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return super.registerReceiver(receiver, filter, broadcastPermission, scheduler,  Context.RECEIVER_EXPORTED);
        } else {
            return super.registerReceiver(receiver, filter, broadcastPermission, scheduler);
        }
    }

    /**
     * 获取设备信息
     * @return 设备信息json
     */
    public JSONObject GetDevicesInfo(String key) {

        // String.valueOf turns a null SDK result into the text "null", which fails to parse. Any
        // unparsable result is logged, and the method returns null, which sdkInit replaces with
        // "{}".
        String deviceInfo = String.valueOf(MelleRiaSdk.getService().executeSDKFuncSync("DeviceAccessPlugin", "getDeviceInfo", key));
        JSONObject jsonInfo = null;
        try {
            jsonInfo = new JSONObject(deviceInfo);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonInfo;
    }

    /**
     * 提交游戏信息，即上报
     */
    public void submitdata(String keyStr, String jsonStr) {
        // Only commonevent is handled; any other key is ignored without error.
        switch (keyStr) {
            case "commonevent":
                CommonReportEvent(jsonStr);
                break;
            default:
                break;
        }
    }

    /**
     * 公共的游戏上报
     */
    public void CommonReportEvent(final String str) {
        // Parsing and the SDK call run on the UI thread. The input must be a JSON object with
        // eventKey and eventValue: {"eventKey":"a","eventValue":"b"} reports ("all","a","b"). If a
        // key is missing, the error is logged and nothing is reported.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject eventJson = new JSONObject(str);
                    String keyStr = eventJson.getString("eventKey");
                    String eventValue = eventJson.getString("eventValue");
                    Log.i(TAG, "keyStr = " + keyStr + " eventValue = " + eventValue);
                    MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack<Object>() {
                        @Override
                        public void onComplete(Object response, Object... args) {
                        }

                        @Override
                        public void onError(Throwable throwable) {
                        }
                    }, "reportEvent", "all", keyStr, eventValue);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 拉起切换账号界面
     */
    public void switchAccount() {
        // Synchronous call whose return value is not read.
        MelleRiaSdk.getService().executeSDKFuncSync("showSwitchAccountView");
    }


    //请求支付
    public void pay(final String jsonStr) {

        // The SDK pay call is started on the UI thread.
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack<Object>() {
                    // "status",
                    // "message",
                    // "data"
                    @Override
                    public void onComplete(Object response, Object... args) {
                        Log.d(TAG, "支付结果:" + response);

                        // Both paths end in onPayCallBack. Unity's onPayResult therefore gets
                        // either the SDK response or a status 2 error object.
                        onPayCallBack((String) response);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        JSONObject result = new JSONObject();
                        try {
                            // The error result has the same status, message and data fields as the
                            // SDK response. Its data holds a JSON string, not a nested object.
                            result.put("status", "2");
                            result.put("message", "call func error");
                            result.put("data", "{\"status\":\"2\"}");
                            onPayCallBack(result.toString());
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, "pay", jsonStr);
            }
        });

    }

    /**
     * 分享
     */
    public void share(String jsonStr, String ResultID) {
        // The SDK receives ResultID before jsonStr. The result is only logged, and nothing goes
        // back to Unity.
        MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack<Object>() {
            @Override
            public void onComplete(Object response, Object... args) {
                Log.d(TAG, "分享结果:" + response);
            }

            @Override
            public void onError(Throwable throwable) {
            }
        }, "share", ResultID, jsonStr);
    }

    /**
     * 获取商品详情
     *
     * @param jsonStr 请求参数
     */
    public void requestProductInfo(String ResultID, String jsonStr) {
        Log.d(TAG, "获取商品详情的参数：" + jsonStr);
        try {

            JSONObject payJson = new JSONObject(jsonStr);
            // getString also accepts a non-string productInfo, such as an array, and passes its
            // JSON text on. A missing key or bad JSON lands in the catch and is only logged.
            String productIdArray = payJson.getString("productInfo");
            MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack<Object>() {
                @Override
                public void onComplete(Object response, Object... args) {
                    Log.d(TAG, "获取到商品详情结果：" + response);
                    // The response is handed to the UI thread before it is parsed and sent to
                    // Unity.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onProductInfoResult(String.valueOf(response));
                        }
                    });
                }

                @Override
                public void onError(Throwable throwable) {
                    Log.d(TAG, "获取到商品详情异常：" + throwable.getMessage());
                }
            }, "getProductByIds", productIdArray);
        } catch (Exception e) {
            Log.d(TAG, "获取到商品详情异常：" + e.getMessage());
        }

    }

    public void onProductInfoResult(String resultStr) {
        try {
            JSONObject obj = new JSONObject(resultStr);
            // Only a status equal to the string "1" is handled; any other status sends nothing to
            // Unity.
            if ("1".equals(obj.get("status"))) {
                JSONArray data = (JSONArray) obj.get("data");

                // Unity receives an object keyed by productId, each value holding productId,
                // price_string, price and price_currency.
                JSONObject productsById = new JSONObject();
                for (int i = 0; i < data.length(); i++) {
                    JSONObject item = data.getJSONObject(i);
                    JSONObject result = new JSONObject();
                    result.put("productId", item.getString("productId"));
                    result.put("price_string", item.get("price"));
                    // price_amount_micros counts millionths of the currency unit, so dividing by
                    // 10000 gives hundredths: 1990000 becomes 199.
                    result.put("price", item.getLong("price_amount_micros") / 10000);
                    result.put("price_currency", item.get("price_currency_code"));

                    // A repeated productId overwrites the earlier entry.
                    productsById.put(item.getString("productId"), result);
                }
                UnityPlayer.UnitySendMessage("SdkCenter", "onProductInfoResult", productsById.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 拉取账号中心
     */
    public void accountCenter() {
        MelleRiaSdk.getService().executeSDKFuncSync("showAccountCenter");
    }

    /**
     * 支付回调
     */
    public void onPayCallBack(String resultStr) {
        UnityPlayer.UnitySendMessage("SdkCenter", "onPayResult", resultStr);
    }

    /**
     * 登出回调
     */
    public void onLoginOutCallBack(String result) {
        // Clearing both fields lets login() run again, and the next login is then not reported as
        // a relogin.
        LoginSuccess = false;
        userId = "";
        Log.i(TAG, "onLoginOutCallBack:" + result);
        UnityPlayer.UnitySendMessage("SdkCenter", "onLogoutResult", result);
    }

    /**
     * 退出回调
     */
    public void onQuitCallBack(String resultStr) {
        UnityPlayer.UnitySendMessage("SdkCenter", "onQuitResult", resultStr);
    }

    /**
     * 拉起绑定账号界面
     */
    public void bindAccount() {
        MelleRiaSdk.getService().executeSDKFuncSync("showBindAccountView");
    }

    /**
     * 切换语言
     *
     * @param lan 语言
     */
    public void switchLanguage(String lan) {
        // The result is only logged, and errors are ignored.
        MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack<Object>() {
            @Override
            public void onComplete(Object response, Object... args) {
                Log.d(TAG, "MainActivity 切换语言结果：" + response);
            }

            @Override
            public void onError(Throwable throwable) {

            }
        }, "LocalizationPlugin", "switchLanguage", lan);
    }


    /**
     * 开关大陆拦截
     */
    public void openMainlandIntercept(boolean isTrue) {
        // The SDK takes the switch as text: "1" for on and "0" for off.
        String switchStr = "0";
        if (isTrue) {
            switchStr = "1";
        }

        MelleRiaSdk.getService().executeSDKFuncSync("switchMainlandIntercept", switchStr);
    }


    /**
     * 开关无感登录
     */
    public void openNoFeelLogin(boolean isTrue) {
        // Same "1"/"0" encoding as openMainlandIntercept.
        String switchStr = "0";
        if (isTrue) {
            switchStr = "1";
        }

        MelleRiaSdk.getService().executeSDKFuncSync("switchSilentLogin", switchStr);
    }

    /**
     * 显示客服界面
     */
    public void showHelper() {
        MelleRiaSdk.getService().executeSDKFuncSync("CSPlugin", "showServiceCenter");
    }

    /**
     * 发送客服消息
     */
    public void SendKFMessage(String mess) {
        // Sends the text as a customer-service message in the current session through
        // MessageService, not through MelleRiaSdk.
        MessageService.sendMessage(UnicornMessageBuilder.buildTextMessage(UnicornMessageBuilder.getSessionId(), mess));
    }

    /**
     * 显示隐私 协议
     */
    public void showPrivacy() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread; the return value is not read.
                MelleRiaSdk.getService().executeSDKFuncSync("PolicyPlugin", "showPrivacy");
            }
        });
    }

    /**
     * 显示用户协议
     */
    public void showLicense() {
        MainActivity.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MelleRiaSdk.getService().executeSDKFuncSync("PolicyPlugin", "showLicense");
            }
        });
    }

    /**
     * 登录回调
     */
    public void onLoginCallBack(String resultStr) {
        try {
            JSONObject login_result_json = new JSONObject(resultStr);
            // Only the string "1" or "9" counts as success; any other value, including a numeric
            // status, goes to the failure branch.
            if (login_result_json.get("status").equals("1") || login_result_json.get("status").equals("9")) {
                JSONObject json = new JSONObject();
                // Compares with the previous id to tell Unity whether the account changed.
                // Starting from userId "", the first login sends relogin false. A login as B after
                // A sends true, and A again after A sends false.
                String beforeUserId = userId;
                userId = login_result_json.get("userId").toString();
                if (beforeUserId != null && !beforeUserId.equals("") && !beforeUserId.equals(userId)) {
                    json.put("relogin", "true");
                } else {
                    json.put("relogin", "false");
                }
                LoginSuccess = true;
                json.put("status", "success");
                // param carries the SDK's full result as a string, so Unity can read fields beyond
                // sdkUserId.
                json.put("param", resultStr);
                lastLoginParam = login_result_json;
                json.put("sdkUserId", userId);
                UnityPlayer.UnitySendMessage("SdkCenter", "onLoginResult", json.toString());
            } else {
                // A failed login clears the flag but keeps userId, so a later success as another
                // account is reported as a relogin.
                LoginSuccess = false;
                JSONObject logFailed = new JSONObject();
                logFailed.put("status", "fail");
                UnityPlayer.UnitySendMessage("SdkCenter", "onLoginResult", logFailed.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登出回调
     */
    public void loginOutCallBack(String resultStr) {
        // State is reset and Unity is told first. The logout is then reported as an af_login event
        // with loginMode 2 added in place to the stored last login result.
        this.onLoginOutCallBack(resultStr);

        if (this.lastLoginParam != null) {
            try {
                this.lastLoginParam.put("loginMode", 2);
                MelleRiaSdk.getService().executeSDKFuncAsync(null, "reportEvent", "all", "af_login,af_login", this.lastLoginParam.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * 异步调用 SDK接口
     *
     * @param unityMethod 回传结果的 Unity 方法名
     * @param sdkFunc SDK 方法名
     * @param params  方法参数列表
     */
    public void executeSDKFuncAsync(String unityMethod, String sdkFunc, String[] params) {

        final String tmpUnityMethod = unityMethod;

        // Copies params into an Object[] that becomes the SDK's variadic argument list. params
        // must not be null here, unlike in executeSDKFuncSync.
        Object[] tmpParams = new Object[params.length];
        for (int index = 0; index < params.length; index++) {
            tmpParams[index] = params[index];
        }


        MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack<Object>() {
            @Override
            public void onComplete(Object response, Object... args) {
                Log.d(TAG, "executeSDKFuncAsync Complete：" + response);
                // An empty unityMethod runs the call without replying to Unity. Otherwise the
                // response, cast to String, goes to that method on SdkCenter, and errors are only
                // logged.
                if (!"".equals(tmpUnityMethod)) {
                    UnityPlayer.UnitySendMessage("SdkCenter", tmpUnityMethod, (String) response);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                Log.d(TAG, "executeSDKFuncAsync Fail:" + throwable.getMessage());
            }
        }, sdkFunc, tmpParams);
    }

    /**
     * 同步调用 SDK接口
     *
     * @param sdkFunc SDK 方法名
     * @param params  方法参数列表
     */
    public String executeSDKFuncSync(String sdkFunc, String[] params) {
        // A null or empty array calls the SDK with the name alone; otherwise the strings are
        // copied into an Object[] as the argument list. The result is cast to String, so a
        // non-string return throws here.
        if (params != null && params.length > 0) {
            Object[] tmpParams = new Object[params.length];
            for (int index = 0; index < params.length; index++) {
                tmpParams[index] = params[index];
            }
            return (String) MelleRiaSdk.getService().executeSDKFuncSync(sdkFunc, tmpParams);
        } else {
            return (String) MelleRiaSdk.getService().executeSDKFuncSync(sdkFunc);
        }

    }

    public void SdkEventReport(String pointName, String pointId, String callBackId) {
        try {

            // Arguments are passed as given, without the "all" first argument used by the other
            // reportEvent calls. Exceptions thrown during the call are logged and swallowed.
            MelleRiaSdk.getService().executeSDKFuncAsync(eventReportCallback, "reportEvent", pointName, pointId, callBackId);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void FilterWords(String pointName, String pointId, CallBackUnity callBackId) {

    }

    /**
     * Hook for subclasses to rewrite the Unity command line before the player is created; here it
     * returns the input unchanged.
     */
    protected String updateUnityCommandLineArguments(String cmdLine) {
        return cmdLine;
    }
}
