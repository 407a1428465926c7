/*
 * Launch screen that sets the screen orientation from the game config, runs the intercept
 * dispatch, and then opens the game's main activity by class name and finishes itself. The
 * dispatch's success and error callbacks both post the same startGame call to the UI thread, so
 * the game starts whatever the dispatch outcome. It also overrides registerReceiver. Above API 33,
 * that override registers receivers as not exported and sends the registering call stack to a
 * reporting plugin.
 */
package com.melleria.overseas.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;

import com.melleria.MelleRiaSdk;
import com.melleria.config.ConfigService;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.intercept.InterceptDepatch;
import com.pellarix.framework.log.MLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动页：执行拦截分发后跳转到游戏配置的主activity
 */
public class SdkFirstActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 被带到前台的实例直接结束
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // An instance brought back to the front stops here, before orientation or dispatch
            // run, so startGame is never reached for it.
            finish();
            return;
        }
        try {
            String screenRotation = ConfigService.getService().getGameInfo().getScreenOrientation();
            // Only the exact string "1" selects portrait; any other value, including null, gives
            // landscape.
            if ("1".equals(screenRotation)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } catch (Exception e) {
            MLog.e("SdkFirstActivity获取manifest横竖屏配置失败", e);
            // 兜底强制竖屏
            try {
                // Reached when reading the game info throws. This fallback is portrait, unlike the
                // landscape used for unrecognised values.
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            } catch (Exception e1) {
                MLog.e("SdkFirstActivity横竖屏兜底设置失败", e1);
            }
        }
        InterceptDepatch.intercept().depatch(this, new OptCallBack() {
            @Override
            public void onComplete(Object args, Object... param) {
                // runOnUiThread puts startGame on the main thread whichever thread the dispatcher
                // calls back on. onError takes the same path, so a failed dispatch still launches
                // the game.
                runOnUiThread(SdkFirstActivity.this::startGame);
            }

            @Override
            public void onError(Throwable e) {
                runOnUiThread(SdkFirstActivity.this::startGame);
            }
        });

    }

    private void startGame() {
        try {
            // 游戏配置的主activity
            String mainactivity = ConfigService.getService().getGameInfo().getMainactivity();
            // The configured value must be a fully qualified class name; a null or unknown name
            // throws and ends in the catch below.
            Class<?> mainClazz = Class.forName(mainactivity);
            Intent intent = new Intent(this, mainClazz);
            startActivity(intent);
            finish();
            // Zero enter and exit animations make the switch from this launch screen to the game
            // appear instant.
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            MLog.e(e);
            // If the main activity cannot be resolved or started, the whole process exits rather
            // than staying on this screen.
            System.exit(0);
        }
    }

    /**
     * SDK_INT > 33 时以不导出方式注册广播，并上报注册时的调用栈
     */
    @Override
    public Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        try {
            // TIRAMISU is API 33, so this branch runs only on API 34 and later.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.TIRAMISU) {
                StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
                StringBuilder stackTraceStr = new StringBuilder();
                for (StackTraceElement stackTraceElement : stackTrace) {
                    // Each stack frame becomes one line of class.method.file.line, e.g.
                    // "a.B.run.B.java.42".
                    stackTraceStr.append(stackTraceElement.getClassName() + ".")
                            .append(stackTraceElement.getMethodName() + ".")
                            .append(stackTraceElement.getFileName() + ".")
                            .append(stackTraceElement.getLineNumber())
                            .append("\n");
                }
                // 上报注册信息
                Map<String, String> reportMap = new HashMap<>();
                reportMap.put("stackTrace", stackTraceStr.toString());
                reportMap.put("receiver", receiver + "");
                reportMap.put("filter", filter + "");
                // The report is sent asynchronously and both callbacks ignore the result, so
                // registration neither waits for it nor depends on it.
                MelleRiaSdk.getService().executeSDKFuncAsync(new OptCallBack() {
                    @Override
                    public void onComplete(Object args, Object... objects) {

                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                }, "ShushuReportPlugin", "sdkReport", "hookRegisterReceiver", GsonUtil.toJson(reportMap));

                // RECEIVER_NOT_EXPORTED stops the receiver from getting broadcasts sent by other
                // apps.
                return super.registerReceiver(receiver, filter, RECEIVER_NOT_EXPORTED);
            } else {
                return super.registerReceiver(receiver, filter);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Reached only when the code above throws. The receiver is then registered with the plain
        // two-argument call, without the not-exported flag.
        return super.registerReceiver(receiver, filter);
    }
}
