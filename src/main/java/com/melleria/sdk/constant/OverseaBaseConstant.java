/*
 * String constants for the Oversea SDK, grouped by topic into nested static classes: storage file
 * names and keys, flag values, event and report names, policy dialog types, login types and
 * mainland-check settings. The class holds no state or logic. Each value is a compile-time
 * constant, so Java copies it into the classes that use it, and a changed value needs those
 * classes recompiled.
 */
package com.melleria.sdk.constant;

public class OverseaBaseConstant {

    //第一次是否已经展示过老policy弹框
    public static final String OVERSEA_FIRST_POLICY_IS_DIALOG_EXIST = "oversea_first_policy_is_dialog_exist";

    public static final String OVERSEA_POLICY_TAGS_FILE = "oversea_policy_tags_file";
    public static final String OVERSEA_BIRTH_YEAR_CHOOSE_FILE = "oversea_birth_year_choose_file";
    /**
     * This value ends in an underscore and, per its note, has no suffix of its own, so it is the
     * start of a key rather than a whole key.
     */
    public static final String OVERSEA_BIRTH_YEAR_CHOOSE = "birth_year_";//无后缀

    /**
     * Both values end in an underscore like OVERSEA_BIRTH_YEAR_CHOOSE; the notes say one entry is
     * kept per key under these prefixes.
     */
    public static final String OVERSEA_POLICY_REPORT_RECORD_PREFIX = "policyReport_";//无后缀，存储不同key的上报信息
    public static final String OVERSEA_POLICY_EXIST_KEY = "policy_exist_type_";//存储不同key的是否弹框展示

    /**
     * The login-auto and silent-login groups both use "1" and "0", so a stored flag carries no
     * mark of its group; compare it only with its own group's constants.
     */
    public static final String LOGIN_AUTO_YES = "1";
    public static final String LOGIN_AUTO_NO = "0";
    public static final String SILENT_LOGIN_OPEN = "1";//静默登录，游戏侧上报的开关：打开
    public static final String SILENT_LOGIN_CLOSE = "0";//静默登录，游戏侧上报的开关：关闭
    /**
     * The third value means the game reported nothing, so this flag is not a plain boolean.
     */
    public static final String SILENT_LOGIN_GAME_NOT_SET = "2";//静默登录，游戏侧上报的开关：未上报

    public static final String EVENT_LOGIN_OUT = "Login_Out";//登出事件
    public static final String EVENT_LOGIN_SUCCESS = "Login_Success";//登录成功事件
    public static final String EVENT_AREA_STINT = "Event_Area_Stint";//国内拦截事件

    public static final String POLICY_DIALOG_TYPE_FIRST = "DIALOG_TYPE_FIRST";//老版本policy推送
    public static final String POLICY_DIALOG_TYPE_AFTER_LOGIN = "DIALOG_TYPE_AFTER_LOGIN";//登录后发现未同意policy的用户
    public static final String POLICY_DIALOG_TYPE_ACCOUNT_CENTER = "DIALOG_TYPE_ACCOUNT_CENTER";//已登录用户进入账号中心弹框

    public static final String OVERSEA_POLICY_AGREE_REPORT_FAIL_KEY = "fail_report_data";//同意上报失败的存储备份
    public static final String OVERSEA_POLICY_WITHDRAW_REPORT_FAIL_KEY = "fail_report_withdraw_data";//拒绝上报失败的存储备份

    //账号信息查询，查询方式为绑定
    public static final String ACCOUNT_ACTION_BIND = "bind";
    //账号信息查询，查询方式为切换
    public static final String ACCOUNT_ACTION_SWITCH = "switch";
    /**
     * ACCOUNT_IS_GUEST is "1" while LoginType.GUEST is "0"; the two encode different fields and
     * must not be compared with each other.
     */
    public static final String ACCOUNT_NOT_GUEST = "0";
    public static final String ACCOUNT_IS_GUEST = "1";

    /**
     * 海外聚合sdk登录方式
     */
    public static class LoginType {
        /**
         * Values jump from "2" to "4" with no "3" named here, so a mapping from a received type
         * should not assume every digit has a constant.
         */
        public static final String GUEST = "0"; // 游客
        public static final String GOOGLE = "1"; // google
        public static final String FACEBOOK = "2"; // facebook
        public static final String TWITTER = "4"; // twitter
    }

    /**
     * CHECK_* are switch values and AREA_* are region results, and CHECK_CLOSE and AREA_MAINLAND
     * are the same string "0". SdkConfigManager compares the config switches with CHECK_OPEN and
     * CHECK_CLOSE.
     */
    public static class MainlandIntercept {
        public static final String CHECK_CLOSE = "0";//开关，关闭
        public static final String CHECK_OPEN = "1";//开关，打开
        public static final String AREA_MAINLAND = "0";//境内
        public static final String AREA_OVERSEAS = "1";//境外
        public static final String AREA_UNKNOWN = "3";//未知，等待请求结果
        /**
         * SdkConfigManager.getMainlandCheckUrl writes the same address as its own literal instead
         * of reading this field, so both must change together.
         */
        public static final String CHECK_URL = "https://zh.wikipedia.org";//默认检测链接
    }

