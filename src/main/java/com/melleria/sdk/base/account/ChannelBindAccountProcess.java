/*
 * Binds a third-party channel account to the logged-in user in two server steps. checkBindStatus
 * posts the user's id, token and the third-party token and secret to the login domain.
 * handleCheckBindStatusResult then either reports an existing binding through tipsBound or shows a
 * confirmation dialog through requestServerBind, and confirming calls toBind, whose response
 * handleBindResult turns into a status. Parse failures, cancels, results and errors caught while
 * building a request go through bindResultNotify, which hands JSON to the OptCallBack, while HTTP
 * errors and exceptions in checkBindStatus reach the callback's onError instead. Nickname, channel
 * type and profile photo from the latest checkBindStatus call are kept in fields of the shared
 * instance, so a second call overwrites them for any chain still running.
 */
package com.melleria.sdk.base.account;

import android.app.Activity;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.melleria.base.http.HttpNetHelper;
import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.GameConfig;
import com.melleria.config.entity.SdkDomainConfig;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.dialog.WelcomeBar;
import com.melleria.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.base.Singleton;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.PlugRouter;

import java.util.HashMap;
import java.util.Map;

public class ChannelBindAccountProcess {

    /**
     * Game and channel number come from the game config once, in the constructor, and are sent
     * with every request; they stay null when no game info is configured.
     */
    private String mChannelNo;
    private String mGame;
    /**
     * Base URL for both endpoints: the config's login URL, or the plugin's default when that is
     * blank.
     */
    private String mLoginDomain;
    /**
     * Written by each checkBindStatus call and read later, after the network round trips, by
     * bindResultNotify and updateBindUserData.
     */
    private String mNickName;
    private String mChannelType;
    private String mProfilePhoto;
    /**
     * Holder for the single instance returned by getInstance; create() runs the constructor and
     * its config reads.
     */
    private static final Singleton<ChannelBindAccountProcess> ChannelBindProcessSingleton = new Singleton<ChannelBindAccountProcess>() {
        @Override
        public ChannelBindAccountProcess create() {
            return new ChannelBindAccountProcess();
        }
    };

    /**
     * Any exception here, such as getConfigInfo() returning null, is logged and swallowed, so
     * fields not yet set stay null.
     */
    private ChannelBindAccountProcess() {
        try {
            GameConfig gameInfo = ConfigService.getService().getGameInfo();
            if (gameInfo != null) {
                mGame = gameInfo.getGame();
                mChannelNo = gameInfo.getChannel();
            }
            SdkDomainConfig sdkDomainConfig = ConfigService.getService().getConfigInfo().getSdkDomainConfig();
            if (sdkDomainConfig != null) {
                mLoginDomain = sdkDomainConfig.getLoginUrl();
            }
            // Checked after the config step so the plugin default is only used when the config
            // gave no usable URL.
            if (PreCheck.isAnyBlankOrNull(mLoginDomain)) {
                mLoginDomain = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getLoginDefaultUrl");
            }
        } catch (Exception exception) {
            MLog.e(exception);
        }
    }

    public static ChannelBindAccountProcess getInstance() {
        return ChannelBindProcessSingleton.get();
    }


    public void checkBindStatus(final OptCallBack bindCallBack, final Activity activity, final String channelType, final String thirdToken, final String secret,String nickName, String profilePhoto) {
        MLog.d("ChannelBindAccountProcess_CheckBindStatus " + channelType);
        // Stored before the login check so even the early failure notification carries this
        // nickname and channel type.
        this.mNickName = nickName;
        this.mChannelType = channelType;
        this.mProfilePhoto = profilePhoto;
        try {
            UserBean user = UserManager.getInstance().getLoginUser();
            if (user == null) {
                String msg = SeaResUtil.getString("lt_android_data_format_msg") + "[-200]" + channelType;
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
                bindResultNotify("-1", msg, bindCallBack);
                return;
            }
            Map<String, String> post_params = new HashMap<>();
            post_params.put("channelType", channelType);
            post_params.put("game", mGame);
            post_params.put("channelNo", mChannelNo);
            post_params.put("userId", user.getUserId());
            post_params.put("token", user.getToken());
            post_params.put("thirdToken", thirdToken);
            post_params.put("secret", secret);
            // Posted as JSON with a 15 timeout through the helper's business request method; the
            // bind step posts the same parameters to another path.
            String url = mLoginDomain + "/login/checkChannelBindStatusV2.do";
            HttpNetHelper.getInstance()
                    .supportBackupDomainsRequestForBusiness(HttpManager.getInstanse().httpRequest().postJson().url(url).setTimeout(15).addParams(post_params), new StringCallback() {
                        @Override
                        public void onError(Throwable e, long code) {
                            MLog.e(e);
                            if (bindCallBack != null) {
                                bindCallBack.onError(e);
                            }
                        }

                        @Override
                        public void onResponse(String response, long code, double speed, double timeCost) {
                            handleCheckBindStatusResult(bindCallBack, activity, channelType, thirdToken, secret, response);
                        }
                    });
        } catch (Exception e) {
            MLog.e("ChannelBindAccountProcess_checkBindStatus_error:", e);
            if (bindCallBack != null) {
                bindCallBack.onError(e);
            }
        }
    }

