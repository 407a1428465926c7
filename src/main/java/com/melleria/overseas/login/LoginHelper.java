/*
 * Routes the SDK login flows. login picks between auto-login with a saved user id and token, a
 * silent guest login through OverseaGuestLoginPlugin, and the login dialog, and a refused
 * auto-login falls back to the latter two. Logout goes to the plug-in mapped from the current
 * channel type, or else to AccountManager. The last login callback is kept so that the
 * switch-account dialog, also reachable from the account center, answers the same game callback.
 * Dialogs are built on the UI thread, and a tapped row runs that plug-in's function through
 * PlugRouter.
 */
package com.melleria.overseas.login;

import android.app.Activity;
import android.view.View;

import com.melleria.base.BaseManager;
import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.SilentLoginConfig;
import com.melleria.sdk.base.account.AccountManager;
import com.melleria.sdk.base.account.ChannelLoginResultProcess;
import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.constant.GlobalVariableHolder;
import com.melleria.sdk.constant.OverseaBaseConstant;
import com.melleria.sdk.constant.OverseaBaseConstant.LoginType;
import com.melleria.sdk.constant.OverseaNetAPI;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.overseaui.dialog.AccountConnectDialog;
import com.melleria.sdk.overseaui.dialog.OverseaTipsDialog;
import com.melleria.sdk.presenter.BindAccountPresenter;
import com.melleria.sdk.utils.ProgressUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.PlugRouter;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;

/**
 * 登录入口：静默游客登录、自动登录、登录/切换/绑定弹窗与账号中心
 */
public class LoginHelper {
    /**
     * Eagerly created singleton, reached only through getInstance.
     */
    private static final LoginHelper INSTANCE = new LoginHelper();
    /**
     * Login channel type (SdkConfigManager.getLoginChannelType) to the plug-in that logs it out.
     */
    private static final Map<String, String> CHANNEL_PLUGS = new HashMap<>();

    static {
        CHANNEL_PLUGS.put(LoginType.GOOGLE, "GooglePlugin");
        CHANNEL_PLUGS.put(LoginType.FACEBOOK, "FacebookPlugin");
        CHANNEL_PLUGS.put(LoginType.TWITTER, "TwitterPlugin");
    }

    /**
     * The game's login callback; switching accounts answers it again.
     */
    private OptCallBack mLoginCallBack;

    private LoginHelper() {
    }

    public static LoginHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A saved user logs in again through the auto-login API. Without one, silent login logs in
     * as a guest with no dialog; otherwise the login dialog is shown.
     */
    public void login(OptCallBack callBack) {
        // Stored before branching so showSwitchAccountView can reuse this callback later; each
        // login call replaces the previous one.
        mLoginCallBack = callBack;
        Activity activity = BaseManager.getInstance().getMainActivity();
        UserBean savedUser = UserManager.getInstance().getAutoLoginUser();
        // Both user id and token must be non-blank; a saved user missing either goes down the
        // no-saved-user path instead of the auto-login API.
        if (savedUser != null && !PreCheck.isAnyBlankOrNull(savedUser.getUserId(), savedUser.getToken())) {
            autoLogin(activity, savedUser, callBack);
        } else {
            loginWithoutSavedUser(activity, callBack);
        }
    }

    private void loginWithoutSavedUser(Activity activity, OptCallBack callBack) {
        // Marks the login as not automatic, including when a refused auto-login has fallen back
        // here.
        SdkConfigManager.getInstance().setLoginIsAuto(OverseaBaseConstant.LOGIN_AUTO_NO);
        if (isSilentLogin()) {
            // Runs guestLogin asynchronously with a fresh register info and false, answering
            // callBack directly with no dialog shown.
            PlugRouter.getRouter().executeSDKFuncAsync(callBack, "OverseaGuestLoginPlugin", "guestLogin",
                    UserManager.getInstance().createRegisterInfo(), false);
        } else {
            // The doSdkLogin function of the tapped plug-in answers the same callback.
            showAccountConnectView(activity, AccountConnectDialog.DIALOG_TYPE_LOGIN, "doSdkLogin", callBack);
        }
    }

    /**
     * Silent login: the game opened it ("1"), or never set it ("2") and the config's sdkSwitch is "1".
     */
    private boolean isSilentLogin() {
        String status = GlobalVariableHolder.getInstance().getSilentLoginStatus();
        if (OverseaBaseConstant.SILENT_LOGIN_OPEN.equals(status)) {
            return true;
        }
        // Example: a not-set status with a config sdkSwitch of "1" gives true; a not-set status
        // with a null config or any other switch gives false; any other status, such as closed,
        // gives false without reading the config.
        if (OverseaBaseConstant.SILENT_LOGIN_GAME_NOT_SET.equals(status)) {
            SilentLoginConfig config = ConfigService.getService().getConfigInfo().getSilentLoginConfig();
            return config != null && "1".equals(config.getSdkSwitch());
        }
        return false;
    }