    /**
     * 海外用户信息存储位置区分
     */
    public static class SeaUserInfoFileNameType {
        /**
         * Each file name pairs by prefix with a save key in SeaUserInfoType: AUTO with AUTO and
         * LOCAL with LOCAL.
         */
        public static final String SEA_AUTO_USERINFO_FILE_NAME = "melleria_user_info";
        public static final String SEA_LOCAL_USERINFO_FILE_NAME = "melleria_guest_user_info";
    }

    public static class SeaUserInfoType {
        public static final String SEA_AUTO_USERINFO_SAVE_KEY = "user_info";
        public static final String SEA_LOCAL_USERINFO_SAVE_KEY = "guest_user_info";
    }

    /**
     * 上报事件名区分
     */
    public static class ShushuReportEventName {
        public static final String REPORT_FIREBASE = "ReportFirebase";//上报firebase id时使用的事件名
        public static final String SET_REPORT_TIME_ZONE = "SetReportTimeZone";//上报时区时使用的事件名
    }

    /**
     * 全量事件上报key
     */
    public static class ReportEventType {
        /**
         * These keys are numeric strings compared as text, not as numbers, and each must stay
         * distinct from the others.
         */
        public static final String GAME_LOGIN_LOGOUT = "4";//游戏登录登出事件，打点使用
        public static final String GAME_PURCHASE = "5";//游戏支付事件，打点使用
        public static final String FLYING_PURCHASE = "10000";//飞鱼接口支付事件
        public static final String AD_REVENUE_TROAS = "9999";//广告收入事件之Troas
        public static final String AD_REVENUE_TAICHI = "9998";//广告收入事件之Taichi
        public static final String AD_REVENUE_ARO = "9997";//广告收入事件之Aro
    }

    /**
     * 全量事件 - 本地缓存key
     */
    public static class ReportEventDataCache {
        public static final String AD_REVENUE_TAICHI_FILE = "taichi_troas_file";//文件名
        public static final String AD_REVENUE_TAICHI_KEY = "TaichiTroasCache";//key
    }

    //用于上报的ltsdk的key
    public static final String SHUSHU_SDK_REPORT_KEY_CLICK = "click_ltsdk";//点击事件
    /**
     * Every value in this group ends in "_ltsdk", unlike the names in ShushuReportEventName and
     * the report keys below.
     */
    public static final String SHUSHU_SDK_REPORT_KEY_VIEW = "view_ltsdk";//弹框页面展示事件
    public static final String SHUSHU_SDK_REPORT_KEY_LOGIN = "login_ltsdk";//登录登出事事件
    public static final String SHUSHU_SDK_REPORT_KEY_INIT = "init_ltsdk";//初始化事件
    public static final String SHUSHU_SDK_REPORT_KEY_RECHARGE = "recharge_ltsdk";//充值事件
    public static final String SHUSHU_SDK_REPORT_SWITCH_ACCOUNT = "switch_account_ltsdk";//切换登录账号登录事件
    public static final String SHUSHU_SDK_REPORT_KEY_LOG = "log_ltsdk";//元信息写入事件


    /**
     * These keys mix CamelCase and underscores, so anything matching on them needs the exact
     * spelling.
     */
    public static final String SHUSHU_REPORT_KEY_AGE_CONFIRM = "AgeConfirmation";
    public static final String SHUSHU_REPORT_KEY_AGE_RECONFIRM = "AgeSecondConfirmation";
    public static final String SHUSHU_REPORT_KEY_BIND_ACCOUNT = "BindAccount";
    public static final String SHUSHU_REPORT_KEY_SWITCH_ACCOUNT = "SwitchAccount";
    public static final String SHUSHU_REPORT_KEY_TIP_SWITCH_ACCOUNT = "TipSwitchAccount";//从绑定页面跳转切换页面
    public static final String SHUSHU_REPORT_KEY_RECHARGE_AMOUNT_LIMIT = "RechargeLimit";//充值限额弹框
    public static final String OVERSEA_REPORT_PERSONAL_CENTER_DELETE_ACCOUNT_BTN = "PersonalCenter_deleteAccount_btn";//面板点击，删除账号按钮
    /**
     * Per the notes, the three DeleteTips_*_btn clicks happen on the page whose opening is
     * reported by this key.
     */
    public static final String OVERSEA_REPORT_DELETETIPS_SHOW_PAGE = "DeleteTips_show_page";//打开删除账号提示页面
    public static final String OVERSEA_REPORT_DELETETIPS_SWITCH_ACCOUNT_BTN = "DeleteTips_switchAccount_btn";//打开删除账号提示页面，页面展示后点击按钮：切换账号
    public static final String OVERSEA_REPORT_DELETETIPS_CUSTOMER_SERVICE_BTN = "DeleteTips_customerService_btn";//打开删除账号提示页面，页面展示后点击按钮：联系客服
    public static final String OVERSEA_REPORT_DELETETIPS_CANCEL_BTN = "DeleteTips_cancel_btn";//打开删除账号提示页面，页面展示后点击按钮：取消操作
}