    /**
     * Example: {"status":"1","data":{"bindStatus":"1"}} leads to tipsBound,
     * {"status":"1","data":{"bindStatus":"0"}} to the confirm dialog, and {"status":"7"} to a
     * notification with status "7" and that code's error text.
     */
    private void handleCheckBindStatusResult(OptCallBack bindCallBack, Activity activity, String channelType, String thirdToken, String secret, String response) {
        try {
            Map<String, Object> dataRs = GsonUtil.fromJson(response, new TypeToken<Map<String, Object>>() {
            }.getType());
            if (dataRs == null) {
                String msg = SeaResUtil.getString("lt_android_data_format_msg") + "[-201]" + channelType;
                bindResultNotify("-4", msg, bindCallBack);
                return;
            }
            // String.valueOf turns a missing key into the text "null" rather than a Java null.
            final String status = String.valueOf(dataRs.get("status"));
            final String message = String.valueOf(dataRs.get("message"));
            if (PreCheck.isAnyBlankOrNull(status)) {
                String msg = SeaResUtil.getString("lt_android_network_abnormal_msg") + "(status)" + "[-202]" + channelType;
                bindResultNotify("-4", msg, bindCallBack);
                return;
            }
            String log = String.format("[checkBind-204][status=%s]", status);
            if ("1".equals(status)) {
                // The data object is serialized again and reparsed as string pairs; if that parse
                // yields null, data.get throws and the catch below reports status -3.
                String dataJson = dataRs.get("data") == null ? "" : GsonUtil.toJson(dataRs.get("data"));
                Map<String, String> data = GsonUtil.fromJson(dataJson, new TypeToken<Map<String, String>>() {
                }.getType());
                String bindStatus = data.get("bindStatus");
                if ("1".equals(bindStatus)) {
                    tipsBound(activity, bindCallBack);
                } else {
                    requestServerBind(bindCallBack, activity, channelType, thirdToken, secret);
                }
            } else {
                // A non-"1" status is passed through unchanged as the callback status, with the
                // log tag and channel type appended to the message.
                bindResultNotify(status, SeaResUtil.getErrorCodeString(status) + log + channelType, bindCallBack);
            }
        } catch (Exception e) {
            MLog.e("ChannelBindAccountProcess_handleBindStatusResult_error:", e);
            String msg = SeaResUtil.getString("lt_android_data_format_msg") + "(exception)" + "[-203]" + e.getMessage();
            bindResultNotify("-3", msg, bindCallBack);
        }
    }

    /**
     * The dialog's buttons do nothing; the -2 result is sent right away without waiting for the
     * user.
     */
    public void tipsBound(Activity activity, OptCallBack bindCallBack) {
        OverseaShowTipDialogManager.getInstance().showAccountBinded(activity, new OverseaShowTipDialogManager.DClickListener() {
            @Override
            public boolean left() {
                return false;
            }

            @Override
            public boolean right() {
                return false;
            }
        });
        bindResultNotify("-2", SeaResUtil.getString("lt_login_common_has_bind_tips") + "[-205]", bindCallBack);
    }

