/*
 * Server request paths for the Oversea SDK, held as string constants. They cover login checks,
 * guest login, account binding, birth-date completion, third-party token checks, order creation,
 * payment notices and cancelling an account deletion. Each value is only a path beginning with
 * "/", so a host has to be put in front of it before a request.
 */
package com.melleria.sdk.constant;

public class OverseaNetAPI {
    public static final String MELLERIA_AUTO_LOGIN_API = "/login/sdk/check_login.do"; // 自动登录请求
    public static final String COMMON_PAY_ORDER_API = "/sdk/pay/v2/create_order.do"; // 获取支付SDK订单号
    public static final String SAMSUNG_PAY_NOTIFY_API = "/pay/samsungNotifyBack.do"; // 通知服务器三星支付状态
    public static final String ONESTORE_PAY_NOTIFY_API = "/pay/oneStoreClientNotifyV7.do"; // 通知服务器oneStore支付状态
    public static final String MELLERIA_ADD_BIRTH_API = "/login/addBirth.do"; // 补填登录信息
    public static final String JAPAN_ADD_BIRTH_API = "/login/japan/add_birth.do"; // 日本补填登录信息
    public static final String MELLERIA_CHECK_CHANNEL_BIND_API = "/login/checkChannelBindStatusV2.do"; // 查询登录方式
    public static final String MELLERIA_GUEST_LOGIN_API = "/login/guestLogin.do"; //游客登录
    public static final String MELLERIA_BIND_THIRD_API = "/login/bindAccountV2.do"; //绑定三方账号
    public static final String GOOGLE_LOGIN_VERIFY_API = "/login/phoneLoginVerify/googleplayVerifySession.do"; //google 登录session校验
    public static final String TWITTER_LOGIN_VERIFY_API = "/login/phoneLoginVerify/twitter.do"; //twitter 登录token 校验
    public static final String FACEBOOK_LOGIN_VERIFY_API = "/login/phoneLoginVerify/facebook.do"; //facebook 登录token 校验
    /**
     * Unlike the other paths, this one has no ".do" ending, so code that builds URLs must not add
     * or strip a suffix.
     */
    public static final String MELLERIA_CANCEL_DELETE_ACCOUNT_API = "/user_apply_destroy/sdk_cancel"; // 取消注销账号
}
