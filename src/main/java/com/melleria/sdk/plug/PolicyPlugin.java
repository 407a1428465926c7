/*
 * A plug-in for privacy consent. showDialog asks the user after login, and reportPolicy stores the
 * answer in a key-value file per user. showPrivacy, showLicense and the dialog's message open the
 * policy pages in SdkActivity through openPolicyPage, which adds the logged-in user's data when
 * there is one.
 */
package com.melleria.sdk.plug;

import android.app.Activity;
import android.content.Intent;

import com.melleria.base.BaseManager;
import com.melleria.base.utils.KVUtil;
import com.melleria.config.ConfigService;
import com.melleria.sdk.activity.SdkActivity;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.overseaui.dialog.OverseaTipsDialog;
import com.melleria.sdk.plug.utils.PolicyUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

/**
 * 隐私政策：登录后的同意弹窗、同意记录，以及隐私政策/用户协议页面
 */
@APlug(name = "PolicyPlugin")
public class PolicyPlugin extends Plug {

    /**
     * Asks the user to agree (the message opens the privacy page). Agree records the consent and
     * completes; refuse (shown unless the config's refuseSwitch is "0") ends in onError.
     */
    @APlugFunc
    public void showDialog(OptCallBack callBack, Activity activity, UserBean userBean, String type) {
        MLog.d("PolicyPlugin_showDialog " + type);
        // The dialog is built and shown on the UI thread, and the callback is answered later from
        // a button click.
        activity.runOnUiThread(() -> {
            String message = SeaResUtil.getString("lt_privacy_common_read_protocol");
            // The second argument is true when the refuse switch is off, which leaves the dialog
            // without its left refuse button.
            OverseaTipsDialog dialog = new OverseaTipsDialog(activity, !PolicyUtil.isShowRefuseSwitch(), true, message);
            dialog.setTitle(SeaResUtil.getString("lt_privacy_common_title"));
            dialog.setMessage(message, v -> openPolicyPage(activity, 1));
            dialog.setLeftButton(SeaResUtil.getString("lt_privacy_common_refuse"), v -> {
                // Each button dismisses the dialog before the game reacts. Only agree writes a
                // record; a refusal stores nothing.
                dialog.dismiss();
                callBack.onError(new Exception("policy refused"));
            });
            dialog.setRightButton(SeaResUtil.getString("lt_privacy_common_agree"), v -> {
                dialog.dismiss();
                reportPolicy(userBean.getUserId(), true);
                callBack.onComplete(type);
            });
            // The dialog is not cancelable, so the back key and outside taps cannot close it
            // without a button answer.
            dialog.setCancelable(false);
            dialog.show();
        });
    }

    /**
     * Records the user's answer; UserManager.isSeaPolicyAgreementReport reads it, so an agreed
     * user is not asked again.
     */
    @APlugFunc
    public void reportPolicy(String userId, Boolean agree) {
        // The key is the prefix followed by the user id, so each user has a separate record. For
        // example, userId "42" is stored under the prefix plus "42".
        KVUtil.getKVService().getCustomizeKV(OverseaBaseConstant.OVERSEA_POLICY_TAGS_FILE)
                .putBoolean(OverseaBaseConstant.OVERSEA_POLICY_REPORT_RECORD_PREFIX + userId, agree);
    }

    @APlugFunc
    public void showPrivacy() {
        openPolicyPage(BaseManager.getInstance().getMainActivity(), 1);
    }

    @APlugFunc
    public void showLicense() {
        openPolicyPage(BaseManager.getInstance().getMainActivity(), 2);
    }

    /**
     * @param privacyType 1 privacy policy, 2 user agreement
     */
    private void openPolicyPage(Activity activity, int privacyType) {
        Intent intent = new Intent(activity, SdkActivity.class);
        intent.putExtra("url", PolicyUtil.getPrivacyProtocolUrl(activity, privacyType));
        // The page opens in the game's configured screen orientation.
        intent.putExtra("screenOrientation", ConfigService.getService().getGameInfo().getScreenOrientation());
        intent.putExtra("objectName", "com.melleria.sdk.js.BaseObject");
        // User data goes along only when someone is logged in; otherwise the page opens without
        // it.
        if (UserManager.getInstance().isUserLogin()) {
            intent.putExtra("userInfo", GsonUtil.toJson(UserManager.getInstance().getLoginUser()));
        }
        activity.startActivity(intent);
    }
}
