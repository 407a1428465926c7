/*
 * Keeps SDK-wide settings in one lazily created singleton: values recorded for reporting, the
 * logged-in user, device info and a policy flag. It also has readers that query ConfigService for
 * customer-service and mainland-intercept options. Setters store values as given with no checks,
 * and getters return them unchanged, except that getLoginUserBean substitutes an empty UserBean.
 * Each config reader catches any exception, logs it and falls back to a fixed default, so it still
 * returns a value when config is absent or throws.
 */
package com.melleria.sdk.global;

import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.config.IConfig;
import com.melleria.config.entity.CustomerServiceConfig;
import com.melleria.config.entity.MainlandInterceptConfig;
import com.melleria.sdk.bean.DeviceInfoBean;
import com.melleria.sdk.bean.UserBean;
import com.melleria.sdk.constant.OverseaBaseConstant.MainlandIntercept;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.PlugRouter;

/**
 * sdk内部的参数配置管理
 */
public class SdkConfigManager {


    /**
     * This stays 0 until setInitTime is called, so log headers written earlier carry 0.
     */
    private long mInitTime = 0;//初始化sdk的时间戳，用于报错日志头部。
    /**
     * mLoginIsAuto and mSwitchFromSolo start as empty strings, but mLoginChannelType and
     * mInitLanguageCode start as null, so readers of those two must allow null.
     */
    private String mLoginIsAuto = "";//登录成功后是否为自动登录，用于上报
    private String mLoginChannelType ;//登录的渠道类型，用于服务器端上报
    private String mInitLanguageCode ;//初始化时候，多语言code，用于上报
    private String mSwitchFromSolo = "";//切换账号的二级标识，用于上报

    private boolean mIsShowSeaPolicy = false;//当前安装版本，是否在支持政策的版本，如果在始终弹框签到。如果不在支持版本，放开就不在弹框


    private DeviceInfoBean mDeviceInfoBean;

    /*--------------------单例start------------------*/
    public static synchronized SdkConfigManager getInstance() {
        if (SdkConfigManagerHolder.sInstance == null) {
            SdkConfigManagerHolder.sInstance = new SdkConfigManager();
        }
        return SdkConfigManagerHolder.sInstance;
    }

    private static class SdkConfigManagerHolder {
        private static SdkConfigManager sInstance;
    }

    /*--------------------提供service的接口列表start------------------*/

    /**
     * 判断客服功能是否支持
     */
    public  boolean isSupportCustomerService() {
        String openSwitchStr;
        try {
            CustomerServiceConfig customerServiceConfig = ConfigService.getService().getConfigInfo().getCustomerServiceConfig();
            if (customerServiceConfig != null && !PreCheck.isAnyBlankOrNull(customerServiceConfig.getOpenSwitch())) {
                openSwitchStr = customerServiceConfig.getOpenSwitch();
            } else {
                openSwitchStr = "1";
            }
            if ("1".equals(openSwitchStr)) {
                return true;
            }
        } catch (Exception e) {
            MLog.e(e);
            return true;
        }

        return false;
    }


    /**
     * 获取配置中的客服邮箱，如果客服邮箱为空，返回默认的客服邮箱
     */
    public String getHelperEmail() {
        // The default is fetched through the plugin router before the try block, so an error there
        // bypasses the fallback. The config email wins only when the config exists and the email
        // is not blank.
        String defaultHelperEmail = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getDefaultHelperEmail");
        try {
            CustomerServiceConfig customerServiceConfig = ConfigService.getService().getConfigInfo().getCustomerServiceConfig();
            if (customerServiceConfig == null) {
                return defaultHelperEmail;
            }
            if (PreCheck.isAnyBlankOrNull(customerServiceConfig.getEmail())) {
                return defaultHelperEmail;
            }
            return customerServiceConfig.getEmail();
        } catch (Exception e) {
            MLog.e(e);
            return defaultHelperEmail;
        }
    }

