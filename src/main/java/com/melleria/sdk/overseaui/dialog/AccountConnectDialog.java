/*
 * Shows a dialog listing Google, Facebook and Twitter sign-in rows for binding an account,
 * switching accounts or logging in, and hands the plugin tag of a tapped row to a caller callback.
 * The constructor collects the plugin names of the offered login plugins and registers a listener
 * that runs initViewAction on the inflated layout. initViewAction sets the title and tips text for
 * the dialog type, then initItem builds the rows. In bind mode the user's comma-separated bind
 * string is split into channel ids ("1" Google, "2" Facebook, "4" Twitter), so those rows are
 * marked bound and a tap on them shows a toast instead of calling back. setItemClick must be
 * called for taps to reach the caller.
 */
package com.melleria.sdk.overseaui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melleria.base.utils.ResUtil;
import com.melleria.base.utils.UIUtil;
import com.melleria.sdk.bean.ListItemBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.overseaui.base.BaseCommonDialog;
import com.melleria.sdk.overseaui.view.AccountConnectListAdapter;
import com.melleria.sdk.utils.ChannelUtil;
import com.melleria.sdk.utils.PhoneUtil;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccountConnectDialog extends BaseCommonDialog {

    /**
     * One of the three DIALOG_TYPE_* values; any type other than bind or switch gets the login
     * texts. It must be non-null, because initItem calls equals on it.
     */
    private String mDialogType;
    private Activity mActivity;

    private UserBean mUserBean;
    /**
     * Plugin names of the offered login methods, with duplicates dropped by the set. A row is
     * built only when its plugin name is in here, so an empty set yields a dialog with no rows.
     */
    private Set<String> mLoginMethod = new HashSet<>();

    /**
     * Receives the plugin tag of a tapped row that is not already bound. While it is null, taps do
     * nothing apart from the bound-channel toast.
     */
    private SingleCall<Object> mSingleCall;

    // 绑定账号
    public static final String DIALOG_TYPE_BIND = "DIALOG_TYPE_BIND";
    // 切换账号
    public static final String DIALOG_TYPE_SWITCH = "DIALOG_TYPE_SWITCH";
    // 登录
    public static final String DIALOG_TYPE_LOGIN = "DIALOG_TYPE_LOGIN";
    /**
     * Row labels double as keys: clickLis maps a tapped row back to a channel id by comparing the
     * holder's channelName with these exact strings.
     */
    public static final String GOOGLE_TEXT = "Sign in with Google";
    public static final String FACEBOOK_TEXT = "Sign in with Facebook";
    public static final String TWITTER_TEXT = "Sign in with Twitter";
    /**
     * Channel ids parsed from the user's bind string. It is filled only for the bind dialog, so
     * for switch and login it stays empty and no row counts as bound.
     */
    private List<String> bindStatusList;

    public AccountConnectDialog(Activity activity, Set<Plug> loginMethod, UserBean userBean, String type) {
        super(activity);
        mActivity = activity;
        mUserBean = userBean;
        mDialogType = type;
        // Null plugins are skipped, and a null or empty loginMethod leaves mLoginMethod empty.
        if (loginMethod != null && loginMethod.size() > 0) {
            // 对方法进行去重筛选
            for (Plug plug : loginMethod) {
                if (plug != null) {
                    mLoginMethod.add(plug.getPlugName());
                }
            }
        }
        bindStatusList = new ArrayList<>();
        setCloseVisible(View.VISIBLE);
        setLayoutRatio(mPortraitWidthRatio, -1F, mLandscapeWidthRatio, mLandscapeHeightRatio);
        // All row building happens in this listener on the inflated layout; the constructor itself
        // touches no child views.
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int hashCode) {
                initViewAction(view, hashCode);
            }
        });

        setContentView("ltsea_switch_bind_account_dialog", true);
    }

    private void initViewAction(View view, int hashCode) {
        if (mActivity == null) {
            return;
        }
        // 窗口显示标题覆盖
        TextView tvTitle = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_tv_dialog_title"));
        if (tvTitle != null) {
            String str;
            // Bind and switch each have their own title and every other type gets the login title.
            // Newlines in the chosen string become spaces.
            if (DIALOG_TYPE_BIND.equals(mDialogType)) {
                str = SeaResUtil.getString("lt_login_common_account_center_bind");
            } else if (DIALOG_TYPE_SWITCH.equals(mDialogType)) {
                str = SeaResUtil.getString("lt_login_common_change_account");
            } else {
                str = SeaResUtil.getString("lt_android_login_login_text");
            }
            tvTitle.setText(OverseaTipsDialog.replaceAllBlank(str));
        }

        // 窗口显示内容覆盖
        TextView tvContentTips = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_tv_dialog_content"));
        if (tvContentTips != null) {
            String str;
            if (DIALOG_TYPE_BIND.equals(mDialogType)) {
                str = SeaResUtil.getString("lt_login_common_bind_account_tips");
            } else if (DIALOG_TYPE_SWITCH.equals(mDialogType)) {
                str = SeaResUtil.getString("lt_android_switch_hint_text");
            } else {
                str = SeaResUtil.getString("lt_android_home_login_text");
            }
            tvContentTips.setText(str);
        }

        initItem(mActivity, view);
    }


    private void initItem(Context context, View topView) {

        // Example: with mLoginMethod holding GooglePlugin and TwitterPlugin, only the Google and
        // Twitter rows are built, always in the fixed Google, Facebook, Twitter order.
        boolean isShowGoogle = mLoginMethod == null || mLoginMethod.contains("GooglePlugin");
        boolean isShowFacebook = mLoginMethod == null || mLoginMethod.contains("FacebookPlugin");
        boolean isShowTwitter = mLoginMethod == null || mLoginMethod.contains("TwitterPlugin");

        String bind = "";
        // bindStatusList is rebuilt from scratch on each call, so a repeated view setup keeps no
        // ids from an earlier bind string. Example: a bind of "1,4" gives ["1","4"] and marks
        // Google and Twitter as bound. Entries are compared exactly as split, without trimming.
        if (mDialogType.equals(DIALOG_TYPE_BIND)) {
            if (bindStatusList != null) {
                bindStatusList.clear();
            } else {
                bindStatusList = new ArrayList<>();
            }

            if (mUserBean != null && !TextUtils.isEmpty(mUserBean.getBind())) {
                bind = mUserBean.getBind();
                String[] split = bind.split(",");
                if (split != null) {
                    for (String s : split) {
                        bindStatusList.add(s);
                    }
                }

            }
        }

        int pItemID = ResUtil.getResId(mActivity, "id", "lt_ll_item_panel");
        int pItemLayoutID = ResUtil.getResId(mActivity, "layout", "lt_item_image_text_bind_switch_account_new");

        LinearLayout pItem = topView.findViewById(pItemID);
        List<ListItemBean> loginList = new ArrayList<>();
        AccountConnectListAdapter gridlistAdapter;

        // Each row carries its label, bound flag, icon, colors and a plugin-name tag. The tag is
        // what clickLis hands to the callback.
        if (isShowGoogle) {
            ListItemBean listItemBean = new ListItemBean();
            listItemBean.setItemName(GOOGLE_TEXT);
            if (mDialogType.equals(DIALOG_TYPE_BIND) && isContainsChannel("1")) {
                listItemBean.setBind(true);
            }
            listItemBean.setIconId(ResUtil.getResId(mActivity, "drawable", "lt_bind_google"));
            listItemBean.setTextColorId(ResUtil.getResId(mActivity, "color", "black"));
            listItemBean.setBackgroundId(ResUtil.getResId(mActivity, "drawable", "lt_stroke_bg_white_border_gray"));
            listItemBean.setTag("GooglePlugin");
            loginList.add(listItemBean);
        }
        if (isShowFacebook) {
            ListItemBean listItemBean = new ListItemBean();
            listItemBean.setItemName(FACEBOOK_TEXT);

            if (mDialogType.equals(DIALOG_TYPE_BIND) && isContainsChannel("2")) {
                listItemBean.setBind(true);
            }
            listItemBean.setIconId(ResUtil.getResId(mActivity, "drawable", "lt_bind_facebook"));
            listItemBean.setTextColorId(ResUtil.getResId(mActivity, "color", "white"));
            listItemBean.setBackgroundId(ResUtil.getResId(mActivity, "drawable", "lt_bg_facebook_blue_round_corner"));
            listItemBean.setTag("FacebookPlugin");
            loginList.add(listItemBean);
        }
        if (isShowTwitter) {
            ListItemBean listItemBean = new ListItemBean();
            listItemBean.setItemName(TWITTER_TEXT);
            if (mDialogType.equals(DIALOG_TYPE_BIND) && isContainsChannel("4")) {
                listItemBean.setBind(true);
            }
            listItemBean.setIconId(ResUtil.getResId(mActivity, "drawable", "lt_bind_twitter"));
            listItemBean.setTextColorId(ResUtil.getResId(mActivity, "color", "white"));
            listItemBean.setBackgroundId(ResUtil.getResId(mActivity, "drawable", "lt_bg_twitter_blue_round_corner"));
            listItemBean.setTag("TwitterPlugin");
            loginList.add(listItemBean);
        }

        // Rows are added straight into the LinearLayout panel rather than through an AdapterView.
        // getView is called once per item with no recycled view.
        gridlistAdapter = new AccountConnectListAdapter(mActivity, pItemLayoutID, loginList);
        for (int i = 0; i < loginList.size(); i++) {
            View view = gridlistAdapter.getView(i, null, pItem);
            UIUtil.setOnTouchScale(view);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickLis(v);
                }
            });

            // Every row after the first gets a 13dp top margin. The row's existing layout params
            // are copied so its width and height are kept.
            if (i > 0) {
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(view.getLayoutParams());
                param.setMargins(0, PhoneUtil.dp2px(mActivity, 13), 0, 0);
                view.setLayoutParams(param);
            }
            pItem.addView(view);
        }
    }

    private void clickLis(View view) {
        if (view == null) {
            MLog.e("====== [clickLis] view not found!! =======");
            return;
        }

        // The tag is cast to the adapter's ViewHolder, so only rows built by
        // AccountConnectListAdapter may be passed here.
        AccountConnectListAdapter.ViewHolder holder = (AccountConnectListAdapter.ViewHolder) view.getTag();

        String tag = holder.tag;
        String text = holder.channelName;
        boolean isContain = false;
        // Facebook's id and name are the defaults. If the label matches none of the three texts,
        // isContain stays false and the tap goes straight to the callback.
        String channelId = "2";
        String channelName = ChannelUtil.getChannelName(channelId);

        if (text.equals(GOOGLE_TEXT)) {
            channelId = "1";
            isContain = isContainsChannel(channelId);
            channelName = ChannelUtil.getChannelName(channelId);
        }
        else if (text.equals(FACEBOOK_TEXT)) {
            channelId = "2";
            isContain = isContainsChannel(channelId);
            channelName = ChannelUtil.getChannelName(channelId);
        }
        else if (text.equals(TWITTER_TEXT)) {
            channelId = "4";
            isContain = isContainsChannel(channelId);
            channelName = ChannelUtil.getChannelName(channelId);
        }

        // Example: in a bind dialog with bind "2", tapping Facebook makes isContain true. The
        // toast then shows the bound message with XXX replaced by ChannelUtil's name for "2", and
        // the callback is not called. A Google tap in the same dialog passes "GooglePlugin" to
        // mSingleCall.
        if (isContain) {
            // 已经绑定后提示渠道
            String tipsText = SeaResUtil.getString("lt_android_bound_third_msg");
            tipsText = tipsText.replace("XXX", channelName);
            Toast toast = Toast.makeText(mActivity, tipsText, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        } else {
            if (mSingleCall != null) {
                mSingleCall.call(tag);
            }
        }
    }

    /**
     * Returns this so it can be chained after the constructor. The callback is read on each tap,
     * so it only needs to be set before the user taps.
     */
    public AccountConnectDialog setItemClick(SingleCall<Object> singleCall) {
        mSingleCall = singleCall;
        return this;
    }

    /**
     * Linear scan of bindStatusList for an exact id match; it returns false when the list is
     * empty.
     */
    private boolean isContainsChannel(String channelId) {
        boolean isContain = false;

        if (bindStatusList != null && !bindStatusList.isEmpty()) {

            for (String s : bindStatusList) {
                if (channelId.equals(s)) {
                    return true;
                }
            }
        }

        return isContain;
    }
}
