/*
 * Turns a channel's third-party login into an SDK session. loginVerify adds area, game, channel,
 * device serial and media to the request map, posts it to the login domain, and hands the reply to
 * handlerChannelLoginResult, which branches on the server status. Status "1" builds a UserBean in
 * onLoginSuccess, which runs the privacy-policy step, the corporate-entity hook, the optional
 * birth-year dialog and the guest bind prompt in that order before finishLoginSuccess returns JSON
 * to the game and posts a Login_Success bus event. Other statuses go to account-deletion,
 * guest-login, stopped-account or region-limit handling, or end in loginFailNotify, which reports
 * the failure and returns a status/memo JSON to the callback.
 */
package com.melleria.sdk.base.account;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melleria.base.http.HttpNetHelper;
import com.melleria.base.utils.AesUtil;
import com.melleria.base.utils.KVUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.SignUtil;
import com.melleria.base.utils.StringUtil;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.BirthyearConfig;
import com.melleria.config.entity.GameConfig;
import com.melleria.config.entity.SdkDomainConfig;
import com.melleria.config.entity.SilentLoginConfig;
import com.melleria.sdk.base.filter.CommonFilter;
import com.melleria.sdk.bean.LoginBackBean;
import com.melleria.sdk.bean.LoginBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.constant.GlobalVariableHolder;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.dialog.UserBirthYearChooseDialog;
import com.melleria.sdk.overseaui.dialog.WelcomeBar;
import com.melleria.sdk.overseaui.view.OverseaShowTipDialogManager;
import com.melleria.sdk.presenter.BindAccountPresenter;
import com.melleria.sdk.utils.AddBirthReportUtils;
import com.melleria.sdk.plug.utils.LocalLanguageUtil;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.ProgressUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.melleria.sdk.utils.ShushuLogHelper;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.base.Singleton;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.eventbus.MBus;
import com.pellarix.framework.eventbus.MBusEvent;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.PlugRouter;

import java.math.BigDecimal;
import java.util.Map;

import org.json.JSONObject;

/**
 * @ClassName: ChannelLoginResultProcess
 * @Description: 渠道登录结果处理
 */

public class ChannelLoginResultProcess {
    /**
     * Base URL that every API path is appended to. It comes from the SDK domain config or, when
     * that is blank, from the plugin default, and the birth-year report uses it too.
     */
    private String mLoginDomain;
    private String mGame;
    private String mChannelNo;

    /**
     * The constructor reads config, so game, channel and domain reflect the config present when
     * this holder creates the instance.
     */
    private static final Singleton<ChannelLoginResultProcess> ChannelLoginResultProcessSingleton = new Singleton<ChannelLoginResultProcess>() {
        @Override
        public ChannelLoginResultProcess create() {
            return new ChannelLoginResultProcess();
        }
    };

    public static ChannelLoginResultProcess getInstance(){
        return ChannelLoginResultProcessSingleton.get();
    }
    private ChannelLoginResultProcess(){
        // An exception while reading config is logged and swallowed, which leaves any field not
        // yet set as null.
        try {
            GameConfig info = ConfigService.getService().getGameInfo();
            if(info != null){
                mGame = info.getGame();
                mChannelNo = info.getChannel();
            }
            SdkDomainConfig sdkDomainConfig = ConfigService.getService().getConfigInfo().getSdkDomainConfig();
            if(sdkDomainConfig != null){
                mLoginDomain = sdkDomainConfig.getLoginUrl();
            }
            //未配置登录域名时使用默认登录地址
            if(PreCheck.isAnyBlankOrNull(mLoginDomain)){
                // The fallback asks CompanyentityPlugin synchronously, and the cast expects the
                // plugin to return a String.
                mLoginDomain = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getLoginDefaultUrl");
            }
        }catch (Exception e){
            MLog.e(e);
        }
    }

    public String getLoginDomain() {
        return mLoginDomain;
    }

