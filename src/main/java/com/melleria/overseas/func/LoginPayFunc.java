/*
 * Game-facing static functions that route init, login, logout, payment, product lookup, event
 * reporting and sharing. Init runs the intercept dispatch on the main activity, then fires the
 * lifecycle subject's onCreate before answering the game. Login and logout go to LoginHelper. Pay
 * and product lookup choose a store plugin from the configured channel and forward through
 * PlugRouter, and share chooses a plugin from the platform name.
 */
package com.melleria.overseas.func;

import com.melleria.base.BaseManager;
import com.melleria.config.ConfigService;
import com.melleria.overseas.login.LoginHelper;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.intercept.InterceptDepatch;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.AndroidLifeSubject;
import com.pellarix.framework.plug.PlugRouter;
import com.pellarix.framework.plug.annotation.AFunc;
import com.pellarix.framework.plug.annotation.AFuncMethod;

import java.util.HashMap;
import java.util.Map;

/**
 * 登录支付数据上报功能插件
 */
@AFunc
public class LoginPayFunc {

    /**
     * 调用初始化
     */
    @AFuncMethod
    public static void initSDK(OptCallBack callBack, Object... param) {
        InterceptDepatch.intercept().depatch(BaseManager.getInstance().getMainActivity(), new OptCallBack() {
            @Override
            public void onComplete(Object args, Object... param) {
                // onCreate is replayed on the lifecycle subject in both callbacks, so subscribers
                // get it whether the dispatch succeeds or fails, and only afterwards is the game's
                // callback told.
                AndroidLifeSubject.getInstanse().onCreate(BaseManager.getInstance().getMainActivity());
                callBack.onComplete(args, param);
            }

            @Override
            public void onError(Throwable e) {
                AndroidLifeSubject.getInstanse().onCreate(BaseManager.getInstance().getMainActivity());
                callBack.onError(e);
            }
        });
    }

    /**
     * 调用登录
     */
    @AFuncMethod
    public static void login(OptCallBack callBack, Object... param) {
        LoginHelper.getInstance().login(callBack);
    }

    /**
     * 调用支付功能
     */
    @AFuncMethod
    public static void pay(OptCallBack callBack, Object... param) {
        // This default is kept when the channel matches none of the ids below or the config lookup
        // throws. For example, channel "310006" gives "OnestorePayPlugin", and an unlisted channel
        // stays on "GooglePlugin".
        String pluginName = "GooglePlugin";

        try {
            //310006 ONE_STORE 渠道
            if ("310006".equals(ConfigService.getService().getGameInfo().getChannel())) {
                pluginName = "OnestorePayPlugin";
            }
            if ("310012".equals(ConfigService.getService().getGameInfo().getChannel())) {
                pluginName = "SamsungPayPlugin";
            }
            //310022 APTOIDE 渠道
            if ("310022".equals(ConfigService.getService().getGameInfo().getChannel())) {
                pluginName = "AptoidePayPlugin";
            }
        } catch (Exception e) {
            // A config failure is only logged, and payment still goes through whichever plugin
            // name was set before the failure.
            MLog.e(e);
        }
        MLog.d("pay 充值渠道：" + pluginName);

        // The game's params are forwarded unchanged, and the chosen plugin answers through
        // callBack.
        PlugRouter.getRouter().executeSDKFuncAsync(callBack, pluginName, "pay", param);
    }

    /**
     * 调用查询商品功能
     */
    @AFuncMethod
    public static void getProductByIds(OptCallBack callBack, Object... param) {
        // This uses the same channel-to-plugin mapping as pay, so product lookup and payment go to
        // the same store plugin.
        String pluginName = "GooglePlugin";

        try {
            //310006 ONE_STORE 渠道
            if ("310006".equals(ConfigService.getService().getGameInfo().getChannel())) {
                pluginName = "OnestorePayPlugin";
            }
            if ("310012".equals(ConfigService.getService().getGameInfo().getChannel())) {
                pluginName = "SamsungPayPlugin";
            }
            //310022 APTOIDE 渠道
            if ("310022".equals(ConfigService.getService().getGameInfo().getChannel())) {
                pluginName = "AptoidePayPlugin";
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        MLog.d("getProductByIds 查询商品详情渠道：" + pluginName);

        PlugRouter.getRouter().executeSDKFuncAsync(callBack, pluginName, "getProductByIds", param);
    }

    /**
     * 调用登出
     */
    @AFuncMethod
    public static void logout(OptCallBack callBack, Object... param) {
        LoginHelper.getInstance().logout(callBack);
    }

    @AFuncMethod
    public static void reportEvent(OptCallBack callBack, Object... param) {
        try {
            // channels 渠道，eventKey 事件key，eventValue 事件value
            String plugName = "" + param[0];
            Map<String, String> map = new HashMap<>();
            map.put("plugName", plugName);
            map.put("eventKey", "" + param[1]);
            map.put("eventValue", "" + param[2]);
            String message = String.format("(游戏传入的上报参数)channels[%s] , eventKey[%s] , eventValue[%s]", plugName, param[1], param[2]);
            // The event is only written to the log here; no plugin is called, even though a
            // plugName field is built.
            MLog.d("DATA-REPORT", GsonUtil.toJson(map));
            if (callBack != null) {
                Map<String, String> retMap = new HashMap<>();
                retMap.put("status", "1");
                retMap.put("message", "已执行上报" + message);
                callBack.onComplete(GsonUtil.toJson(retMap));
            }
        } catch (Exception e) {
            MLog.e(e);
            // Failures are still reported through onComplete, told apart from success only by
            // status "2" and the exception message.
            if (callBack != null) {
                Map<String, String> map = new HashMap<>();
                map.put("status", "2");
                map.put("message", "发生异常:" + e.getMessage());
                callBack.onComplete(GsonUtil.toJson(map));
            }
        }
    }

    /**
     * 分享
     */
    @AFuncMethod
    public static void share(OptCallBack callBack, Object... param) {
        try {
            // 分享平台名称，facebook 使用 Facebook分享，其余使用系统分享
            String platform = "" + param[0];
            String shareParams = "" + param[1];
            MLog.d("游戏调用分享接口 platform=" + platform + " ,shareParams=" + shareParams);
            String pluginName;
            // The match ignores case, so "Facebook" and "FACEBOOK" also choose FacebookPlugin. Any
            // other name, including "null" from a null entry, uses the system share plugin.
            if ("facebook".equalsIgnoreCase(platform)) {
                pluginName = "FacebookPlugin";
            } else {
                pluginName = "SystemSocialPlugin";
            }

            PlugRouter.getRouter().executeSDKFuncAsync(callBack, pluginName, "share", shareParams);
        } catch (Exception e) {
            // With too few params the error is only logged, and callBack is never called.
            MLog.e(e);
        }
    }

}
