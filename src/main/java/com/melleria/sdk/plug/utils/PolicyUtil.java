/*
 * Builds the URL of the privacy policy or user agreement page and answers privacy switches,
 * reading PrivacyConfig and AgentConfig from ConfigService and company values from
 * "CompanyentityPlugin" through PlugRouter. getPrivacyProtocolUrl picks one result in this order:
 * the gzone "-vi.html" page; a bundled asset page under html/localProtocols when the device is
 * below API N or the protocol address is blank; otherwise an online URL with lang and environment
 * parameters, plus the agent id when there is one. getProtocolAddress settles the address, and a
 * local switch of "1" makes it "", which sends callers to the asset page. The boolean helpers
 * return fixed defaults when config is missing or reading it throws.
 */
package com.melleria.sdk.plug.utils;

import android.content.Context;
import android.os.Build;

import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.config.IConfig;
import com.melleria.config.entity.AgentConfig;
import com.melleria.config.entity.PrivacyConfig;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.PlugRouter;

/**
 * 隐私政策H5地址构建
 */
public class PolicyUtil {
    /**
     * 构建隐私政策H5地址
     *
     * @param privacyType 1隐私政策，2用户协议
     * @return
     */
    public static String getPrivacyProtocolUrl(Context context, int privacyType) {
        //获取是否是审核页
        String isAuditSwitch = getIsAuditSwitch();
        // A null switch, when there is no PrivacyConfig, counts as not audit.
        boolean isAudit = "1".equals(isAuditSwitch);

        //当前语言
        String language = LocalLanguageUtil.getInstance().getCurrentLanguage();

        //是否是Gzone
        String corporateName = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getCorporateName");
        // An exact, case-sensitive match; a null corporate name gives false.
        boolean isGzone = "gzone".equals(corporateName);
        //1：隐私政策，2：用户协议
        String typeString;
        // Any type other than 1 is treated as the agreement page, which gzone names "user" and
        // everyone else "agreement".
        if (privacyType == 1) {
            //privacy
            typeString = "privacy";
        } else {
            if (isGzone) {
                //vn_user-vi.html
                typeString = "user";
            } else {
                typeString = "agreement";
            }
        }

        // Gzone returns here, before the SDK-level check and the blank-address check.
        if (isGzone) {
            return String.format("%s/%s-vi.html", getProtocolAddress(), typeString);
        }

        // Below Android 7.0 (API 24) the bundled asset page is always used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            String localUrl = getLocalUrl(context, language, isAudit, typeString);
            MLog.d("==========使用本地配置1==========" + localUrl);
            return localUrl;
        }
        //获取协议地址，如果配置为空则使用本地配置
        String htmlUrl = getProtocolAddress();
        // A blank address includes the "" that getProtocolAddress returns when the local switch is
        // "1".
        if (PreCheck.isAnyBlankOrNull(htmlUrl)) {
            String localUrl = getLocalUrl(context, language, isAudit, typeString);
            MLog.d("==========使用本地配置2==========" + localUrl);
            return localUrl;
        }