    /*
    * @Description: 登录校验
    */
    public void loginVerify(Activity activity, String api, Map<String, String> data, String nickName, String loginType, String thirdImageUrl, OptCallBack callBack) {
        // Entry point for each login attempt. api is a path appended to mLoginDomain, and the
        // account-deletion flow later passes this same data map back in when it retries the call.
        MLog.d("登录校验"+data);
        try {
            // Records the login type before validation so that later failure reports carry it. An
            // error here is logged and does not stop the login.
            SdkConfigManager.getInstance().setLoginChannelType(loginType);
        }catch (Exception e){
            MLog.e(e);
        }
        // A null map cannot be filled in, so the attempt ends at once with code -3 and marker
        // -701.
        if (data == null) {
            loginFailNotify("-3", SeaResUtil.getString("lt_android_data_format_msg") + "[-701]", callBack);
            return;
        }

        // 用户所在国家
        data.put("area", PhoneUtil.getUserArea());
        // 游戏
        data.put("game", mGame);
        // 渠道号
        data.put("channelNo", mChannelNo);

        // 设备Id
        data.put("serial", PhoneUtil.getUniqueSerial(activity));
        // Media is read from GameConfig on every call rather than cached like game and channel.
        data.put("media", ConfigService.getService().getGameInfo().getMedia());

        // The domain and path are joined as they are, with no separator added. For example, domain
        // D and api /login/foo give D/login/foo, so api has to bring its own leading slash.
        String url = mLoginDomain + api;

        // String.valueOf tolerates a non-String value. Only an isNew of exactly "1" takes the
        // signed JSON path; any other value, or none, goes to the form post.
        if ("1".equals(String.valueOf(data.get("isNew")))) {
            String token = String.valueOf(data.get("token"));
            token = PreCheck.isAnyBlankOrNull(token) ? "" : token;

            String secret = String.valueOf(data.get("secret"));
            secret = PreCheck.isAnyBlankOrNull(secret) ? "" : secret;

            // The sign is built from area, channel, game, secret and token, with a blank secret or
            // token first turned into empty. It is added to the same map that is sent as the body.
            data.put("sign", SignUtil.getLoginAuthSign(AesUtil.G1(), PhoneUtil.getUserArea(), mChannelNo, mGame, secret, token));
            // Posted as JSON with a timeout of 15 through the backup-domain helper. Both request
            // paths pass their replies to handlerChannelLoginResult.
            HttpNetHelper.getInstance().supportBackupDomainsRequestForBusiness(HttpManager.getInstanse().httpRequest()
                    .postJson()
                    .url(url)
                    .setTimeout(15)
                    .addParams(data), new StringCallback() {
                @Override
                public void onError(Throwable throwable, long code) {
                    // A network failure maps to -3. Marker -702 plus the transport code tells this
                    // JSON path apart from the -703 form path.
                    loginFailNotify("-3", SeaResUtil.getString("lt_android_network_abnormal_msg") + "[-702]:" + code, callBack);
                }

                @Override
                public void onResponse(String body, long code, double speed, double timeCost) {
                    handlerChannelLoginResult(activity, api, data, body, nickName, loginType, thirdImageUrl, callBack);
                }
            });
        } else {
            // Form post without a sign, used whenever isNew is not "1".
            HttpNetHelper.getInstance().supportBackupDomainsRequestForBusiness(HttpManager.getInstanse().httpRequest()
                    .post()
                    .url(url)
                    .setTimeout(15)
                    .addParams(data), new StringCallback() {
                @Override
                public void onError(Throwable throwable, long code) {
                    loginFailNotify("-3", SeaResUtil.getString("lt_android_network_abnormal_msg") + "[-703]" + code, callBack);
                }

                @Override
                public void onResponse(String body, long code, double speed, double timeCost) {
                    handlerChannelLoginResult(activity, api, data, body, nickName, loginType, thirdImageUrl, callBack);
                }
            });
        }
    }

