/*
 * Keeps the SDK's translated text for one active language in memory and keeps its downloaded
 * language files current. switchLanguage first fetches languageConfig.json from mConfigUrl and
 * compares the online version of the requested language with the version stored in the
 * localization_language_tags_file key-value store. It then downloads and verifies a newer or
 * missing file into the app's files folder. Whatever the update outcome, it next loads the stored
 * file or bundled fallback content into mLanguagesMaps, which getLanguageText reads. State lives
 * in one shared instance: a weak context reference, the text map, a cached language list, and the
 * current code and version. Results reach OptCallBack as JSON with status, message and data, and
 * load and download milestones are reported through the plugin router.
 */
package com.melleria.sdk.plug.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import com.melleria.base.http.HttpNetHelper;
import com.melleria.base.utils.DateUtil;
import com.melleria.base.utils.FileUtil;
import com.melleria.base.utils.KVUtil;
import com.melleria.base.utils.MD5Util;
import com.melleria.base.utils.MapUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.SdkDomainConfig;
import com.melleria.sdk.plug.bean.LanguageDownloadResultBean;
import com.melleria.sdk.plug.bean.LanguageDownloadTaskBean;
import com.melleria.sdk.plug.bean.LanguageTypeBean;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.base.Singleton;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.callback.SingleCall;
import com.pellarix.framework.http.Enum.HttpThreadMode;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.FileCallback;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.PlugRouter;

import java.io.File;
import java.io.FileInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 本地多语言加载配置
 */
public class LocalLanguageUtil {

    /**
     * Status placed in LanguageDownloadResultBean when a download or its check fails;
     * handleOnlineConfigData compares against it, and it never reaches a caller's JSON, where
     * failures use "2" instead.
     */
    private static final String DOWNLOAD_FAIL = "0";
    /**
     * Status "1" marks a verified download, a successful load from the downloaded file, and an
     * update check that found nothing to do; loadLocalLanguageData also uses it to tell whether
     * the downloaded file was the source.
     */
    private static final String DOWNLOAD_SUCCESS = "1";
    /**
     * create() is the only path to the private constructor, so every field below is state shared
     * by all callers of getInstance().
     */
    private static final Singleton<LocalLanguageUtil> LocalLanguageUtilSingleton = new Singleton<LocalLanguageUtil>() {
        @Override
        public LocalLanguageUtil create() {
            return new LocalLanguageUtil();
        }
    };

    /**
     * 线上语言配置地址（地址+languageConfig.json）
     */
    private String mConfigUrl = "";
    /**
     * Held weakly so this long-lived instance does not keep an Activity alive; most entry points
     * only fill it when it is empty or cleared, while switchLanguage always replaces it, and get()
     * can return null once the referent is collected.
     */
    private WeakReference<Context> mContextReference;
    /**
     * Key-to-text table parsed from the current language JSON; getLanguageText reads it, and
     * refreshLanguageMaps replaces it as a whole rather than merging entries.
     */
    private Map<String, Object> mLanguagesMaps;
    /**
     * Cached result of getLanguageCodeList; once non-empty it is returned without another request,
     * even when it holds only the spare-language entry built after a failure.
     */
    private List<LanguageTypeBean> mLanguagesCodeList;
    /**
     * Set only after a successful parse in loadLocalLanguageData; after the final spare fallback
     * the code names the spare language, and after any bundled fallback the version is the bundled
     * content's version, not the stored one.
     */
    private String mCurrentLanguageCode = "";
    private String mCurrentLanguageVersion = "";
    /**
     * Plain values set and read only through the accessors below; no other method in this class
     * touches them.
     */
    private String mFirstPrivacyLanguageCode = "";
    private String mFirstPrivacyLanguageVersion = "";
    private String mFirstPrivacyInfo = "";

    /**
     * 兜底语言
     */
    private String mSpareLangCode = "en";

    /**
     * Display name paired with mSpareLangCode whenever a one-entry language list is built after a
     * failure; the constructor changes the two together.
     */
    private String mSpareLangName = "English";

    public static LocalLanguageUtil getInstance() {
        return LocalLanguageUtilSingleton.get();
    }