        //:环境地址/:媒体id/:页面名?lang=en&environment=sdk
        String localeUrl;
        String agentId = getAgentId();
        if (PreCheck.isAnyBlankOrNull(agentId)) {
            // With address H, type "privacy" and language "en", this gives
            // "H/privacy?lang=en&environment=sdk".
            localeUrl = String.format("%s/%s?lang=%s&environment=sdk", htmlUrl, typeString, language);
        } else {
            // With agent id "12", the same inputs give "H/12/privacy?lang=en&environment=sdk".
            localeUrl = String.format("%s/%s/%s?lang=%s&environment=sdk", htmlUrl, agentId, typeString, language);
        }
        MLog.d("==========使用线上配置==========" + localeUrl);
        return localeUrl;
    }

    private static String getLocalUrl(Context context, String language,
                                      boolean isAudit, String typeString) {
        //如果在本地配置语言不存在，则使用英语
        boolean hasLanguageFolder = isFileExists(context, language);

        String localUrl;
        // If no folder matches the current language, English pages are used; for example, "xx"
        // with audit off gives ".../localProtocols/en/privacy.html".
        if (hasLanguageFolder) {
            //本地存在当前语言文件，加载当前语言HTML文件
            if (isAudit) {
                localUrl = String.format("file:///android_asset/html/localProtocols/audit/%s/%s.html", language, typeString);
            } else {
                localUrl = String.format("file:///android_asset/html/localProtocols/%s/%s.html", language, typeString);
            }
        } else {
            //本地不存在当前语言文件，加载英文HTML文件
            if (isAudit) {
                localUrl = String.format("file:///android_asset/html/localProtocols/audit/en/%s.html", typeString);
            } else {
                localUrl = String.format("file:///android_asset/html/localProtocols/en/%s.html", typeString);
            }
        }
        return localUrl;
    }

    private static String getProtocolAddress() {
        //配置地址
        String htmlUrl = (String) PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getProtocolUrl");
        try {
            //兼容接口返回数据为空
            PrivacyConfig privacyConfig = ConfigService.getService().getConfigInfo().getPrivacyConfig();
            if (privacyConfig == null) {
                return htmlUrl;
            }
            //1本地
            String localSwitch = privacyConfig.getShowLocalSwitch();
            //跳转本地，关闭H5协议
            if ("1".equals(localSwitch)) {
                // The local switch takes priority over any configured HTML URL.
                return "";
            }
            //配置的HTML地址
            String configUrl = privacyConfig.getHtmlUrl();
            //配置为空就用定义的地址
            if (PreCheck.isAnyBlankOrNull(configUrl)) {
                return htmlUrl;
            }
            //使用接口配置地址
            return configUrl;
        } catch (Exception e) {
            MLog.e(e);
            return htmlUrl;
        }
    }

    private static String getIsAuditSwitch() {
        // Returns null when PrivacyConfig is missing; getPrivacyProtocolUrl then treats the page
        // as not audit.
        PrivacyConfig privacyConfig = ConfigService.getService().getConfigInfo().getPrivacyConfig();

        //兼容接口返回数据为空
        if (privacyConfig == null) {
            return null;
        }
        //0不是审核页面，1是审核页面
        return privacyConfig.getIsAuditSwitch();
    }

    private static String getAgentId() {
        AgentConfig agentConfig = ConfigService.getService().getConfigInfo().getAgentConfig();
        if (agentConfig == null) {
            return null;
        }
        return agentConfig.getAgentId();
    }


    /**
     * 判断本地隐私政策文件是否存在
     *
     * @param context
     * @param language
     * @return
     */
    private static boolean isFileExists(Context context, String language) {
        try {
            String localPath = "html/localProtocols";
            // AssetManager.list returns the entry names directly under the path, one folder per
            // language code.
            String[] languages = context.getAssets().list(localPath);
            if (languages != null && languages.length > 0) {
                for (String s : languages) {
                    //判断这个文件夹是否存在当前语言
                    if (s.equals(language)) {
                        return true;
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return false;
    }


    /**
     * 显示是否有拒绝策略
     *
     * @return true,需要加一个单独拒绝按钮；false，不需要加拒绝按钮;
     */
    public static boolean isShowRefuseSwitch() {
        IConfig appConfig = ConfigService.getService().getConfigInfo();
        PrivacyConfig privacyConfig = appConfig == null ? null : appConfig.getPrivacyConfig();
        //0：关闭，1：开启
        if (appConfig == null || privacyConfig == null) {
            // Missing config shows the refuse button, and afterwards only the exact value "0"
            // hides it.
            return true;
        }
        return !"0".equals(privacyConfig.getRefuseSwitch());
    }

    /**
     * 是否需要检查隐私政策
     *
     * @return true,需要检查隐私政策，false，不需要检查隐私政策
     */
    public static boolean isNeedCheckPrivacy() {
        try {
            // A null getCheckLanguage() becomes the string "null", which is not blank and matches
            // neither "all" nor a normal language code, so the result is false. A missing
            // PrivacyConfig throws here and is caught below, also giving false.
            String checkLang = String.valueOf(ConfigService.getService().getConfigInfo().getPrivacyConfig().getCheckLanguage());
            //string.empty，不校验状态
            //"all",全部语言都开启
            if (PreCheck.isAnyBlankOrNull(checkLang)) {
                return false;
            }
            MLog.d("checkLang：" + checkLang);
            // The split does not trim, so "en, fr" gives " fr", which never equals "fr".
            String[] checkLangArray = checkLang.split(",");
            String currentLang = LocalLanguageUtil.getInstance().getCurrentLanguage();
            //当前语言是否需要检查
            if (checkLangArray == null || checkLangArray.length <= 0 || PreCheck.isAnyBlank(currentLang)) {
                return false;
            }
            // With checkLang "vi,th" and current language "th", the loop returns true at "th"; an
            // "all" entry anywhere enables the check for every language.
            for (String lang : checkLangArray) {
                //校验全部语言
                if ("all".equals(lang)) {
                    return true;
                }
                //精确当前语言是否需要校验隐私政策
                if (currentLang.equals(lang)) {
                    return true;
                }
            }

        } catch (Exception e) {
            //默认关闭
            MLog.e(e);
        }
        return false;
    }

    /**
     * 是否显示本地policy
     *
     * @return 根据配置显示不同policy
     */
    public static boolean isShowLocalPolicy() {

        try {
            PrivacyConfig privacyConfig = ConfigService.getService().getConfigInfo().getPrivacyConfig();
            //兼容接口返回数据为空
            if (privacyConfig == null) {
                return false;
            }
            String localSwitch = privacyConfig.getShowLocalSwitch();
            //1本地
            return "1".equals(localSwitch);
        } catch (Exception e) {
            //默认关闭
            MLog.e(e);
        }
        return false;
    }
}