    /**
     * The callback hears nothing until the user acts: the left button reports cancel -206, the
     * right button starts toBind, and closing reports cancel -207 and pops the dialog.
     */
    public void requestServerBind(OptCallBack bindCallBack, Activity activity, String channelType, String thirdToken, String secret) {
        OverseaShowTipDialogManager.getInstance().showBindRemind(activity, new OverseaShowTipDialogManager.DClickListener() {
            @Override
            public boolean left() {
                bindResultNotify("-1", SeaResUtil.getString("lt_other_common_cancel") + "(close)" + "[-206]" + channelType, bindCallBack);
                return false;
            }

            @Override
            public boolean right() {
                // The dialog stays open here; a successful bind later clears the dialog stack in
                // updateBindUserData.
                toBind(bindCallBack, activity, channelType, thirdToken, secret);
                return false;
            }
        }, new SingleCall() {
            @Override
            public void call(Object param) {
                bindResultNotify("-1", SeaResUtil.getString("lt_other_common_cancel") + "(close)" + "[-207]" + channelType, bindCallBack);
                DialogStack.getInstance().pop(activity);
            }
        });
    }

    /**
     * Fetches the login user again at click time, since it may have changed while the dialog was
     * open.
     */
    private  void toBind(OptCallBack bindCallBack, Activity activity, String channelType, String thirdToken, String secret) {
        try {
            UserBean user = UserManager.getInstance().getLoginUser();
            if (user == null) {
                Toast.makeText(activity, SeaResUtil.getString("lt_android_data_format_msg") + "[toBind][-301]", Toast.LENGTH_SHORT).show();
                bindResultNotify("-1", SeaResUtil.getString("lt_android_data_format_msg") + "[toBind][-301]", bindCallBack);
                return;
            }
            String url = mLoginDomain + "/login/bindAccountV2.do";
            Map<String, String> post_params = new HashMap<>();
            post_params.put("channelType", channelType);
            post_params.put("game", mGame);
            post_params.put("channelNo", mChannelNo);
            post_params.put("userId", user.getUserId());
            post_params.put("token", user.getToken());
            post_params.put("thirdToken", thirdToken);
            post_params.put("secret", secret);
            HttpNetHelper.getInstance()
                    .supportBackupDomainsRequestForBusiness(HttpManager.getInstanse().httpRequest().postJson().url(url).setTimeout(15).addParams(post_params), new StringCallback() {
                        @Override
                        public void onError(Throwable e, long code) {
                            MLog.e(e);
                            if (bindCallBack != null) {
                                bindCallBack.onError(e);
                            }
                        }

                        @Override
                        public void onResponse(String response, long code, double speed, double timeCost) {
                            handleBindResult(activity, channelType, bindCallBack, response);
                        }
                    });
        } catch (Exception e) {
            MLog.e(e);
            // Unlike a transport error, an exception while building the request is reported as
            // status -1 through bindResultNotify.
            bindResultNotify("-1", SeaResUtil.getString("lt_android_fail_text") + "[bind][-104]", bindCallBack);
        }
    }

    /**
     * Success accepts status "1" or "success"; for other codes the message is the code's error
     * text plus the bind label, or "bind fail" when no text exists, e.g. status "5" without text
     * gives "bind fail[bind][5]".
     */
    private void handleBindResult(Activity activity, String channelType, OptCallBack bindCallBack, String response) {
        try {
            Map<String, Object> dataRs = GsonUtil.fromJson(response, new TypeToken<Map<String, Object>>() {
            }.getType());
            if (dataRs == null) {
                bindResultNotify("-5", SeaResUtil.getString("lt_android_network_abnormal_msg") + "[bind][-101]", bindCallBack);
                return;
            }
            final String status = String.valueOf(dataRs.get("status"));
            if (PreCheck.isAnyBlankOrNull(status)) {
                String msg = SeaResUtil.getString("lt_android_data_format_msg") + "(status)" + "[bind][-102]";
                bindResultNotify("-4", msg, bindCallBack);
                return;
            }
            String log = String.format("[bind][%s]", status);
            boolean isSuccess = "1".equals(status) || "success".equals(status);
            if (isSuccess) {
                // Order matters: the channel is appended to the in-memory user first, then the "1"
                // notification saves the photo and user, then updateBindUserData finds the channel
                // already present and does not add it twice.
                UserManager.getInstance().updateBindChannels(channelType);
                String successMsg = SeaResUtil.getString("lt_android_bind_success_msg") + log;
                bindResultNotify("1", successMsg, bindCallBack);
                // Uses the fields from the last checkBindStatus call, not the channelType argument
                // of this chain.
                updateBindUserData(activity, mNickName, mChannelType);
            } else {
                String errorMsg = SeaResUtil.getErrorCodeString(status);
                if (PreCheck.isAnyBlankOrNull(errorMsg)) {
                    bindResultNotify(status, "bind fail" + log, bindCallBack);
                } else {
                    errorMsg += "(" + SeaResUtil.getString("lt_login_common_bind") + ")";
                    bindResultNotify(status, errorMsg + log, bindCallBack);
                }
            }
        } catch (Exception e) {
            MLog.e(e);
            bindResultNotify("-1", SeaResUtil.getString("lt_android_fail_text") + "[bind][-103]" + e.getMessage(), bindCallBack);
        }
    }

