package com.melleria;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Configuration;

import com.melleria.base.BaseManager;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.LogConfig;
import com.melleria.config.task.ConfigRequest;
import com.melleria.overseas.DataReportExporter;
import com.melleria.overseas.PlugExecuteResult;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.ShushuLogHelper;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.intercept.InterceptDepatch;
import com.pellarix.framework.log.Exporter;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.IRouter;
import com.pellarix.framework.plug.PlugRouter;

public class MelleRiaSdk {

    /**
     * 初始化application
     *
     * @param application Application对象
     */
    public static void initApplication(Application application) {
        // The init time is recorded before anything else, so it predates all setup work below.
        SdkConfigManager.getInstance().setInitTime(System.currentTimeMillis());

        // These package names are handed to BaseManager as they stand; a plug package missing from
        // this list is not passed in.
        BaseManager.getInstance().initialize(application, new String[]{
                "com.melleria.overseas.channel",
                "com.melleria.overseas.func",
                "com.melleria.sdk.plug"
        });

        ConfigRequest.getInstance().init();
        MLog.addExporter(new DataReportExporter());

        PlugRouter.getRouter().registerPlugExecuteResultListener(new PlugExecuteResult());

        //检查代理拦截器
        InterceptDepatch.intercept().register(0, false, (context, obj, back) -> {
            try {
                LogConfig logConfig = ConfigService.getService().getConfigInfo().getLogConfig();
                if (logConfig != null) {
                    if (logConfig.getProxyAddress() != null && logConfig.getProxyAddress().trim().length() > 0) {
                        HttpManager.getInstanse().setProxy(logConfig.getProxyAddress());
                    }
                    if (logConfig.getShowLogcat() != null && logConfig.getShowLogcat().trim().length() > 0) {
                        MLog.getSetting().printToLogcat("1".equals(logConfig.getShowLogcat()));
                    }
                }
            } finally {
                back.onComplete(true);
            }
        });

        //检查日志拦截器
        InterceptDepatch.intercept().register(2, false, (context, obj, back) -> {
            try {
                LogConfig logConfig = ConfigService.getService().getConfigInfo().getLogConfig();
                if (logConfig != null) {
                    MLog.getSetting().simpleMode("1".equals(logConfig.getSimpleMode()));
                    MLog.getSetting().printToLogcat("1".equals(logConfig.getShowLogcat()));
                }
            } finally {
                back.onComplete(true);
            }
        });

        //地区初始化及数据上报拦截器
        InterceptDepatch.intercept().register(5, false, (context, obj, back) -> {
            PhoneUtil.initArea();

            ShushuLogHelper.getInstance().initStartReport();
            ShushuLogHelper.getInstance().initReport();
            back.onComplete(true);
        });
    }

    /**
     * 全局关闭接口
     */
    public static void release() {
        BaseManager.getInstance().release();
    }

    /**
     * sdk日志监听接口
     *
     * @param exporter 日志接口对象
     */
    public static void addSdkLogMonitor(Exporter exporter) {
        BaseManager.getInstance().addLogMonitor(exporter);
    }

    /**
     * 获取sdk外接服务类接口
     *
     * @return 外接服务类对象
     */
    public static IRouter getService() {
        return BaseManager.getInstance().getSDKFuncService();
    }

    /**
     * Android onActivityResult回调
     *
     * @param activity    activity
     * @param requestCode requestCode
     * @param resultCode  resultCode
     * @param intent      intent
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
        BaseManager.getInstance().onActivityResult(activity, requestCode, resultCode, intent);
    }

    /**
     * Android onConfigurationChanged回调
     *
     * @param activity activity
     * @param newConfig newConfig
     */
    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        BaseManager.getInstance().onConfigurationChanged(activity, newConfig);
    }

    /**
     * Android onRequestPermissionsResult回调
     *
     * @param activity activity
     * @param requestCode requestCode
     * @param permissions permissions
     * @param grantResults grantResults
     */
    public static void onRequestPermissionsResult(Activity activity, int requestCode,
                                                  String[] permissions, int[] grantResults) {
        BaseManager.getInstance().onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }
}
