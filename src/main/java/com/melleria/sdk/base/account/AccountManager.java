/*
 * Handles account states met during login, and logout. logout clears the user through UserManager,
 * posts a Login_Out event on MBus and answers a JSON {status, message}. The login-check cases show
 * a tip dialog built on the UI thread by showTips: a deleting account can be restored by a
 * cancel-deletion request that then resumes login through onContinue, a stopped account fails the
 * login at once, and an area limit only shows the tip. Failures go to
 * ChannelLoginResultProcess.loginFailNotify together with a status code.
 */
package com.melleria.sdk.base.account;

import android.app.Activity;
import android.view.View;

import com.melleria.base.http.HttpNetHelper;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.GameConfig;
import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.constant.OverseaNetAPI;
import com.melleria.sdk.overseaui.dialog.OverseaTipsDialog;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.eventbus.MBus;
import com.pellarix.framework.eventbus.MBusEvent;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.log.MLog;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号状态处理：登出，以及登录校验返回的注销中(11000)、停用(10003)、地区限制(70024)
 */
public class AccountManager {
    /**
     * Eagerly created singleton.
     */
    private static final AccountManager INSTANCE = new AccountManager();

    private AccountManager() {
    }

    public static AccountManager getInstance() {
        return INSTANCE;
    }

    /**
     * Clears the login user and the auto-login record, posts Login_Out and answers {status, message}.
     */
    public void logout(String status, String message, OptCallBack callBack) {
        // The user is cleared before the event is posted, so listeners already see the logged-out
        // state.
        UserManager.getInstance().userLogout();
        MBusEvent event = new MBusEvent();
        event.setMsgType(OverseaBaseConstant.EVENT_LOGIN_OUT);
        MBus.getDefault().post(event);
        // A null callback is allowed; the clearing and the event still happen.
        if (callBack != null) {
            Map<String, String> result = new HashMap<>();
            result.put("status", status);
            result.put("message", message);
            // Example: logout("1", msg, cb) gives cb the Gson text of a map holding status "1" and
            // message msg.
            callBack.onComplete(GsonUtil.toJson(result));
        }
    }

    /**
     * The account is being deleted (leftTime replaces "XXX" in the tip). Confirm cancels the
     * deletion with loginAccess and then runs onContinue (the login again); cancel fails the login.
     */
    public void actionDeletingAccount(Activity activity, String loginAccess, String leftTime, OptCallBack callBack, SingleCall onContinue) {
        // replace swaps every "XXX" in the tip text for leftTime, e.g. "7".
        String message = SeaResUtil.getErrorCodeString("11000").replace("XXX", leftTime);
        // The left, cancel button reports failure 11000; the right, confirm button sends the
        // cancel-deletion request.
        showTips(activity, message,
                v -> ChannelLoginResultProcess.getInstance().loginFailNotify("11000", message, callBack),
                v -> cancelDeleting(loginAccess, message, callBack, onContinue));
    }

    private void cancelDeleting(String loginAccess, String message, OptCallBack callBack, SingleCall onContinue) {
        // The request carries the login access together with the game and channel numbers from
        // ConfigService's game info.
        Map<String, String> params = new HashMap<>();
        params.put("loginAccess", loginAccess);
        GameConfig gameInfo = ConfigService.getService().getGameInfo();
        params.put("game", gameInfo.getGame());
        params.put("channelNo", gameInfo.getChannel());
        // Posted as JSON to the login domain plus the cancel-delete path, with a timeout of 15,
        // through HttpNetHelper.
        HttpNetHelper.getInstance().supportBackupDomainsRequestForBusiness(HttpManager.getInstanse().httpRequest()
                .postJson()
                .url(ChannelLoginResultProcess.getInstance().getLoginDomain() + OverseaNetAPI.MELLERIA_CANCEL_DELETE_ACCOUNT_API)
                .setTimeout(15)
                .addParams(params), new StringCallback() {
            @Override
            public void onError(Throwable throwable, long code) {
                // A network failure reports status "-3" with the network text, then "[-901]" and
                // the code, e.g. "...[-901]500".
                ChannelLoginResultProcess.getInstance().loginFailNotify("-3", SeaResUtil.getString("lt_android_network_abnormal_msg") + "[-901]" + code, callBack);
            }

            @Override
            public void onResponse(String body, long code, double speed, double timeCost) {
                // status stays empty when the body cannot be parsed, and a missing key becomes the
                // text "null" through String.valueOf; both fail the check below.
                String status = "";
                try {
                    status = String.valueOf(GsonUtil.fromJson(body, Map.class).get("status"));
                } catch (Exception e) {
                    MLog.e(e);
                }
                // Either "1" or "success" counts as cancelled; onContinue then receives the raw
                // body and the login goes on.
                if ("1".equals(status) || "success".equals(status)) {
                    onContinue.call(body);
                } else {
                    // Any other status keeps code 11000 and appends "[-902]" and the status to the
                    // tip text.
                    ChannelLoginResultProcess.getInstance().loginFailNotify("11000", message + "[-902]" + status, callBack);
                }
            }
        });
    }

    /**
     * The account is stopped: a tip, and the login fails at once.
     */
    public void accountStopUse(Activity activity, OptCallBack callBack) {
        String message = SeaResUtil.getErrorCodeString("10003");
        // With no actions the dialog shows only its confirm button, which just dismisses it.
        showTips(activity, message, null, null);
        // The failure is reported at once, without waiting for the tip, since showTips only posts
        // the dialog to the UI thread.
        ChannelLoginResultProcess.getInstance().loginFailNotify("10003", message, callBack);
    }

    /**
     * Login refused in this area (the failure is already reported); the user id replaces "XXX".
     */
    public void loginAreaStint(Activity activity, Map messageMap) {
        // String.valueOf turns a missing userId into the text "null".
        String userId = String.valueOf(messageMap.get("userId"));
        showTips(activity, SeaResUtil.getErrorCodeString("70024").replace("XXX", userId), null, null);
    }

    /**
     * Without a cancel action only the confirm button is shown.
     */
    private void showTips(Activity activity, String message, View.OnClickListener onCancel, View.OnClickListener onConfirm) {
        activity.runOnUiThread(() -> {
            // The second argument is true only when onCancel is null, the single-button case.
            OverseaTipsDialog dialog = new OverseaTipsDialog(activity, onCancel == null);
            dialog.setMessage(message)
                    .setLeftButton(SeaResUtil.getString("lt_other_common_cancel"), v -> {
                        dialog.dismiss();
                        // Each listener is optional; the dialog is dismissed before it runs either
                        // way.
                        if (onCancel != null) {
                            onCancel.onClick(v);
                        }
                    })
                    .setRightButton(SeaResUtil.getString("lt_other_common_confirm"), v -> {
                        dialog.dismiss();
                        if (onConfirm != null) {
                            onConfirm.onClick(v);
                        }
                    });
            // Not cancelable, so the back key cannot close it; only the buttons do.
            dialog.setCancelable(false);
            dialog.show();
        });
    }
}
