package com.melleria.sdk.plug;

import android.app.Activity;

import com.melleria.base.BaseManager;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.base.account.ChannelLoginResultProcess;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.constant.OverseaBaseConstant.LoginType;
import com.melleria.sdk.constant.OverseaNetAPI;
import com.melleria.sdk.utils.ProgressUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

import java.util.HashMap;
import java.util.Map;

/**
 * 游客登录：设备号(及渠道返回的 cid)换取游客账号，结果走通用的登录校验流程
 */
@APlug(name = "OverseaGuestLoginPlugin")
public class OverseaGuestLoginPlugin extends Plug {

    /**
     * The server knows the guest by the device serial that loginVerify adds, or by the cid a
     * channel login got back (10012). The user's channel type stays that channel's, else guest.
     * showTip shows the wait tip; silent login passes false.
     */
    @APlugFunc
    public void guestLogin(OptCallBack callBack, UserBean userBean, Boolean showTip) {
        Activity activity = BaseManager.getInstance().getMainActivity();
        Map<String, String> params = new HashMap<>();
        String nickName = "";
        String loginType = LoginType.GUEST;
        if (userBean != null) {
            if (!PreCheck.isAnyBlankOrNull(userBean.getCid())) {
                params.put("cid", userBean.getCid());
            }
            nickName = userBean.getNickName();
            if (!PreCheck.isAnyBlankOrNull(userBean.getChannelType())) {
                loginType = userBean.getChannelType();
            }
        }
        if (Boolean.TRUE.equals(showTip)) {
            ProgressUtil.showTip(activity, SeaResUtil.getString("lt_android_wait_login_msg"));
        }
        ChannelLoginResultProcess.getInstance().loginVerify(activity, OverseaNetAPI.MELLERIA_GUEST_LOGIN_API, params,
                nickName, loginType, "", callBack);
    }
}
