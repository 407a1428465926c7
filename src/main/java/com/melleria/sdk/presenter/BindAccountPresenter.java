/*
 * Shows the account-binding dialog on the UI thread of the activity given to initView, and sends
 * the channel the user picks to that channel's bind function. initView must run before
 * showBindAccountDialog, because that method uses mActivity without a null check. setBindCallBack
 * stores the callback that is later handed to the router, and that callback stays null until it is
 * set.
 */
package com.melleria.sdk.presenter;

import android.app.Activity;
import android.widget.Toast;

import com.melleria.sdk.base.account.UserManager;
import com.melleria.sdk.overseaui.dialog.AccountConnectDialog;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.plug.PlugRouter;

import java.util.LinkedHashSet;

/**
 * 绑定账号弹窗：列出登录插件，点击后由该插件绑定，结果交给游戏设置的绑定回调
 */
public class BindAccountPresenter {
    private static final BindAccountPresenter INSTANCE = new BindAccountPresenter();

    private Activity mActivity;
    private OptCallBack mBindCallBack;

    private BindAccountPresenter() {
    }

    public static BindAccountPresenter getInstance() {
        return INSTANCE;
    }

    public void initView(Activity activity) {
        mActivity = activity;
    }

    public void setBindCallBack(OptCallBack bindCallBack) {
        mBindCallBack = bindCallBack;
    }

    /**
     * Needs a logged-in user, whose bind list marks the channels already bound; else only a toast.
     */
    public void showBindAccountDialog() {
        // Copied to a local so the posted task uses this call's activity even if initView replaces
        // it before the task runs.
        Activity activity = mActivity;
        activity.runOnUiThread(() -> {
            // The login check runs inside the UI task, so it sees the login state at the moment
            // the task runs, not when it was posted.
            if (!UserManager.getInstance().isUserLogin()) {
                Toast.makeText(activity, SeaResUtil.getString("lt_android_no_login_msg"), Toast.LENGTH_SHORT).show();
                return;
            }
            AccountConnectDialog dialog = new AccountConnectDialog(activity,
                    new LinkedHashSet<>(PlugRouter.getRouter().getPlugsByCategory("LOGIN_CATEGORY")),
                    UserManager.getInstance().getLoginUser(), AccountConnectDialog.DIALOG_TYPE_BIND);
            dialog.setItemClick(tag -> {
                // The dialog is closed before the bind starts, so it does not stay on screen while
                // the bind runs.
                dialog.dismiss();
                // The clicked tag, turned into a string, names the plug-in; the bind runs
                // asynchronously and its result goes to mBindCallBack.
                PlugRouter.getRouter().executeSDKFuncAsync(mBindCallBack, String.valueOf(tag), "doSdkBindAccount");
            });
            dialog.show();
        });
    }
}