    /**
     * A refused auto-login (expired token, network, declined steps) goes on as if no user were saved.
     */
    private void autoLogin(Activity activity, UserBean savedUser, OptCallBack callBack) {
        // Set before the request so the auto flag is in place while verification runs; a fallback
        // resets it to no.
        SdkConfigManager.getInstance().setLoginIsAuto(OverseaBaseConstant.LOGIN_AUTO_YES);
        Map<String, String> params = new HashMap<>();
        params.put("sid", savedUser.getUserId());
        params.put("token", savedUser.getToken());
        ProgressUtil.showTip(activity, SeaResUtil.getString("lt_android_wait_login_msg"));
        // Verifies the saved sid and token against the auto-login API, passing the saved nickname,
        // the channel type and an empty string; the anonymous callback then decides between
        // success and fallback.
        ChannelLoginResultProcess.getInstance().loginVerify(activity, OverseaNetAPI.MELLERIA_AUTO_LOGIN_API, params,
                savedUser.getNickName(), savedUser.getChannelType(), "", new OptCallBack() {
                    @Override
                    public void onComplete(Object result, Object... extra) {
                        // A JSON status of "1" or "9" counts as success, and result and extra
                        // reach the game unchanged.
                        if (isLoginSuccess(result)) {
                            callBack.onComplete(result, extra);
                        } else {
                            MLog.d("auto login failed: " + result);
                            // Any other answer, including text that is not JSON, retries as if no
                            // user were saved, so the same callBack may still be answered by a
                            // guest login or by the dialog.
                            loginWithoutSavedUser(activity, callBack);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors go straight to the game; unlike a refused answer they do not fall
                        // back to silent or dialog login.
                        callBack.onError(e);
                    }
                });
    }

    private static boolean isLoginSuccess(Object result) {
        try {
            // Example: {"status":"9"} gives true and {"status":"0"} gives false; a missing status
            // becomes an empty string through optString, and a null result becomes the text
            // "null", which fails to parse, so both give false.
            String status = new JSONObject(String.valueOf(result)).optString("status");
            return "1".equals(status) || "9".equals(status);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Guests (and unknown channels) are logged out here; others through their channel's plug-in.
     */
    public void logout(OptCallBack callBack) {
        // The channel type recorded in SdkConfigManager selects the plug-in; a mapped plug-in that
        // the router does not support also falls back to AccountManager.
        String plugName = CHANNEL_PLUGS.get(SdkConfigManager.getInstance().getLoginChannelType());
        if (plugName != null && PlugRouter.getRouter().isSupportPlug(plugName)) {
            PlugRouter.getRouter().executeSDKFuncAsync(callBack, plugName, "doSdkLogout");
        } else {
            // AccountManager clears the user, then answers with status "1" and a fixed success
            // message.
            AccountManager.getInstance().logout("1", "注销成功", callBack);
        }
    }

    public void showSwitchAccountView() {
        // Switching always starts as a non-automatic login.
        SdkConfigManager.getInstance().setLoginIsAuto(OverseaBaseConstant.LOGIN_AUTO_NO);
        // Passes mLoginCallBack, so the switch result goes to the callback of the latest login
        // call; it stays null until login has been called.
        showAccountConnectView(BaseManager.getInstance().getMainActivity(), AccountConnectDialog.DIALOG_TYPE_SWITCH,
                "doSdkSwitchAccount", mLoginCallBack);
    }

    public void showBindAccountView() {
        // The presenter is given the current main activity before its dialog is shown.
        BindAccountPresenter.getInstance().initView(BaseManager.getInstance().getMainActivity());
        BindAccountPresenter.getInstance().showBindAccountDialog();
    }

    public void setBindCallback(OptCallBack callBack) {
        // Only stores the callback on the presenter; showing the bind dialog is a separate call.
        BindAccountPresenter.getInstance().setBindCallBack(callBack);
    }

    /**
     * The user's name (guest / not logged-in texts) with the way to switch and to bind.
     */
    public void accountCenter() {
        Activity activity = BaseManager.getInstance().getMainActivity();
        UserBean user = UserManager.getInstance().getLoginUser();
        String name;
        // user is read only in the later branches, once isUserLogin is true.
        if (!UserManager.getInstance().isUserLogin()) {
            name = SeaResUtil.getString("lt_login_common_account_center_unlogin");
        } else if (OverseaBaseConstant.ACCOUNT_IS_GUEST.equals(user.getIsGuest())) {
            name = SeaResUtil.getString("lt_login_common_account_center_guest");
        } else {
            // A blank or null nickname falls back to the account name from getUserName.
            name = PreCheck.isAnyBlankOrNull(user.getNickName()) ? user.getUserName() : user.getNickName();
        }
        // The name is worked out on the calling thread; the dialog is built and shown on the UI
        // thread.
        activity.runOnUiThread(() -> {
            // false keeps both buttons, the same value AccountManager.showTips passes when it has
            // a cancel action.
            OverseaTipsDialog dialog = new OverseaTipsDialog(activity, false);
            dialog.setTitle(SeaResUtil.getString("lt_login_common_account_center"))
                    .setMessage(name)
                    .setLeftButton(SeaResUtil.getString("lt_login_common_change_account"), v -> {
                        dialog.dismiss();
                        showSwitchAccountView();
                    })
                    .setRightButton(SeaResUtil.getString("lt_login_common_account_center_bind"), v -> {
                        dialog.dismiss();
                        showBindAccountView();
                    });
            // The close button lets the user leave without switching or binding.
            dialog.setCloseVisible(View.VISIBLE);
            dialog.show();
        });
    }

    /**
     * Lists the LOGIN_CATEGORY plug-ins; a tap closes the dialog and runs that plug-in's function.
     */
    private void showAccountConnectView(Activity activity, String type, String func, OptCallBack callBack) {
        activity.runOnUiThread(() -> {
            AccountConnectDialog dialog = new AccountConnectDialog(activity,
                    new LinkedHashSet<>(PlugRouter.getRouter().getPlugsByCategory("LOGIN_CATEGORY")), null, type);
            dialog.setItemClick(tag -> {
                dialog.dismiss();
                // The tapped row's tag, as a string, names the plug-in whose func runs
                // asynchronously with callBack.
                PlugRouter.getRouter().executeSDKFuncAsync(callBack, String.valueOf(tag), func);
            });
            dialog.show();
        });
    }
}