    private LocalLanguageUtil() {
        // Starts as an empty string so the plugin call below still runs when the domain config is
        // missing or throws; only a null getLanguageUrl() result reaches the else branch.
        String configUrl = "";
        try {
            SdkDomainConfig sdkDomainConfig = ConfigService.getService().getConfigInfo().getSdkDomainConfig();
            if (sdkDomainConfig != null) {
                configUrl = sdkDomainConfig.getLanguageUrl();
            }
        } catch (Exception e) {
            MLog.e("LocalLanguageUtil_():", e);
        }
        if (configUrl != null) {
            // The plugin may rewrite the configured address; String.valueOf turns a null plugin
            // result into the text "null", which then becomes the base of the languageConfig.json
            // URL.
            mConfigUrl = String.valueOf(PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getLanguageUrl", configUrl));
        } else {
            mConfigUrl = "https://xxx";
        }
        //是否是GZone
        if (isGzone()) {
            // When isGzone() reports true, the last-resort language becomes "vi" instead of "en",
            // which changes every spare-language fallback in this class.
            mSpareLangCode = "vi";
            mSpareLangName = "Tiếng Việt";
        }
    }

    /**
     * 加载本地多语言数据
     *
     * @param callBack       语言加载结束回调
     * @param context
     * @param languageCode   语言类型code
     * @param isFirstLoading 是否是第一次初始化
     */
    public void loadLocalLanguageData(OptCallBack<Object> callBack, Context context, String languageCode, boolean isFirstLoading) {
        // Loads one language's text without any network access. It tries the downloaded file for
        // the locally recorded version, then the bundled content for that language, then the
        // bundled content for mSpareLangCode. Every path, including parse failures and exceptions,
        // ends in a notifyGame call.
        MLog.d("加载本地语言: " + languageCode);
        // Only fills the weak context when it is empty, so a context passed here does not replace
        // a live one stored by an earlier call.
        if ((mContextReference == null || mContextReference.get() == null) && context != null) {
            mContextReference = new WeakReference<>(context);
        }
        // Default kept if getLocalLanguageVersion throws, so the -105 notice then reports version
        // "-1".
        String languageVersion = "-1";
        try {
            // Reads the version recorded after the last verified download, or "0" when none was
            // stored; the file path below is built from this value.
            languageVersion = getLocalLanguageVersion(languageCode);
            String resultMessage = "success";
            String resultStatus = DOWNLOAD_SUCCESS;
            //0.上报开始加载事件
            if (isFirstLoading) {
                Map<String, String> reportMap = new HashMap<>();
                reportMap.put("element_name", "load_language_start");
                reportMap.put("eventDesc", "多语言开始加载");
                reportMap.put("languageCode", languageCode);
                reportMap.put("languageVer", languageVersion);
                reportShuShu(reportMap);
            }
            //1.判断本地是否存在此静态语言文件
            String sandBoxRoot = mContextReference.get().getFilesDir().getAbsolutePath();
            // The preceding line throws when no usable context is held, ending in the -105 catch.
            // The path joins the app files folder with the relative path LocalLanguageContentUtil
            // derives from code and version, the same layout getUpdateTask downloads into.
            String languageFileName = LocalLanguageContentUtil.getInstance().getLanguageFilePath(languageCode, languageVersion);
            //静态资源文件
            File languageFile = new File(sandBoxRoot + languageFileName);
            String languageContent = "";
            if (languageFile.exists()) {
                //本地存在，则直接加载多语言
                languageContent = LocalLanguageContentUtil.getInstance().getLanguageContent(mContextReference.get(), languageCode, languageVersion);
            }
            //2.异常处理->文件校验为空或者删除
            if (PreCheck.isAnyBlankOrNull(languageContent)) {
                // Reached when the file is missing or its content is blank; deleting it makes the
                // next update check, which tests this exact path, download it again, and status
                // "2" tells the caller the text did not come from the downloaded file.
                resultMessage = "使用兜底语言文件[-101]" + languageCode;
                //删除此文件
                deleteSingleFile(languageFile.getAbsolutePath());
                //使用兜底语言文件，并更新使用兜底文件的语言
                languageContent = LocalLanguageContentUtil.getInstance().getGuaranteeLanguageContent(mContextReference.get(), languageCode);
                // Version now comes from the bundled content, so mCurrentLanguageVersion and the
                // notice report that version rather than the stored one.
                languageVersion = LocalLanguageContentUtil.getInstance().getGuaranteeLanguageVersion(mContextReference.get(), languageCode);
                resultStatus = "2";
            }
            //3.兜底语言文件也不支持该语言，则使用备用语言
            String loadedLanguageCode = languageCode;
            // Still blank means the bundled content has no entry for this language either;
            // loadedLanguageCode switches to the spare so mCurrentLanguageCode reflects the text
            // actually installed, while the notices keep the requested code.
            if (PreCheck.isAnyBlankOrNull(languageContent)) {
                resultMessage = "使用兜底语言文件[-102]" + mSpareLangCode;
                MLog.d("兜底文件不支持该语言:" + languageCode + " , 使用备用语言:" + mSpareLangCode);
                loadedLanguageCode = mSpareLangCode;
                languageContent = LocalLanguageContentUtil.getInstance().getGuaranteeLanguageContent(mContextReference.get(), loadedLanguageCode);
                languageVersion = LocalLanguageContentUtil.getInstance().getGuaranteeLanguageVersion(mContextReference.get(), loadedLanguageCode);
                resultStatus = "2";
            }

            //4.处理内容加载
            Map<String, Object> mapParams = GsonUtil.fromJson(languageContent, Map.class);
            if (mapParams == null || mapParams.isEmpty()) {
                //多语言内容解析失败
                if (mLanguagesMaps == null || mLanguagesMaps.size() <= 0) {
                    //新内容解析失败，且之前没有加载过内容
                    notifyGame(true, isFirstLoading, "2", "解析语言文件数据失败[-104]", languageCode, languageVersion, callBack);
                } else {
                    //新内容解析失败，之前加载过内容，则保持之前的内容
                    MLog.d("解析语言文件数据失败，保持原数据不变[-103]");
                    // Both branches send the same status; only the message tells the caller
                    // whether earlier text is still installed.
                    notifyGame(true, isFirstLoading, "2", "解析语言文件数据失败，保持原数据不变[-103]", languageCode, languageVersion, callBack);
                }
                return;
            }
            //多语言内容解析成功
            refreshLanguageMaps(mapParams);
            // Assigned only after the map is replaced, so these fields always describe the map
            // currently installed.
            mCurrentLanguageCode = loadedLanguageCode;
            mCurrentLanguageVersion = languageVersion;
            //记录当前使用的语言
            if (DOWNLOAD_SUCCESS.equals(resultStatus)) {
                // Written only when the downloaded file was used; the key "type" sits in the same
                // store as the per-language version entries written by handleOnlineConfigData.
                KVUtil.getKVService().getCustomizeKV("localization_language_tags_file").putString("type", languageCode);
            }
            MLog.d("解析语言文件数据成功 语言标识：" + loadedLanguageCode + " , version=" + languageVersion);
            //加载多语言成功后，需要通知cs刷新多语言
            if (PlugRouter.getRouter().isSupportPlug("CSPlugin") && mContextReference.get() != null) {
                Map<String, Object> packageMap = new HashMap<>();
                packageMap.put("lan", languageCode);
                PlugRouter.getRouter().executeSDKFuncSync("CSPlugin", "changeLanguage", GsonUtil.gson().toJson(packageMap));
            }
            // data is the requested code even when spare text was loaded; resultStatus tells the
            // caller "1" for the downloaded file or "2" for bundled fallback text.
            notifyGame(true, isFirstLoading, resultStatus, resultMessage, languageCode, languageVersion, callBack);
        } catch (Exception e) {
            MLog.e("加载多语言数据异常[-105]:", e);
            // languageVersion here is whatever had been assigned before the exception: "-1", the
            // stored version, or a fallback version.
            notifyGame(true, isFirstLoading, "2", "加载多语言数据异常[-105]:" + e.getMessage(), languageCode, languageVersion, callBack);
        }
    }

    /**
     * 配置文件使用语言标识-languageConfig.json -检测线上语言配置文件是否存在最新版本需要更新
     *
     * @param callBack
     * @param context
     * @param languageCode 例如：  en, ja ,ko等
     * @param isInit       是否为初始化的时候调用
     */
    public void checkAndUpdateLanguageData(OptCallBack<Object> callBack, Context context, String languageCode, boolean isInit) {
        // Fetches languageConfig.json and, through handleOnlineConfigData, downloads a newer or
        // missing file for languageCode; it does not load any text, and the failure and success
        // paths shown all report through downloadResultNotify, which calls onComplete only.
        MLog.d(String.format("根据语言配置文件(languageConfig.json)检查对应语言[%s]版本并处理更新", languageCode));
        if ((mContextReference == null || mContextReference.get() == null) && context != null) {
            mContextReference = new WeakReference<>(context);
        }
        //1.根据静态语言配置文件languageConfig.json的内容判断是否需要更新某种语言包
        String languageOnlineVersionUrl = String.format("%s/%s.json", mConfigUrl, "languageConfig");
        // Sent through HttpNetHelper's backup-domain support with a short timeout and the
        // BACKGROUND callback thread mode, so handleOnlineConfigData runs from the HTTP callback
        // rather than the caller's thread.
        HttpNetHelper.getInstance().supportBackupDomainsRequestForSdkConfig(HttpManager.getInstanse().httpRequest().get()
                        .url(languageOnlineVersionUrl)
                        .setTimeout(5)
                        .httpThreadMode(HttpThreadMode.BACKGROUND),
                new StringCallback() {
                    @Override
                    public void onError(Throwable e, long errCode) {
                        MLog.e(String.format("获取languageConfig.json线上信息失败,errorCode[%s]", errCode), e);
                        String errorMessage = String.format("检查并更新[-201] errorCode=%s , errorMessage=%s", errCode, e.getMessage());
                        // A network failure reports status "2" with version 0; switchLanguage
                        // still goes on to load whatever is stored locally.
                        downloadResultNotify(isInit, "2", errorMessage, languageCode, 0, callBack);
                    }

                    @Override
                    public void onResponse(String retString, long errCode, double speed, double timeCost) {
                        handleOnlineConfigData(callBack, isInit, context, languageCode, languageOnlineVersionUrl, retString);
                    }
                });
    }


    /**
     * 标准调用流程
     *
     * @param callback
     * @param languageType
     * @param context
     */
    public void switchLanguage(OptCallBack<Object> callback, String languageType, Context context, boolean isFirstInit) {
        // Main entry point. A blank code becomes mSpareLangCode, then the update check runs and
        // the local load follows whatever its result. The game's callback therefore fires from
        // loadLocalLanguageData, not from the update check.
        MLog.d("调用切换语言：" + languageType);
        if (PreCheck.isAnyBlankOrNull(languageType)) {
            //语言为空
            languageType = mSpareLangCode;
            MLog.d("游戏传入语言标签为空，使用兜底语言标签:" + languageType);
        }
        // Unlike the other entry points this always replaces the stored context, so the latest
        // caller's context is used for file paths and for the UI-thread post in
        // downloadResultNotify.
        mContextReference = new WeakReference<>(context);
        //1.判断静态语言配置是否更新
        String finalLanguageType = languageType;
        checkAndUpdateLanguageData(new OptCallBack<Object>() {
            // When the stored context is an Activity, downloadResultNotify posts onComplete to its
            // UI thread, so the local file read and parse then also run on that thread.
            @Override
            public void onComplete(Object result, Object... extra) {
                //不论更新是否成功，都要加载多语言(网络异常，使用本地)
                loadLocalLanguageData(callback, context, finalLanguageType, isFirstInit);
            }

            // The shown update path never calls onError; this branch does the same as onComplete.
            @Override
            public void onError(Throwable e) {
                //不论更新是否成功，都要加载多语言(网络异常，使用本地)
                loadLocalLanguageData(callback, context, finalLanguageType, isFirstInit);
            }
        }, context, languageType, isFirstInit);

    }


    /**
     * 返回支持的多语言列表
     *
     * @param callable
     * @param context
     */
    public void getLanguageCodeList(OptCallBack<Object> callable, Context context) {
        // Answers from mLanguagesCodeList when it is filled; otherwise it fetches
        // languageConfig.json asynchronously and lets handleDataForLangCode rebuild, cache and
        // report the list, using the bundled config on a network error.
        try {
            if (mContextReference == null || mContextReference.get() == null) {
                mContextReference = new WeakReference<>(context);
            }
            //优先返回本地缓存数据，节省网络请求以及时间
            if (mLanguagesCodeList != null && !mLanguagesCodeList.isEmpty()) {
                // The cached answer is delivered synchronously on the calling thread, while a
                // network answer arrives from the HTTP callback.
                notifyGame("1", "success", mLanguagesCodeList, callable);
                return;
            }
            String languageOnlineVersionUrl = String.format("%s/%s.json", mConfigUrl, "languageConfig");
            // No timeout or thread mode is set here, unlike checkAndUpdateLanguageData, so the
            // HttpManager defaults apply.
            HttpNetHelper.getInstance().supportBackupDomainsRequestForSdkConfig(HttpManager.getInstanse().httpRequest().get().Async()
                            .url(languageOnlineVersionUrl),
                    new StringCallback() {

                        @Override
                        public void onError(Throwable e, long errCode) {
                            //加载线上数据失败，使用兜底资源文件：LanguageConfig
                            String localDataContent = LocalLanguageContentUtil.getInstance().getGuaranteeLanguageConfigContent(mContextReference.get());
                            handleDataForLangCode(localDataContent, callable);
                        }

                        @Override
                        public void onResponse(String retString, long errCode, double speed, double timeCost) {
                            handleDataForLangCode(retString, callable);
                        }

                    });
        } catch (Exception e) {
            MLog.e("getLanguageCodeList_error:", e);
            // Builds the one-entry spare list and caches it, so later calls return it without
            // another request.
            mLanguagesCodeList = new ArrayList<>();
            mLanguagesCodeList.add(new LanguageTypeBean(mSpareLangCode, mSpareLangName));
            notifyGame("2", "获取线上失败，使用备用数据数据", mLanguagesCodeList, callable);
        }
    }


    /**
     * 获取系统语言
     *
     * @return
     */
    public String getSystemLanguage(Context context) {
        // Returns a code in the form the language configs use, derived from the context's primary
        // locale: most languages reduce to the bare language, while Chinese and Portuguese keep a
        // region.
        if ((mContextReference == null || mContextReference.get() == null) && context != null) {
            mContextReference = new WeakReference<>(context);
        }
        String systemLang = "";
        try {
            Locale systemLocal = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // From API 24 the first entry of the locale list is the user's top choice; older
                // releases only expose the single locale field.
                systemLocal = mContextReference.get().getResources().getConfiguration().getLocales().get(0);
            } else {
                systemLocal = mContextReference.get().getResources().getConfiguration().locale;
            }
            if (systemLocal != null) {
                String language = systemLocal.getLanguage();
                String country = systemLocal.getCountry();
                // The country may be empty, giving forms such as "ja-" or "zh-"; the branches
                // below handle that form.
                systemLang = language + "-" + country;
                if (!PreCheck.isAnyBlank(systemLang)) {
                    systemLang = systemLang.toLowerCase();
                    if (systemLang.startsWith("zh")) {
                        String scriptCode = "";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // 获取区域脚本代码
                            Locale locale = Locale.getDefault();
                            scriptCode = locale.getScript();
                        }
                        // Examples: zh_CN gives "zh-cn" and then "zh-CN"; a bare zh gives "zh-"
                        // and then "zh-CN"; zh_TW also gives "zh-CN" when the default script is
                        // Hans, since the script is read from Locale.getDefault() rather than from
                        // the context's locale.
                        if (systemLang.contains("-cn") || "zh-".equals(systemLang) || "Hans".equals(scriptCode)) {
                            systemLang = "zh-CN";
                        } else if (systemLang.contains("hk")) {
                            systemLang = "zh-HK";
                        } else if (systemLang.contains("mo")) {
                            systemLang = "zh-MO";
                        } else if (systemLang.contains("sg")) {
                            systemLang = "zh-SG";
                        } else {
                            // Every remaining Chinese region lands here; region tests above use
                            // contains on the lower-cased text, so "zh-hk" gives "zh-HK" and
                            // "zh-tw" gives "zh-TW".
                            systemLang = "zh-TW";
                        }
                    } else if (systemLang.startsWith("pt")) {
                        // Only Brazil keeps a region: "pt-br" gives "pt-BR", while "pt-pt" or
                        // "pt-" gives "pt".
                        if ("pt-br".equalsIgnoreCase(systemLang)) {
                            systemLang = "pt-BR";
                        } else {
                            systemLang = "pt";
                        }
                    } else {
                        // Example: "en-us" gives "en" and "ja-" gives "ja"; split drops trailing
                        // empty pieces, so split[0] holds the language part.
                        String[] split = systemLang.split("-");
                        if (split != null && split.length > 0) {
                            systemLang = split[0];
                        }
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(e);
            // Any failure, including a missing context, yields an empty string, leaving the caller
            // to pick a default.
            systemLang = "";
        }
        return systemLang;
    }

    /**
     * 语言切换ok，获取当前游戏的使用语言code
     *
     * @return
     */
    public String getCurrentLanguage() {
        // Code of the content actually installed, which after a spare fallback can differ from the
        // last requested code.
        return mCurrentLanguageCode;
    }

    /**
     * 获取某个国家的语言版本
     *
     * @return 版本信息
     */
    public String getCurrentVersion(String languageLocalCode) {
        // The argument is not read; the version of whatever language was last loaded is returned
        // for any code passed.
        return mCurrentLanguageVersion;
    }

    public String getFirstPrivacyLanguageCode() {
        return mFirstPrivacyLanguageCode;
    }

    public void setFirstPrivacyLanguageCode(String mFirstPrivacyLanguageCode) {
        this.mFirstPrivacyLanguageCode = mFirstPrivacyLanguageCode;
    }

    public String getFirstPrivacyLanguageVersion() {
        return mFirstPrivacyLanguageVersion;
    }

    public void setFirstPrivacyLanguageVersion(String mFirstPrivacyLanguageVersion) {
        this.mFirstPrivacyLanguageVersion = mFirstPrivacyLanguageVersion;
    }

    public String getFirstPrivacyInfo() {
        return mFirstPrivacyInfo;
    }

    public void setFirstPrivacyInfo(String mFirstPrivacyInfo) {
        this.mFirstPrivacyInfo = mFirstPrivacyInfo;
    }

    /**
     * 获取语言词条文本
     */
    public String getLanguageText(String key, Context context) {
        // Looks a key up in the installed map and returns an empty string for absent keys. When no
        // map is installed, it loads the spare language's bundled content, installs it and answers
        // from that.
        if (mLanguagesMaps != null && !mLanguagesMaps.isEmpty()) {
            // Only a null value counts as missing; a present value of any type is converted with
            // String.valueOf.
            if (mLanguagesMaps.get(key) == null) {
                MLog.d("无对应翻译:" + key);
                return "";
            } else {
                return String.valueOf(mLanguagesMaps.get(key));
            }
        } else {
            MLog.d("语言信息缓存为空，启动备用语言尝试");
            try {
                //防止异常未知被清空
                String spareCode = "";
                // The caller's context is used only when none is held.
                if (mContextReference == null || mContextReference.get() == null) {
                    mContextReference = new WeakReference<>(context);
                }
                // Guards against a blank mSpareLangCode; the shown code only ever sets it to "en"
                // or "vi", so "en" here is a last default.
                if (PreCheck.isAnyBlankOrNull(mSpareLangCode)) {
                    //备用语言为空时，使用英文
                    spareCode = "en";
                } else {
                    spareCode = mSpareLangCode;
                }
                String languageContent = LocalLanguageContentUtil.getInstance().getGuaranteeLanguageContent(mContextReference.get(), spareCode);
                Map<String, Object> mapParams = MapUtil.getInstance().getMapParams(languageContent);
                // Side effect: the spare text becomes the installed map for all later lookups,
                // while mCurrentLanguageCode and mCurrentLanguageVersion keep their earlier
                // values.
                refreshLanguageMaps(mapParams);
                if (mLanguagesMaps == null || mLanguagesMaps.isEmpty()) {
                    //备用语言也是空的，则不处理
                    return "";
                } else {
                    // String.valueOf turns a missing key into the text "null" before the blank
                    // check.
                    String content = String.valueOf(mLanguagesMaps.get(key));
                    if (PreCheck.isAnyBlankOrNull(content)) {
                        return "";
                    } else {
                        return content;
                    }
                }
            } catch (Exception e) {
                MLog.e("语言信息被清空了，启动备用语言尝试异常:", e);
                //位置发生异常，则也是为空
                return "";
            }
        }
    }

    /**
     * 线上文件处理
     *
     * @param callBack
     * @param isFirstLoading
     * @param context
     * @param languageCode
     * @param languageOnlineVersionUrl
     * @param retString
     */
    private void handleOnlineConfigData(OptCallBack<Object> callBack, boolean isFirstLoading, Context context, String languageCode,
                                        String languageOnlineVersionUrl, String retString) {
        // Decides and runs the update for one language from the fetched config: parse both
        // versions, ask getUpdateTask for a task, download and verify it, then record the new
        // version and remove older version folders.
        int localVersionCode = 0;
        // Declared without a value; the catch that assigns 0 is what makes it definitely assigned
        // for use after the try.
        int onlineVersionCode;
        try {
            //1.获取本地当前语言版本
            String localVersion = getLocalLanguageVersion(languageCode);
            // A stored value that is not a number throws here before the online version is read,
            // so both codes stay 0 in that case.
            localVersionCode = Integer.parseInt(localVersion);
            //2.获取线上语言版本
            String onlineVersion = LocalLanguageContentUtil.getInstance().getLanguageVersion(languageCode, retString);
            // Example: stored "3" and online "5" give 3 and 5, which getUpdateTask turns into a
            // download; a blank online version counts as 0.
            onlineVersionCode = !PreCheck.isAnyBlankOrNull(onlineVersion) ? Integer.parseInt(onlineVersion) : 0;
        } catch (Exception e) {
            //版本号解析失败，线上版本按0处理
            onlineVersionCode = 0;
            MLog.e(e);
        }
        try {
            //3.判断是否执行更新任务（1.线上配置版本号大于本地配置版本号  2.版本号相同但本地语言文件不存在）
            LanguageDownloadTaskBean downloadTaskBean = getUpdateTask(mContextReference.get(), languageCode, onlineVersionCode, localVersionCode, retString);
            // No task means the online version is lower, or equal with the file already present;
            // both are reported as success with the online version, and the stored version is left
            // as it was.
            if (downloadTaskBean == null || PreCheck.isAnyBlankOrNull(downloadTaskBean.getFileName())) {
                //不需要更新
                String message = String.format("不需要更新[%s]本地多语言文件 localVersion[%s] , onlineVersion[%s]", languageCode, localVersionCode, onlineVersionCode);
                MLog.d(message);
                downloadResultNotify(isFirstLoading, DOWNLOAD_SUCCESS, message, languageCode, onlineVersionCode, callBack);
            } else {
                //需要更新
                MLog.d(String.format("更新[%s]本地多语言文件 localVersion[%s] , onlineVersion[%s]", languageCode, localVersionCode, onlineVersionCode));
                if (isFirstLoading) {
                    Map<String, String> reportMap = new HashMap<>();
                    reportMap.put("element_name", "download_language_start");
                    reportMap.put("eventDesc", "多语言开始下载");
                    reportMap.put("languageCode", languageCode);
                    reportMap.put("languageVer", String.valueOf(onlineVersionCode));
                    reportMap.put("extendMsg", "localVersionCode=" + localVersionCode + ", onlineVersionCode=" + onlineVersionCode);
                    reportShuShu(reportMap);
                }
                // Copy needed because onlineVersionCode is assigned in two places and so is not
                // effectively final, which the callback requires.
                int finalOnlineVersionCode = onlineVersionCode;
                downloadFile(downloadTaskBean, new SingleCall<LanguageDownloadResultBean>() {
                    // A null result is concatenated into the -401 message as "null"; otherwise the
                    // bean's toString text is used.
                    @Override
                    public void call(LanguageDownloadResultBean languageDownloadResultBean) {
                        //4.下载失败则通知失败，本次也不更新本地版本记录
                        if (languageDownloadResultBean == null || PreCheck.isAnyBlankOrNull(languageDownloadResultBean.getFileName())) {
                            //文件下载错误
                            downloadResultNotify(isFirstLoading, "2", "下载失败[-401] " + languageDownloadResultBean, languageCode, finalOnlineVersionCode, callBack);
                        } else {
                            // The bean is known to be non-null here; only "0" counts as failure,
                            // and any other code is treated as success.
                            if (DOWNLOAD_FAIL.equals(languageDownloadResultBean.getCode())) {
                                String errorMessage = String.format("下载失败[-402] [%s] : %s", languageDownloadResultBean.getFileName(), languageDownloadResultBean.getErrorMessage());
                                MLog.d(errorMessage);
                                downloadResultNotify(isFirstLoading, "2", errorMessage, languageCode, finalOnlineVersionCode, callBack);
                            } else {
                                //下载成功，记录新版本号并删除旧版本文件
                                MLog.d(String.format("language file [%s] updated~ %s", languageDownloadResultBean.getFileName(), languageDownloadResultBean.getCode()));
                                // Recorded only after verification, so a failed download keeps the
                                // old version and the next check retries; loadLocalLanguageData
                                // builds its file path from this value.
                                KVUtil.getKVService().getCustomizeKV("localization_language_tags_file").putString(languageCode, String.valueOf(finalOnlineVersionCode));
                                // Example: new version 4 deletes the folders for versions 0, 1, 2
                                // and 3, and the loop stops before the new version's folder. It
                                // runs once per lower version whether or not those folders exist.
                                for (int oldVersion = 0; oldVersion < finalOnlineVersionCode; oldVersion++) {
                                    MLog.d("删除旧文件 oldVersion=" + oldVersion + " , newVersion=" + finalOnlineVersionCode);
                                    //使用单独的语言标识：例如：en
                                    String oldVersionDirPath = LocalLanguageContentUtil.getInstance().getLanguageDirPath(languageCode, oldVersion + "");
                                    // Uses the context argument from checkAndUpdateLanguageData
                                    // rather than the weak reference used elsewhere.
                                    String oldVersionDir = context.getFilesDir().getAbsolutePath() + oldVersionDirPath;
                                    deleteDirectory(oldVersionDir);
                                }
                                // The message carries the task as JSON: target path, download url
                                // and md5.
                                downloadResultNotify(isFirstLoading, DOWNLOAD_SUCCESS, "下载完毕：" + GsonUtil.toJson(downloadTaskBean), languageCode, finalOnlineVersionCode, callBack);
                            }
                        }
                    }
                });
            }
        } catch (Exception e) {
            MLog.e("更新线上文件异常", e);
            // onlineVersionCode is definitely assigned here, since the first try either parsed it
            // or set it to 0 in its catch.
            downloadResultNotify(isFirstLoading, "2", "更新异常为空[-403]" + e.getMessage(), languageCode, onlineVersionCode, callBack);
        }
    }

    /**
     * 判断是否有更新任务(存在则返回下载任务信息)
     * 1.线上配置版本号大于本地配置版本号
     * 2.线上配置版本号等于本地配置版本号，但是本地语言文件不存在
     *
     * @return
     */
    private LanguageDownloadTaskBean getUpdateTask(Context context, String language, int onlineVersion, int localVersion, String onlineConfig) {
        // Builds a task only in two cases. Example: online 5 against local 3 always downloads;
        // online 5 against local 5 downloads only when the versioned file is missing; online 2
        // against local 5 returns null.
        if (onlineVersion > localVersion) {
            //线上配置版本号大于本地配置版本号
            //1.线上的下载地址
            String languageFileName = LocalLanguageContentUtil.getInstance().getLanguageFilePath(language, onlineVersion + "");
            // Target path uses the same files-folder layout that loadLocalLanguageData reads, so a
            // finished download is picked up by the next load.
            String targetLanguageFileName = context.getFilesDir().getAbsolutePath() + languageFileName;
            File languageFile = new File(targetLanguageFileName);
            Map<String, Object> languageConfigs = MapUtil.getInstance().getMapParams(onlineConfig);
            // The config is keyed by language code, and its entry supplies url and md5;
            // String.valueOf turns a missing field into the text "null".
            Map<String, Object> languageConfig = MapUtil.getInstance().getMapParams(languageConfigs.get(language));
            String downLoadUrl = String.valueOf(languageConfig.get("url"));
            String md5Code = String.valueOf(languageConfig.get("md5"));

            LanguageDownloadTaskBean bean = new LanguageDownloadTaskBean();
            bean.setFileName(languageFile.getAbsolutePath());
            bean.setDownloadUrl(downLoadUrl);
            bean.setMd5(md5Code);
            return bean;
        } else if (onlineVersion == localVersion) {
            //线上配置版本号等于本地配置版本号，但是本地语言文件不存在
            String languageFileName = LocalLanguageContentUtil.getInstance().getLanguageFilePath(language, onlineVersion + "");
            String targetLanguageFileName = context.getFilesDir().getAbsolutePath() + languageFileName;
            File languageFile = new File(targetLanguageFileName);
            if (!languageFile.exists()) {
                MLog.d("本地不存在对应语言包，需要下载对应语言文件 " + languageFile);
                //线上的下载地址
                Map<String, Object> languageConfigs = MapUtil.getInstance().getMapParams(onlineConfig);
                Map<String, Object> languageConfig = MapUtil.getInstance().getMapParams(languageConfigs.get(language));
                String downLoadUrl = String.valueOf(languageConfig.get("url"));
                String md5Code = String.valueOf(languageConfig.get("md5"));
                LanguageDownloadTaskBean bean = new LanguageDownloadTaskBean();
                bean.setFileName(languageFile.getAbsolutePath());
                bean.setDownloadUrl(downLoadUrl);
                bean.setMd5(md5Code);
                return bean;
            }
        }
        return null;
    }

    /**
     * 获取线上资源解析
     *
     * @param retString
     * @param back
     */
    private void handleDataForLangCode(String retString, OptCallBack back) {
        // Always starts a new list, so every answer replaces the cache. On blank, unparsable or
        // failing input the list holds only the spare language and the status is "2".
        mLanguagesCodeList = new ArrayList<>();
        if (PreCheck.isAnyBlank(retString)) {
            //兜底数据为空，则手动添加备用数据
            MLog.d("线上语言配置文件数据为空，提供备用语言选择[-501]" + mSpareLangCode);
            mLanguagesCodeList.add(new LanguageTypeBean(mSpareLangCode, mSpareLangName));
            notifyGame("2", "线上语言配置文件数据为空，提供备用语言选择[-501]", mLanguagesCodeList, back);
        } else {
            try {
                Map<String, Object> mapParams = MapUtil.getInstance().getMapParams(retString);
                if (mapParams == null || mapParams.isEmpty()) {
                    //解析失败也需要添加默认数据
                    mLanguagesCodeList.add(new LanguageTypeBean(mSpareLangCode, mSpareLangName));
                    notifyGame("2", "线上语言配置文件数据解析失败，提供备用语言选择[-502]", mLanguagesCodeList, back);
                } else {
                    // Each top-level key is a language code, and its object's name field is the
                    // display name; an entry "de" with name "Deutsch" becomes
                    // LanguageTypeBean("de", "Deutsch"), in keySet iteration order.
                    for (Object o : mapParams.keySet()) {
                        String key = o.toString();
                        String languageName = String.valueOf(MapUtil.getInstance().getMapParams(mapParams.get(key)).get("name"));
                        mLanguagesCodeList.add(new LanguageTypeBean(key, languageName));
                    }
                    notifyGame("1", "success", mLanguagesCodeList, back);
                }
            } catch (Exception e) {
                MLog.e(e);
                mLanguagesCodeList.add(new LanguageTypeBean(mSpareLangCode, mSpareLangName));
                notifyGame("2", "线上语言配置文件数据解析异常，提供备用语言选择[-504]" + e.getMessage(), mLanguagesCodeList, back);
            }
        }
    }

    /**
     * 是否是GZone
     *
     * @return
     */
    public boolean isGzone() {
        // Compares the CompanyentityPlugin's getCorporateName result with "gzone", ignoring case;
        // any exception or other value gives false.
        boolean result = false;
        try {
            String corporateName = String.valueOf(PlugRouter.getRouter().executeSDKFuncSync("CompanyentityPlugin", "getCorporateName"));
            if ("gzone".equalsIgnoreCase(corporateName)) {
                result = true;
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return result;
    }

    /**
     * 下载文件
     *
     * @param languageDownloadTaskBean
     * @param downloadCallback
     */
    private void downloadFile(LanguageDownloadTaskBean languageDownloadTaskBean, SingleCall<LanguageDownloadResultBean> downloadCallback) {
        // Downloads a task's URL to its target path and reports a LanguageDownloadResultBean
        // through downloadCallback on each path shown. Failed or unverified files are deleted so a
        // later existence check does not treat them as a valid version.
        try {
            if (languageDownloadTaskBean == null || PreCheck.isAnyBlankOrNull(languageDownloadTaskBean.getFileName())) {
                if (downloadCallback != null) {
                    downloadCallback.call(new LanguageDownloadResultBean(DOWNLOAD_FAIL, "", "未获取到文件名"));
                }
            } else {
                File languageFile = new File(languageDownloadTaskBean.getFileName());
                //父目录不存在则创建
                if (!languageFile.getParentFile().exists()) {
                    // The folder must exist before saving, since the HTTP layer is given the
                    // folder and the bare file name separately.
                    languageFile.getParentFile().mkdirs();
                }
                HttpManager.getInstanse().httpRequest().url(languageDownloadTaskBean.getDownloadUrl())
                        .addHeader("Content-Type", "application/octet-stream")
                        .downloadFile()
                        .setConnectTimeout(30)
                        .saveFilePath(String.valueOf(languageFile.getParentFile()))
                        .setSaveFileName(languageFile.getName())
                        .Async()
                        .execute(new FileCallback() {
                            @Override
                            public void onProgress(int progress, long total, boolean done) {

                            }

                            @Override
                            public void onError(Throwable e, long errCode) {
                                //下载失败，删除文件
                                String message = "下载文件异常，删除文件[-301] errorCode=" + errCode;
                                MLog.d(message);
                                // Removes a partial file so getUpdateTask's existence check does
                                // not treat it as already downloaded.
                                deleteSingleFile(languageFile.getAbsolutePath());
                                if (downloadCallback != null) {
                                    downloadCallback.call(new LanguageDownloadResultBean(DOWNLOAD_FAIL, languageFile.getName(), message));
                                }
                            }

                            @Override
                            public void onResponse(File downloadedFile, long errCode, double speed, double timeCost) {
                                if (downloadedFile == null) {
                                    //文件下载错误
                                    if (downloadCallback != null) {
                                        // An empty file name makes handleOnlineConfigData report
                                        // this as -401 rather than -402.
                                        downloadCallback.call(new LanguageDownloadResultBean(DOWNLOAD_FAIL, "", "下载任务返回文件对象为空[-302]"));
                                    }
                                    return;
                                }
                                //表示该文件下载完毕
                                MLog.d(downloadedFile.getName() + "：下载完成,开始校验数据");
                                //成功后，开始做好对比验证
                                try {
                                    boolean checkPass = true;
                                    String fileContent;
                                    LanguageDownloadResultBean downloadResult;
                                    //检测文件是否是多语言数据
                                    fileContent = FileUtil.readTxt(new FileInputStream(downloadedFile.getAbsolutePath()));
                                    // Verification runs on the string read from the saved file: an
                                    // MD5 match, or a key check when no MD5 is available.
                                    checkPass = checkLanguageData(fileContent, languageDownloadTaskBean.getMd5());
                                    if (!checkPass) {
                                        String message = downloadedFile.getName() + "：下载失败[-303] " + errCode;
                                        MLog.d(message);
                                        // A file that fails the check is deleted, which forces
                                        // another download on the next update check.
                                        deleteSingleFile(downloadedFile.getAbsolutePath());
                                        downloadResult = new LanguageDownloadResultBean(DOWNLOAD_FAIL, downloadedFile.getName(), message);
                                    } else {
                                        String message = downloadedFile.getName() + "：下载成功";
                                        MLog.d(message);
                                        downloadResult = new LanguageDownloadResultBean(DOWNLOAD_SUCCESS, downloadedFile.getName(), message);
                                    }
                                    if (downloadCallback != null) {
                                        downloadCallback.call(downloadResult);
                                    }
                                } catch (Exception e) {
                                    String message = downloadedFile.getName() + "：下载失败[-304] " + e.getMessage();
                                    MLog.d(message);
                                    //读取校验异常，删除文件
                                    deleteSingleFile(downloadedFile.getAbsolutePath());
                                    if (downloadCallback != null) {
                                        downloadCallback.call(new LanguageDownloadResultBean(DOWNLOAD_FAIL, downloadedFile.getName(), message));
                                    }
                                }
                            }
                        });
            }
        } catch (Exception e) {
            // Failures before or while starting the request land here; a task with a null file
            // name produces a null result, which handleOnlineConfigData reports as -401.
            LanguageDownloadResultBean downloadResult = null;
            if (languageDownloadTaskBean != null && languageDownloadTaskBean.getFileName() != null) {
                File languageFile = new File(languageDownloadTaskBean.getFileName());
                String message = languageFile.getName() + "：下载失败[-305] " + e.getMessage();
                MLog.d(message);
                deleteSingleFile(languageFile.getAbsolutePath());
                downloadResult = new LanguageDownloadResultBean(DOWNLOAD_FAIL, languageFile.getName(), message);
            }
            if (downloadCallback != null) {
                downloadCallback.call(downloadResult);
            }
        }
    }

    /**
     * 检测线上下载内容是否合格
     *
     * @param content
     * @param md5Code
     * @return
     */
    private boolean checkLanguageData(String content, String md5Code) {
        // Accepts content whose MD5 equals the configured one. Only when either MD5 is blank does
        // it fall back to parsing the JSON and requiring three known keys to be non-blank.
        try {
            MLog.d("检查语言文件内容：" + content);
            if (PreCheck.isAnyBlankOrNull(content)) {
                MLog.d("多语言 | data为空");
                return false;
            } else {
                String dataMd5 = MD5Util.getMd5(content);
                MLog.d(String.format("多语言 | dataMd5:【%s】,配置的md5值:【%s】", dataMd5, md5Code));
                if (!PreCheck.isAnyBlankOrNull(md5Code) && !PreCheck.isAnyBlankOrNull(dataMd5)) {
                    // Plain equals, so the configured value must use the same letter case as
                    // MD5Util's output; a mismatch rejects the file without trying the key check.
                    if (md5Code.equals(dataMd5)) {
                        return true;
                    } else {
                        return false;
                    }
                } else {
                    // For the three required keys, String.valueOf gives "null" for an absent entry
                    // before the blank test.
                    Map mapParams = GsonUtil.fromJson(content, Map.class);
                    if (mapParams == null || mapParams.isEmpty()) {
                        MLog.d("多语言 | 解析字段内容不通过");
                        return false;
                    } else if (!PreCheck.isAnyBlankOrNull(String.valueOf(mapParams.get("lt_login_common_account_center_unlogin")))
                            && !PreCheck.isAnyBlankOrNull(String.valueOf(mapParams.get("lt_customer_common_contact")))
                            && !PreCheck.isAnyBlankOrNull(String.valueOf(mapParams.get("lt_privacy_common_read_protocol")))) {
                        //检测字段内容是否存在指定字段
                        return true;
                    } else {
                        MLog.d("多语言 | 判断字段内容不通过");
                        return false;
                    }
                }
            }
        } catch (Exception e) {
            MLog.e(e);
            return false;
        }
    }

    /**
     * 删除文件夹
     *
     * @param sPath
     * @return
     */
    private boolean deleteDirectory(String sPath) {
        // Deletes a folder tree depth-first and returns true only if every entry and the folder
        // itself were removed. It stops at the first failure, leaving the rest, and returns false
        // for a path that is missing or not a folder.
        File dirFile = new File(sPath);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }
        boolean flag = true;
        //删除文件夹下的所有文件(包括子目录)
        File[] files = dirFile.listFiles();
        for (int i = 0; i < files.length; i++) {
            //删除子文件
            if (files[i].isFile()) {
                flag = deleteSingleFile(files[i].getAbsolutePath());
                if (!flag) break;
            }//删除子目录
            else if (files[i].isDirectory()) {
                flag = deleteDirectory(files[i].getAbsolutePath());
                if (!flag) break;
            }
        }
        if (!flag) return false;
        //删除当前目录
        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 删除文件
     *
     * @param filePath
     * @return
     */
    private boolean deleteSingleFile(String filePath) {
        // Returns false both when deletion fails and when no regular file exists at the path; only
        // deleteDirectory uses the result.
        File file = new File(filePath);
        // 如果文件路径所对应的文件存在，并且是一个文件，则直接删除
        if (file.exists() && file.isFile()) {
            if (file.delete()) {
                MLog.d("删除文件：" + filePath);
                return true;
            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * 下载任务结果回调通知
     *
     * @param reportEnd       是否上报下载结束事件
     * @param status
     * @param message
     * @param data
     * @param languageVersion
     * @param back
     */
    private void downloadResultNotify(boolean reportEnd, String status, String message, Object data, int languageVersion, OptCallBack back) {
        // The data field carries the language code. When the held context is an Activity, the
        // callback is posted to its UI thread. If the context is not an Activity, or is gone, the
        // exception is caught and the same JSON is delivered on the calling thread instead.
        // The download_language_end report is sent either way when reportEnd is true.
        Map<String, Object> map = new HashMap<>();
        // Every call in this class passes DOWNLOAD_SUCCESS or "2" as the status.
        map.put("status", status);
        map.put("message", message);
        map.put("data", data);
        try {
            ((Activity) mContextReference.get()).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (back != null) {
                        back.onComplete(GsonUtil.gson().toJson(map));
                    }
                }
            });
        } catch (Throwable e) {
            if (back != null) {
                back.onComplete(GsonUtil.gson().toJson(map));
            }
        }
        // Sent after the callback is handed off, so on the UI-thread path the report may go out
        // before onComplete runs.
        if (reportEnd) {
            Map<String, String> reportMap = new HashMap<String, String>();
            reportMap.put("element_name", "download_language_end");
            reportMap.put("eventDesc", "多语言下载完成");
            reportMap.put("languageCode", String.valueOf(data));
            reportMap.put("languageVer", String.valueOf(languageVersion));
            reportMap.put("extendMsg", message);
            reportShuShu(reportMap);
        }
    }

    /**
     * 结果通知
     *
     * @param status
     * @param message
     * @param data
     * @param back
     */
    private void notifyGame(String status, String message, Object data, OptCallBack back) {
        // reportEnd is false, so no load_language_end event is sent and the "-2" version never reaches a
        // report.
        notifyGame(false, false, status, message, data, "-2", back);
    }

    /**
     * 结果通知
     *
     * @param reportEnd       与isFirstLoading同时为true时上报加载结束事件
     * @param isFirstLoading
     * @param status
     * @param message
     * @param data
     * @param languageVersion
     * @param back
     */
    private void notifyGame(boolean reportEnd, boolean isFirstLoading, String status, String message, Object data, String languageVersion, OptCallBack back) {
        try {
            // Delivers on the calling thread, unlike downloadResultNotify; data is the language
            // code for load results and the LanguageTypeBean list for list results.
            Map<String, Object> map = new HashMap<>();
            map.put("status", status);
            map.put("message", message);
            map.put("data", data);
            if (back != null) {
                back.onComplete(GsonUtil.gson().toJson(map));
            }
        } catch (Throwable e) {
            if (back != null) {
                // Used if serialisation or the first onComplete throws; the same three keys are
                // joined by hand around the values' string forms.
                back.onComplete("{\"" + "status" + "\":" + status + ",\"" + "message" + "\":" + message + ",\"" + "data" + "\":" + data + "}");
            }
        }
        // loadLocalLanguageData always passes reportEnd as true, so isFirstLoading alone decides whether
        // the event is sent.
        if (reportEnd && isFirstLoading) {
            Map<String, String> reportMap = new HashMap<String, String>();
            reportMap.put("element_name", "load_language_end");
            reportMap.put("eventDesc", "多语言加载完成");
            reportMap.put("languageCode", String.valueOf(data));
            reportMap.put("languageVer", languageVersion);
            reportMap.put("extendMsg", message);
            reportShuShu(reportMap);
        }
    }

    /**
     * 获取本地多语言版本
     *
     * @param language
     * @return
     */
    private String getLocalLanguageVersion(String language) {
        // Every language reads "0" until a verified download records its version, so a fresh
        // install looks for version 0 files.
        return KVUtil.getKVService().getCustomizeKV("localization_language_tags_file").getString(language, "0");
    }

    /**
     * 更新语言MAP内容
     *
     * @param languageContent
     */
    private void refreshLanguageMaps(Map<String, Object> languageContent) {
        // Stores the given map itself, so a null argument clears the table and getLanguageText
        // then falls back to spare content.
        mLanguagesMaps = languageContent;
    }

    /**
     * 上报埋点
     *
     * @param dataMap
     */
    private void reportShuShu(Map<String, String> dataMap) {
        try {
            // Adds a timestamp entry to the caller's map before sending, then hands the JSON to
            // the report plugin asynchronously; failures are only logged.
            dataMap.put("timestamp", DateUtil.getShuShuTimeFormat(new Date()));
            PlugRouter.getRouter().executeSDKFuncAsync(null, "ShushuReportPlugin", "sdkReport",
                    "init_ltsdk", GsonUtil.toJson(dataMap));
        } catch (Exception e) {
            MLog.e(e);
        }
    }
}