    /**
     * Fills nickname and channel type from the fields set by the latest checkBindStatus call.
     */
    public void bindResultNotify(String status, String message, OptCallBack bindCallBack) {
        bindResultNotify(status, message, mNickName, mChannelType, bindCallBack);
    }

    /**
     * userId is added only when the login user has a non-blank id; the JSON goes to onComplete
     * whatever the status, and only an exception here reaches onError.
     */
    public void bindResultNotify(String status, String message, String nickName, String channelType, OptCallBack bindCallBack) {
        try {
            Map<String, String> data = new HashMap<>();
            data.put("status", status);
            data.put("message", message);
            data.put("nickName", nickName);
            data.put("channelType", channelType);
            UserBean user = UserManager.getInstance().getLoginUser();
            if (user != null && !PreCheck.isAnyBlankOrNull(user.getUserId())) {
                data.put("userId", user.getUserId());
                // Only a successful bind stores the photo from the latest checkBindStatus with the
                // login user.
                if ("1".equals(status)) {
                    user.setThirdImageUrl(mProfilePhoto);
                    UserManager.getInstance().saveNewUser(user);
                }
            }
            String json = GsonUtil.toJson(data);
            MLog.d("绑定结果：" + json);
            // Without a callback the result is only written to the log.
            if (bindCallBack != null)
                bindCallBack.onComplete(json);
            else
                MLog.e("bindCallBack is null！");
        } catch (Exception e) {
            MLog.e(e);
            if (bindCallBack != null)
                bindCallBack.onError(e);
            else
                MLog.e("bindCallBack is null！", e);
        }
    }

    /**
     * 更新本地存储的用户信息
     *
     * @param activity
     * @param nickName
     * @param channelType
     */
    public void updateBindUserData(Activity activity, String nickName, String channelType) {
        try {
            // Closes every open dialog, including the bind confirmation still shown from
            // requestServerBind.
            DialogStack.getInstance().clear();
            UserBean newUser = UserManager.getInstance().getLoginUser();
            if (!PreCheck.isAnyBlankOrNull(nickName)) {
                newUser.setNickName(nickName);
            }
            // A bound account is no longer treated as a guest.
            newUser.setIsGuest("0");
            // An empty list starts with the user's own channel type rather than the channelType
            // argument; otherwise channelType is appended once.
            if (PreCheck.isAnyBlankOrNull(newUser.getBind())) {
                newUser.setBind(newUser.getChannelType());
            } else {
                String bind = newUser.getBind();
                if (!PreCheck.isAnyBlankOrNull(channelType)) {
                    // A plain substring test on the comma list: with bind "fb" already set by
                    // updateBindChannels and channelType "fb", the list stays "fb".
                    if (!bind.contains(channelType)) {
                        bind = bind.concat("," + channelType);
                        newUser.setBind(bind);
                    }
                }
            }
            // The same object is saved for auto-login and set as the current session user.
            UserManager.getInstance().saveNewUser(newUser);
            UserManager.getInstance().setLoginUser(newUser);
            UserBean localUserBean = UserManager.getInstance().loadLocalUser();
            // no stored guest user means there is nothing to sync
            if (localUserBean != null && newUser.getUserId().equals(localUserBean.getUserId())) {
                // The password comes from the stored guest record so it is kept when that record
                // is overwritten with the updated user.
                newUser.setUserpwd(localUserBean.getUserpwd());
                newUser.setUsername(newUser.getUserName());
                UserManager.getInstance().saveGuestUser(newUser);
            }
            // Greets the user by the passed nickname, even when it was blank and not applied
            // above.
            new WelcomeBar(activity).show(nickName);
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