    /*
    * @Description: 渠道登录结果处理
    */
    public void handlerChannelLoginResult(Activity activity, String api, Map<String, String> data, String body, String nickName, String loginType, String thirdImageUrl, OptCallBack callBack) {

        // Parsing and branching share one try. Each handled branch returns on its own, and any
        // exception falls through to the generic -807 failure at the end.
        try {
            // An empty reply counts as a network problem (-801), not as a format problem.
            if (PreCheck.isAnyBlank(body)) {
                loginFailNotify("-3", SeaResUtil.getString("lt_android_network_abnormal_msg") + "[-801]", callBack);
                return;
            }
            Map map = GsonUtil.fromJson(body, Map.class);
            if (map == null) {
                loginFailNotify("-3", SeaResUtil.getString("lt_android_data_format_msg") + "[-802]", callBack);
                return;
            }
            // The cast expects status as a JSON string. A numeric status would throw here and end
            // in the -807 failure.
            String status = (String) map.get("status");
            if ("1".equals(status)) {
                // On success the message field is itself a JSON string, so it is parsed a second
                // time.
                String message = (String) map.get("message");
                if (TextUtils.isEmpty(message)) {
                    loginFailNotify("-4", SeaResUtil.getString("lt_android_login_error_msg") + "[-803]", callBack);
                    return;
                }
                Map messageMap = GsonUtil.fromJson(message, Map.class);
                if (messageMap == null) {
                    loginFailNotify("-4", SeaResUtil.getString("lt_android_login_error_msg") + "[-804]", callBack);
                } else {
                    // Both sid and token must be present; a session id on its own is rejected with
                    // -805.
                    if (PreCheck.isAnyBlankOrNull((String) messageMap.get("sid"), (String) messageMap.get("token"))) {
                        loginFailNotify("-4", SeaResUtil.getString("lt_android_login_error_msg") + "[-805]", callBack);
                        return;
                    }
                    messageMap.put("nickName", nickName);
                    // A non-blank cookie takes the place of token. For example, token t1 with
                    // cookie c1 gives c1, and with a blank cookie t1 stays.
                    messageMap.put("token", PreCheck.isAnyBlankOrNull((String) messageMap.get("cookie")) ? ((String) messageMap.get("token")) : ((String) messageMap.get("cookie")));
                    //第三方头像Url
                    messageMap.put("thirdImageUrl", thirdImageUrl);
                    // The login's own type when the server names none.
                    messageMap.putIfAbsent("channelType", loginType);
                    // The callback is not answered here; the success pipeline answers it later,
                    // possibly after several dialogs.
                    onLoginSuccess(activity, messageMap, callBack);
                }
                return;
            } else if ("11000".equals(status)) {
                try {
                    // data may arrive as a nested object. String.valueOf followed by Gson
                    // re-parses it, and any parse or cast failure goes to the catch below, which
                    // reports the server message with the raw status.
                    Map dataMap = GsonUtil.gson().fromJson(String.valueOf(map.get("data")), Map.class);
                    String loginAccess = (String) dataMap.get("loginAccess");
                    String leftTime = StringUtil.getString(dataMap.get("leftTime"));
                    // BigDecimal.toPlainString writes the value without exponent notation. For
                    // example, 8.64E4 becomes 86400.
                    leftTime = new BigDecimal(leftTime).toPlainString();
                    String message = (String) map.get("message");
                    // The deletion flow receives the game callback for its own outcomes, plus a
                    // SingleCall that repeats loginVerify with the same arguments. The retried
                    // request therefore resends the data map that was already filled in.
                    AccountManager.getInstance().actionDeletingAccount(activity, loginAccess, leftTime, callBack, new SingleCall() {
                        @Override
                        public void call(Object o) {
                            loginVerify(activity, api, data, nickName, loginType, thirdImageUrl, callBack);
                        }
                    });
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    loginFailNotify(status, (String) map.get("message"), callBack);
                    return;
                }
            } else if ("10012".equals(status)) {
                //判断注册参数是否正确
                UserBean userBean = UserManager.getInstance().createRegisterInfo();
                //游客角色id
                String dataJson;
                // data may be a raw JSON string or an object that was already parsed. Both are
                // turned into one JSON string before it is read as a string map.
                if (map.get("data") instanceof String) {
                    MLog.d("serverResult.get(\"data\") instanceof String");
                    dataJson = new JSONObject((String) map.get("data")).toString();
                } else {
                    dataJson = GsonUtil.toJson(map.get("data"));
                }
                Map dataMap = GsonUtil.gson().fromJson(dataJson, new TypeToken<Map<String,String>>() {}.getType());
                // cid is put on the register UserBean for the guest login below.
                String cid = (String) dataMap.get("cid");

                // Missing register info or a blank cid ends with status 2 and marker -101, quoting
                // the server status.
                if(userBean == null || PreCheck.isAnyBlankOrNull(cid) ){
                    loginFailNotify("2", String.format("channel verify status[%s][-101]", status), callBack);
                    return;
                }

                userBean.setNickName(nickName);
                userBean.setChannelType(loginType);
                userBean.setCid(cid);

                //调用游客登录
                PlugRouter.getRouter().executeSDKFuncAsync(callBack, "OverseaGuestLoginPlugin", "guestLogin", userBean, true);

                return;
            } else if ("10003".equals(status)) {
                // The stopped-account handling owns the callback from this point.
                AccountManager.getInstance().accountStopUse(activity, callBack);
                return;
            } else {
                // Status 70024 first reports a failure to the callback, then still runs the
                // region-limit handling with the parsed message map.
                if ("70024".equals(status)) {
                    String message = (String) map.get("message");
                    Map messageMap = GsonUtil.fromJson(message, Map.class);
                    if (messageMap == null) {
                        loginFailNotify(status, message + " ,70024", callBack);
                        return;
                    } else {
                        String sid = StringUtil.getString(messageMap.get("sid"));
                        // userId is set from sid when sid is present, otherwise from the existing
                        // userId, so the region-limit handler can read a single key.
                        messageMap.put("userId", PreCheck.isAnyBlank(sid) ? StringUtil.getString(messageMap.get("userId")) : sid);
                        loginFailNotify(status, message + " ,70024", callBack);
                    }
                    AccountManager.getInstance().loginAreaStint(activity, messageMap);
                    return;
                }

                // Statuses with no mapped local error string pass the server message and raw
                // status straight through. Mapped ones get the generic verify text instead.
                String errorTip = SeaResUtil.getErrorCodeString(status);
                if (TextUtils.isEmpty(errorTip)) {
                    // 未维护的错误码
                    loginFailNotify(status, (String) map.get("message") + " ," + status, callBack);
                    return;
                }
                errorTip = SeaResUtil.getString("lt_android_login_verify_text");
                // For example, status 123 with message "bad" gives "<verify text>(bad)123" under
                // status 2. With an empty message, the status fills the parentheses instead.
                loginFailNotify("2", TextUtils.isEmpty((CharSequence) map.get("message")) ? errorTip + "(" + (String) map.get("status") + ")" + status : errorTip + "(" + (String) map.get("message") + ")" + status, callBack);
                return;
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        // Reached only after an exception, because every branch above returns.
        loginFailNotify("2", SeaResUtil.getString("lt_android_login_error_msg") + "(exception)[-807]", callBack);
    }

    /**
     * Description: 登录成功后处理
     *
     * @param value
     */
    public void onLoginSuccess(Activity activity, Map<String, String> value, OptCallBack gameLoginCallBack) {
        // Builds the session from the server map, choosing a fallback for each key: sid before
        // userId, token before cookie, and username before userName.
        try {
            UserBean result = new UserBean();
            result.setGame(mGame);
            result.setChannelNo(mChannelNo);
            result.setStatus("1");
            result.setUserId(value.get("sid"));
            if (PreCheck.isAnyBlankOrNull(result.getUserId())) {
                result.setUserId(value.get("userId"));
            }
            result.setToken(value.get("token"));
            if (PreCheck.isAnyBlankOrNull(result.getToken())) {
                result.setToken(StringUtil.getString(value.get("cookie")));
            }
            result.setUserName(PreCheck.isAnyBlankOrNull(value.get("username")) ? value.get("userName") : value.get("username"));
            result.setUsername(result.getUserName());
            result.setUserpwd(value.get("userpwd"));
            result.setBind(value.get("bind"));
            result.setTimestamp(value.get("timestamp"));
            String age = String.valueOf(value.get("age"));
            result.setAge(PreCheck.isAnyBlankOrNull(age) ? "" : age);
            String cmtBirth = String.valueOf(value.get("cmtBirth"));
            result.setCmtBirth(PreCheck.isAnyBlankOrNull(cmtBirth) ? "" : cmtBirth);
            result.setPriority(String.valueOf(value.get("priority")));
            result.setThirdImageUrl(value.get("thirdImageUrl"));
            Object abTest = value.get("abTest");
            // A placeholder object keeps abTest non-null in the serialised result.
            result.setAbTest(abTest == null ? new Object() : abTest);
            String priority = String.valueOf(value.get("priority"));
            priority = !PreCheck.isAnyBlankOrNull(priority) ? priority : "";
            result.setMemo(SeaResUtil.getString("lt_android_login_success_msg"));
            result.setNickName(value.get("nickName"));
            // A user with no bind value is marked as a guest, and this flag later decides whether
            // the bind prompt is shown.
            result.setIsGuest(!PreCheck.isAnyBlankOrNull(result.getBind()) ? "0" : "1");
            result.setChannelType(String.valueOf(value.get("channelType")));
            result.setPriority(priority);
            // The user is saved and made current before any dialog appears, so later steps and
            // plugins can look up the logged-in user.
            UserManager.getInstance().saveNewUser(result);
            UserManager.getInstance().setLoginUser(result);

            // 检测是否已经上报过隐私协议同意日志
            String userId = result.getUserId();
            // There are three ways forward. If the policy agreement is already reported, login
            // goes straight on. If the policy was shown in this session, it is reported
            // synchronously once and the flag is cleared so it is not reported again. Otherwise
            // the policy dialog must complete first, and if it fails the login fails.
            if (UserManager.getInstance().isSeaPolicyAgreementReport(userId)) {
                specialLogicOfCompanyEntities(activity,result, false, gameLoginCallBack);
            } else {
                MLog.d("sid=" + userId + "隐私协议同意未上报");
                if (SdkConfigManager.getInstance().isThisTimeShowSeaPolicy()) {
                    MLog.d("进行首次弹窗同意的上报");
                    PlugRouter.getRouter().executeSDKFuncSync("PolicyPlugin", "reportPolicy", userId,true);
                    SdkConfigManager.getInstance().setThisTimeShowSeaPolicy(false);
                    specialLogicOfCompanyEntities(activity,result, false, gameLoginCallBack);
                }else{
                    PlugRouter.getRouter().executeSDKFuncAsync(new OptCallBack() {
                        @Override
                        public void onComplete(Object o, Object... objects) {
                            specialLogicOfCompanyEntities(activity,result, false, gameLoginCallBack);
                        }

                        @Override
                        public void onError(Throwable e) {
                            loginFailNotify("2", "拉起协议弹窗失败", gameLoginCallBack);
                        }
                    }, "PolicyPlugin", "showDialog",activity,result,"DIALOG_TYPE_AFTER_LOGIN");


                }
            }
        } catch (Exception e) {
            MLog.e(e);
            // Any exception while building the user ends as a format failure with status 2.
            loginFailNotify("2", SeaResUtil.getString("lt_android_data_format_msg"), gameLoginCallBack);
        }
    }

    /**
     * Description: 处理公司主体相关的特殊登录逻辑（gzone）
     *
     * @param context
     * @param result
     * @param gameLoginCallBack
     */
    public void specialLogicOfCompanyEntities(Activity context, UserBean result, boolean isFromSwitch, OptCallBack gameLoginCallBack) {
        //处理gzone的对接逻辑
        try{
            // String.valueOf turns a null plugin answer into "null", which does not match the name
            // below.
            String companyName = String.valueOf(PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getCorporateName"));
            MLog.d(String.format("是【%s】主体",companyName));
            // Only this corporate name, matched ignoring case, needs the extra plugin step. A
            // result of "1" continues, any other result fails with -501, and a plugin error still
            // continues.
            if("gzone".equalsIgnoreCase(companyName)){
                PlugRouter.getRouter().executeSDKFuncAsync(new OptCallBack() {
                    @Override
                    public void onComplete(Object o, Object... objects) {
                        if("1".equals(String.valueOf(o))){
                            //处理成功
                            showAgeDialogAfterPrivacy(context, result, false, gameLoginCallBack);
                        }else{
                            loginFailNotify("-1", SeaResUtil.getString("lt_android_login_auth_fail_msg") + "[-501]", gameLoginCallBack);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        showAgeDialogAfterPrivacy(context, result, false, gameLoginCallBack);
                    }
                },"GzoneLoginPlugin", "dealGzoneLogic",result);
            } else {
                //其他主体走原始流程
                showAgeDialogAfterPrivacy(context, result, false, gameLoginCallBack);
            }

        }catch (Throwable t){
            // Any throwable, including a plugin that cannot be reached, falls back to the normal
            // flow so login goes on.
            showAgeDialogAfterPrivacy(context, result, false, gameLoginCallBack);
        }
    }


    /**
     * Description: 隐私协议后判断是否要展示年龄弹窗
     *
     * @param context
     * @param result
     * @param isFromSwitch
     * @param gameLoginCallBack
     */
    public void showAgeDialogAfterPrivacy(Activity context, UserBean result, boolean isFromSwitch, OptCallBack gameLoginCallBack) {
        // 设置用户信息
        ShushuLogHelper.getInstance().setUser(result);
        // 处理年龄逻辑
        if (isBirthYearChooseExist(result.getUserId())) {
            // Once the dialog has been shown for this user id on this device, the age step is
            // skipped.
            finalAfterLoginSuccess(context, result, isFromSwitch, gameLoginCallBack);
        } else {
            // The dialog is offered only when cmtBirth is not "1" and the current language appears
            // in the birth-year config.
            if (isNeedOpenBirthYearView(result.getCmtBirth())) {
                // 展示
                UserBirthYearChooseDialog birthYearChooseDialog = new UserBirthYearChooseDialog(context, new SingleCall<Object>() {
                    @Override
                    public void call(Object o) {
                        // Only an Integer year is reported; any other value just continues without
                        // a report.
                        if (o instanceof Integer) {
                            int year = (int) o;
                            // 上报服务年龄
                            addBirthReport(context, year, result);
                        }
                        // 年龄选择弹窗pop
                        DialogStack.getInstance().pop(context);
                        // 后续流程
                        finalAfterLoginSuccess(context, result, isFromSwitch, gameLoginCallBack);
                    }
                });
                // Back and close both skip the report and continue, so every exit from the dialog
                // leads to finalAfterLoginSuccess.
                birthYearChooseDialog.setBackListener(new SingleCall<Object>() {
                    @Override
                    public void call(Object o) {
                        finalAfterLoginSuccess(context, result, isFromSwitch, gameLoginCallBack);
                    }
                });
                birthYearChooseDialog.setCloseListener(new SingleCall<Object>() {
                    @Override
                    public void call(Object o) {
                        finalAfterLoginSuccess(context, result, isFromSwitch, gameLoginCallBack);
                    }
                });
                DialogStack.getInstance().push(birthYearChooseDialog, context);
                // The flag is set right after the dialog is pushed, before any choice is made.
                // Backing out or closing therefore still counts, and the dialog will not reappear
                // for this user.
                KVUtil.getKVService().getDefaultKV().putBoolean("birth_year_" + result.getUserId(), true);
            } else {
                // 不展示
                finalAfterLoginSuccess(context, result, isFromSwitch, gameLoginCallBack);

            }
        }
    }

    /**
     * Description: 最后登录成功回调游戏
     *
     * @param context
     * @param result
     * @param isFromSwitch
     * @param gameLoginCallBack
     */
    public void finalAfterLoginSuccess(Activity context, UserBean result, boolean isFromSwitch, OptCallBack gameLoginCallBack) {
        // Only guests can see the bind prompt; bound users finish directly.
        if ("1".equals(result.getIsGuest())) {
            // Silent-login status "1" skips the prompt. Status "2" skips it only when the
            // silent-login config switch is "1", and any other status shows it.
            if ("1".equals(GlobalVariableHolder.getInstance().getSilentLoginStatus())) {
                DialogStack.getInstance().pop(context);
                finishLoginSuccess(context,result, gameLoginCallBack);
                return;
            }else if ("2".equals(GlobalVariableHolder.getInstance().getSilentLoginStatus())) {
                SilentLoginConfig configInfo = ConfigService.getService().getConfigInfo().getSilentLoginConfig();
                if (configInfo != null && "1".equals(configInfo.getSdkSwitch())) {// 1开，隐藏绑定弹框
                    DialogStack.getInstance().pop(context);
                    finishLoginSuccess(context,result, gameLoginCallBack);
                    return;
                }
            }
            // Each listener given to the prompt, both buttons and both extra callbacks, calls
            // finishLoginSuccess.
            OverseaShowTipDialogManager.getInstance().showGuestGotoBind(context, new OverseaShowTipDialogManager.DClickListener() {
                        //左侧点击
                        @Override
                        public boolean left() {
                            finishLoginSuccess(context, result, gameLoginCallBack);
                            return false;
                        }

                        //右侧点击
                        @Override
                        public boolean right() {
                            // Login is finished first so the user is current before the bind
                            // dialog opens. The toast covers the case where no user is logged in
                            // at that moment.
                            finishLoginSuccess(context, result, gameLoginCallBack);
                            if (UserManager.getInstance().isUserLogin()) {
                                BindAccountPresenter.getInstance().initView(context);
                                BindAccountPresenter.getInstance().showBindAccountDialog();
                            } else {
                                Toast.makeText(context, SeaResUtil.getString("lt_android_no_login_msg"), Toast.LENGTH_SHORT).show();
                            }
                            return true;
                        }
                    },new SingleCall(){
                @Override
                public void call(Object o) {
                    finishLoginSuccess(context,result, gameLoginCallBack);
                }
            },new SingleCall(){

                @Override
                public void call(Object o) {
                    finishLoginSuccess(context,result, gameLoginCallBack);
                }
            });
        } else {
            finishLoginSuccess(context, result, gameLoginCallBack);
        }
    }

    /**
     * Final step for every success path: it hides progress, clears dialogs, returns the filtered
     * user JSON to the game, sends reports, posts the event and shows the welcome bar.
     */
    private void finishLoginSuccess(Activity context, UserBean result, OptCallBack gameLoginCallBack) {
        try {
            ProgressUtil.dismiss();
            // 清空登录前拉起的东西
            DialogStack.getInstance().clear();
            if (gameLoginCallBack != null) {
                String data = GsonUtil.toJson(result);
                // The game receives the JSON after the common filter has run, not the raw UserBean
                // serialisation.
                data = CommonFilter.getInstance().loginCallBackFilter(data);
                gameLoginCallBack.onComplete(data);
                MLog.d(data);
            }
            // 登录结果上报
            ShushuLogHelper.getInstance().doSdkLoginResultReport("成功");
            ShushuLogHelper.getInstance().doSwitchAccountChangeReport();
            //登录成功事件
            LoginBean bean = new LoginBean();
            bean.setUserBean(result);
            MBusEvent loginEvent = new MBusEvent();
            loginEvent.setMsgType("Login_Success");
            loginEvent.setData(bean);
            MBus.getDefault().post(loginEvent);

            // The welcome name falls back to the guest label for guests and to the user id for
            // others.
            String resultName = result.getNickName();
            if (TextUtils.isEmpty(resultName)) {
                if ("1".equals(result.getIsGuest())) {
                    resultName = SeaResUtil.getString("lt_login_common_account_center_guest");
                } else {
                    resultName = result.getUserId();
                }
            }
            WelcomeBar welcomeBar = new WelcomeBar(context);
            MLog.d("ChannelLoginResultProcess_finishLoginSuccess_welcomeBar: " + result.getNickName());
            welcomeBar.show(resultName);
        } catch (Exception e) {
            MLog.e(e);
            // Any exception in this block is forwarded to onError, even one raised after
            // onComplete has already run.
            if (gameLoginCallBack != null) {
                gameLoginCallBack.onError(e);
            }
        }
    }


    /**
     * Overload with an empty log type, which leaves the stored login channel type unchanged.
     */
    public void loginFailNotify(String status, String result, OptCallBack callBack) {
        loginFailNotify("" , status,result,callBack);
    }

    /**
     * Always hides progress and reports the failure, even when the callback is null. The failure
     * reaches the callback as a LoginBackBean JSON through onComplete, not through onError.
     */
    public void loginFailNotify(String logType,String status, String result, OptCallBack callBack) {
        //关闭进度条
        ProgressUtil.dismiss();

        try {
            if (!PreCheck.isAnyBlankOrNull(logType)) {
                SdkConfigManager.getInstance().setLoginChannelType(logType);
            }
        }catch (Exception e){
            MLog.e(e);
        }
        // 登录结果上报
        ShushuLogHelper.getInstance().doSdkLoginResultReport(String.format("登录失败[%s]:%s", status, result));
        if (null == callBack) {
            return;
        }
        try {
            LoginBackBean loginBackBean = new LoginBackBean();
            loginBackBean.setStatus(status);
            loginBackBean.setMemo(result);
            String str = GsonUtil.toJson(loginBackBean);
            MLog.d(str);
            callBack.onComplete(str);
        } catch (Exception e) {
            // onError is used here only when building or delivering the failure JSON throws.
            callBack.onError(e);
            MLog.e(e);
        }
    }

    /**
     * Description: 是否已有选择年龄弹窗
     *
     * @return
     */
    private boolean isBirthYearChooseExist(String socialId) {
        // A storage error reads as false, so the birth-year check runs again on the next login.
        try {
            return KVUtil.getKVService().getDefaultKV().getBoolean("birth_year_" + socialId);
        } catch (Exception e) {
            MLog.e(e);
        }
        return false;
    }

    /**
     * Description: 是否需要展示年龄
     *
     * @param cmtBirth cmtBirth=1 时不展示
     * @return
     */
    private boolean isNeedOpenBirthYearView(String cmtBirth) {
        // A cmtBirth of "1" means no dialog. A blank or any other value goes on to the config
        // check.
        if (PreCheck.isAnyBlank(cmtBirth) || !"1".equals(cmtBirth)) {
            try {
                BirthyearConfig info = ConfigService.getService().getConfigInfo().getBirthyearConfig();
                if (info == null) {
                    MLog.d("birthyear 配置为空，暂不开启");
                    return false;
                }
                String birthyearLanguage = info.getLanguage();
                if (PreCheck.isAnyBlank(birthyearLanguage)) {
                    return false;
                }
                // The language list is comma separated, and an entry of "all" or one equal to the
                // current language turns the dialog on. For example, "en,all" matches every
                // language and "en,ja" matches only en or ja. Entries are compared exactly, so a
                // space after a comma prevents a match.
                String[] birthyearLanguageArray = birthyearLanguage.split(",");
                String language = LocalLanguageUtil.getInstance().getCurrentLanguage();
                if (birthyearLanguageArray != null && birthyearLanguageArray.length > 0 && !PreCheck.isAnyBlank(language)) {
                    // 当前语言存在
                    for (String item : birthyearLanguageArray) {
                        if ("all".equals(item)) {
                            return true;
                        }
                        if (language.equals(item)) {
                            return true;
                        }
                    }
                }
                return false;
            } catch (Exception e) {
                MLog.e(e);
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * Description：添加年龄提交记录
     */
    private void addBirthReport(Activity activity, int birthYear, UserBean userBean) {
        try {
            // 上报url
            String reportUrl = mLoginDomain + "/login/addBirth.do";
            Map<String, String> params = AddBirthReportUtils.getAddBirthReportParams(activity, birthYear+"", userBean);
            if (null != params) {
                Gson gson = new Gson();
                // Serialised up front so the same params can be saved locally if the report fails.
                String addBirthParams = gson.toJson(params);
                AddBirthReportUtils.getInstance().report(reportUrl, params, new SingleCall<String>() {
                    @Override
                    public void call(String s) {
                        // A reply that is blank or does not contain "success" counts as a failure,
                        // and the params are stored through saveFailData.
                        if (PreCheck.isAnyBlank(s) || !s.contains("success")) {
                            // 存本地
                            AddBirthReportUtils.getInstance().saveFailData(addBirthParams);
                            return;
                        }
                        MLog.d("年龄上报推送成功");
                    }
                });
            } else {
                MLog.d("上报addBirth失败，params=null");

            }
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
