/*
 * Static game-facing entry points, exposed through the plugin annotations. They toggle the
 * mainland intercept and silent login, and they open account-related views; each view call
 * delegates to the LoginHelper singleton.
 */
package com.melleria.overseas.func;

import com.melleria.base.utils.PreCheck;
import com.melleria.overseas.login.LoginHelper;
import com.melleria.sdk.constant.GlobalVariableHolder;
import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.utils.PhoneUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.annotation.AFunc;
import com.pellarix.framework.plug.annotation.AFuncMethod;

@AFunc
public class AccountManagerFunc {

    /**
     * 调用【switchMainlandIntercept】接口
     *
     * @return 返回 1-大陆拦截开启，0-大陆拦截关闭
     */
    @AFuncMethod
    public static String switchMainlandIntercept(String interceptStatus) {
        MLog.d("调用【switchMainlandIntercept】接口参数: " + interceptStatus);
        // 游戏未被授权
        if (!SdkConfigManager.getInstance().isGameCanControlIntercept()) {
            // Without authorisation the argument is ignored, and the reply mirrors the SDK's own
            // intercept setting instead of changing anything.
            MLog.d("游戏未被授权调用【switchMainlandIntercept】控制大陆拦截");
            if (SdkConfigManager.getInstance().isSdkOpenMainlandIntercept()) {
                return "1";
            } else {
                return "0";
            }
        }
        // Only "0" and "1" change state, by turning the SIM check off or on, and the reply echoes
        // the value that was applied.
        if ("0".equals(interceptStatus)) {
            PhoneUtil.setCheckSim(false);
            return "0";
        } else if ("1".equals(interceptStatus)) {
            PhoneUtil.setCheckSim(true);
            return "1";
        } else {
            // Any other value, including null, changes nothing and reports the SDK's current
            // setting, as in the unauthorised case.
            MLog.d("游戏调用【switchMainlandIntercept】接口参数不规范");
            if (SdkConfigManager.getInstance().isSdkOpenMainlandIntercept()) {
                return "1";
            } else {
                return "0";
            }
        }
    }


    @AFuncMethod
    public static void switchSilentLogin(String type) {
        // Null or blank values, and anything other than the two silent-login constants, are only
        // logged and leave the stored status unchanged.
        if (!PreCheck.isAnyBlankOrNull(type) && (type.equals(OverseaBaseConstant.SILENT_LOGIN_CLOSE) || type.equals(OverseaBaseConstant.SILENT_LOGIN_OPEN))) {
            //1 启用静默登录  0 禁用静默登录
            GlobalVariableHolder.getInstance().setSilentLoginStatus(type);
        } else {
            MLog.e("调用【switchSilentLogin】接口参数非法！");
        }
    }

    @AFuncMethod
    public static void showAccountCenter() {
        LoginHelper.getInstance().accountCenter();
    }

    @AFuncMethod
    public static void showSwitchAccountView() {
        LoginHelper.getInstance().showSwitchAccountView();
    }

    @AFuncMethod
    public static void showBindAccountView() {
        LoginHelper.getInstance().showBindAccountView();
    }

    @AFuncMethod
    public static void setBindAccountListener(OptCallBack callBack,Object... param){
        // Only the callback is stored; any extra params are ignored.
        LoginHelper.getInstance().setBindCallback(callBack);
    }
}