    /**
     * 获取大陆检测域名。获取不到或者出错,走默认的检测地址
     */
    public String getMainlandCheckUrl() {
        // This equals MainlandIntercept.CHECK_URL and is returned when the config, its intercept
        // section or its URL is missing, blank or without "http", or when reading throws.
        String checkUrl = "https://zh.wikipedia.org";
        try {
            IConfig configInfo = ConfigService.getService().getConfigInfo();
            if (configInfo != null) {
                MainlandInterceptConfig mainlandInterceptConfig = configInfo.getMainlandInterceptConfig();
                if (mainlandInterceptConfig != null) {
                    String mainlandCheckUrl = mainlandInterceptConfig.getUrl();
                    // The check uses contains, not startsWith: a value like "abc" is rejected and
                    // the default is used, while any value with "http" anywhere passes.
                    if (!PreCheck.isAnyBlankOrNull(mainlandCheckUrl) && mainlandCheckUrl.contains("http")) {
                        return mainlandCheckUrl;
                    }
                }
            }
        } catch (Exception e) {
            MLog.e("SdkConfigManager_getMainlandCheckUrl:", e);
        }
        return checkUrl;
    }



    /*--------------------临时缓存的部分列表start------------------*/

    private static UserBean mUserBean;
    /**
     * Stores the reference as given; passing null makes the next getLoginUserBean create and keep
     * a fresh empty UserBean.
     */
    public void setLoginUserBean(UserBean bean){
        mUserBean=bean;
    }

    /**
     * When no bean is set, an empty UserBean is created and kept, so callers that write into it
     * change the shared copy.
     */
    public UserBean getLoginUserBean(){
        if (mUserBean==null){
            mUserBean=new UserBean();
        }
        return mUserBean;
    }

    //用于日志上报
    public long getInitTime() {
        return mInitTime;
    }

    public void setInitTime(long initTime) {
        this.mInitTime = initTime;
    }

    public String getLoginIsAuto() {
        return mLoginIsAuto;
    }

    public void setLoginIsAuto(String loginIsAuto) {
        this.mLoginIsAuto = loginIsAuto;
    }

    public String getLoginChannelType() {
        return mLoginChannelType;
    }

    public void setLoginChannelType(String loginChannelType) {
        this.mLoginChannelType = loginChannelType;
    }

    public String getInitLanguageCode() {
        return mInitLanguageCode;
    }

    public void setInitLanguageCode(String initLanguageCode) {
        this.mInitLanguageCode = initLanguageCode;
    }

    public String getSwitchFromSolo() {
        return mSwitchFromSolo;
    }

    public void setSwitchFromSolo(String switchFromSolo) {
        this.mSwitchFromSolo = switchFromSolo;
    }

    public boolean isThisTimeShowSeaPolicy() {
        return mIsShowSeaPolicy;
    }

    public void setThisTimeShowSeaPolicy(boolean isShow) {
        this.mIsShowSeaPolicy = isShow;
    }

    //整体存储deviceInfo,统一取的地方
    public void setDeviceInfoBean(DeviceInfoBean deviceInfoBean) {
        this.mDeviceInfoBean = deviceInfoBean;
    }

    /**
     * Returns null until setDeviceInfoBean has been called.
     */
    public DeviceInfoBean getDeviceInfoBean() {
        return mDeviceInfoBean;
    }

    //大陆拦截
    //游戏控制，这里默认如果获取不到游戏控制，默认为不拦截。
    public boolean isGameCanControlIntercept() {
        // Game-side switch: returns true only when gameSwitch equals "1". A missing config or
        // section, a null or any other value, or an exception gives false.
        try {
            IConfig configInfo = ConfigService.getService().getConfigInfo();
            MainlandInterceptConfig mainlandInterceptConfig=null;
            if (configInfo!=null){
                mainlandInterceptConfig = configInfo.getMainlandInterceptConfig();
            }
            String gameSwitch="";
            if (mainlandInterceptConfig!=null){
                gameSwitch = mainlandInterceptConfig.getGameSwitch();
            }
            if (MainlandIntercept.CHECK_OPEN.equals(gameSwitch)) {
                return true;
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return false;
    }

    //sdk控制，默认如果获取不到SDK控制，默认为拦截。
    public boolean isSdkOpenMainlandIntercept() {
        // SDK-side switch with the opposite default: returns false only when sdkSwitch equals "0".
        // A missing config, null, "", "1", any other value or an exception gives true; for
        // example, "2" leaves interception on.
        try {
            IConfig configInfo = ConfigService.getService().getConfigInfo();
            MainlandInterceptConfig mainlandInterceptConfig=null;
            if (configInfo!=null){
                mainlandInterceptConfig = configInfo.getMainlandInterceptConfig();
            }
            String sdkSwitch ="";
            if (mainlandInterceptConfig!=null){
                sdkSwitch = mainlandInterceptConfig.getSdkSwitch();
            }
            if (MainlandIntercept.CHECK_CLOSE.equals(sdkSwitch)) {
                return false;
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return true;
    }







}
