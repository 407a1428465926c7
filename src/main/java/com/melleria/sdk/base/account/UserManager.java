/*
 * Keeps the current session user in memory and persists users as JSON in two key-value stores, one
 * holding the auto-login user and one holding the local guest record. getLoginUser creates an
 * empty bean when none is set, so it never returns null, while isUserLogin checks for a user name
 * and id. Logout and clearing each empty one store and drop the in-memory user. Two policy flags
 * are read from a separate store.
 */
package com.melleria.sdk.base.account;

import android.app.Activity;
import android.text.TextUtils;

import com.melleria.base.utils.KVUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.sdk.bean.UserBean;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.log.MLog;

/**
 * 通用：用户登录操作，格式化用户信息
 */
public class UserManager {

    /**
     * Holder-class idiom: the JVM creates INSTANCE the first time getInstance touches the holder.
     */
    private static class UserManagerHolder {
        private static final UserManager INSTANCE = new UserManager();
    }

    private UserManager() {
    }

    public static UserManager getInstance() {
        return UserManagerHolder.INSTANCE;
    }

    /**
     * Current session user; replaced by setLoginUser and set to null by userLogout and
     * clearLocalUserInfo.
     */
    private UserBean mUserBean;

    public boolean isUserLogin() {
        if (mUserBean == null || TextUtils.isEmpty(mUserBean.getUserName()) || TextUtils.isEmpty(mUserBean.getUserId())) {
            return false;
        } else {
            return true;
        }
    }

    /*
     * 二次判断，判断user是否为游客用户
     * */
    public boolean isGuestUser(UserBean checkUserBean) {
        if (checkUserBean == null) return false;
        // Without the guest flag, a user still counts as a guest when its user name equals the
        // stored guest record's name.
        if ("1".equals(checkUserBean.getIsGuest())) return true;
        UserBean localUserInfo = loadLocalUser();
        if (localUserInfo == null) return false;
        if (checkUserBean.getUserName() == null) return false;
        String userName = checkUserBean.getUserName();
        return userName != null && userName.equals(localUserInfo.getUsername());
    }

    public void saveNewUser(UserBean newUserBean) {
        try {
            String newUserJson = GsonUtil.toJson(newUserBean);
            // Overwrites the previous auto-login user; getAutoLoginUser reads this key back.
            KVUtil.getKVService().getCustomizeKV("melleria_user_info").putString("user_info", newUserJson);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /*
     * 获取自动登录的用户信息
     * */
    public UserBean getAutoLoginUser() {
        try {
            String newUserJson = KVUtil.getKVService().getCustomizeKV("melleria_user_info").getString("user_info");
            // A blank value, as written by userLogout, means there is no auto-login user.
            if (!PreCheck.isAnyBlankOrNull(newUserJson)) {
                return GsonUtil.fromJson(newUserJson, UserBean.class);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return null;
    }

    public UserBean getLoginUser() {
        if (mUserBean == null) {
            // Creates an empty bean instead of returning null, so callers that test for null never
            // see a missing user.
            mUserBean = new UserBean();
        }
        return mUserBean;
    }

    public void setLoginUser(UserBean userBean) {
        MLog.d("保存当前用户登录信息setLoginUser" + userBean);
        mUserBean = userBean;
    }

    /*
     * 清除当前用户登录信息
     * */
    public void userLogout() {
        MLog.d("清除当前用户登录信息userLogout");
        // Empties the auto-login record but leaves the guest record in place.
        KVUtil.getKVService().getCustomizeKV("melleria_user_info").putString("user_info", "");
        mUserBean = null;
    }

    public void clearLocalUserInfo() {
        // Empties the guest record and the in-memory user but leaves the auto-login record.
        KVUtil.getKVService().getCustomizeKV("melleria_guest_user_info").putString("guest_user_info", "");
        mUserBean = null;
    }

    public void saveGuestUser(UserBean userBean) {
        // Unlike saveNewUser this has no try/catch, so serialization or storage exceptions reach
        // the caller.
        String userJson = GsonUtil.toJson(userBean);
        KVUtil.getKVService().getCustomizeKV("melleria_guest_user_info").putString("guest_user_info", userJson);
    }

    public UserBean loadLocalUser() {
        try {
            String userJson = KVUtil.getKVService().getCustomizeKV("melleria_guest_user_info").getString("guest_user_info");
            if (!PreCheck.isAnyBlankOrNull(userJson)) {
                return GsonUtil.fromJson(userJson, UserBean.class);
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return null;
    }

    public UserBean createRegisterInfo() {
        UserBean userBean = new UserBean();
        // Needs game info to be configured; without it getGameInfo() yields null and this line
        // throws.
        userBean.setGame(ConfigService.getService().getGameInfo().getGame());
        userBean.setChannelNo(ConfigService.getService().getGameInfo().getChannel());
        userBean.setMedia(ConfigService.getService().getGameInfo().getMedia());
        return userBean;
    }

    /**
     * 更新绑定渠道账号后的bind字段
     */
    public void updateBindChannels(String channelType) {
        // No duplicate check: bind blank and "gg" gives bind "gg" and channel type "gg"; then "fb"
        // gives "gg,fb", and "gg" again gives "gg,fb,gg".
        if (mUserBean == null) {
            mUserBean = new UserBean();
        }
        String bind = mUserBean.getBind();
        if (PreCheck.isAnyBlankOrNull(bind)) {
            mUserBean.setBind(String.valueOf(channelType));
            mUserBean.setChannelType(channelType);
        } else {
            bind = bind.concat("," + channelType);
            mUserBean.setBind(bind);
        }
    }

    /**
     * 是否上报过隐私规则协议
     *
     * @param agreementNo : 协议编号
     * @return true 上报过  false 未上报过
     */
    public boolean isSeaPolicyAgreementReport(String agreementNo) {
        // One flag per agreement number, keyed "policyReport_" plus the number; false until
        // stored.
        return KVUtil.getKVService().getCustomizeKV("oversea_policy_tags_file").getBoolean("policyReport_" + agreementNo, false);
    }

    /**
     * 首次弹出隐私规则是否为弹窗弹出
     *
     * @param activity
     * @return true 首次弹出为弹窗弹出  false 首次弹出为条窗弹出
     */
    public boolean isSeaFirstPolicyExist(Activity activity) {
        // Same store as the report flags; false until stored.
        return KVUtil.getKVService().getCustomizeKV("oversea_policy_tags_file").getBoolean("oversea_first_policy_is_dialog_exist", false);
    }

    public String getLoginToken() {
        // Returns an empty string, not null, when there is no session user.
        if (mUserBean != null) {
            return mUserBean.getToken();
        }
        return "";
    }
}
