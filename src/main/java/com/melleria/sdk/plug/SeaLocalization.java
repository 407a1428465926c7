/*
 * Resolves the SDK's starting language and loads its language pack before the intercepted startup
 * step continues, then exposes language operations to the game layer by delegating to
 * LocalLanguageUtil. At application start an interceptor picks the code, records it in
 * SdkConfigManager and loads the local pack, and it releases the intercepted step whether loading
 * succeeds or fails. init later checks for an updated pack and then reloads the local one with
 * mLanguageCode, so it relies on the code the interceptor set. The exported methods share
 * mContext, which both the interceptor and init assign.
 */
package com.melleria.sdk.plug;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.melleria.base.utils.KVUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.config.ConfigService;
import com.melleria.sdk.global.SdkConfigManager;
import com.melleria.sdk.plug.utils.LocalLanguageUtil;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.intercept.InterceptDepatch;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

@APlug(name = "LocalizationPlugin")
public class SeaLocalization extends Plug {

    /**
     * Assigned by both the interceptor handler and init; every delegated call that needs a Context
     * reads it, so it is null until one of them has run.
     */
    private Context mContext;
    /**
     * Reset to empty at the start of each interceptor run and filled by the priority chain below;
     * once that chain ends it is never blank, because of the final fallback. Before the
     * interceptor runs it is null.
     */
    private String mLanguageCode;

    /**
     * 在应用启动的时候触发
     */
    @Override
    public void initOnApplication(Application application) {
        // The handler must call callBack.onComplete(data) to let the intercepted step go on; both
        // outcomes of loadLanguageContent below do so.
        InterceptDepatch.intercept().register(3, false, (context, data, callBack) -> {
            mContext = context;
            mLanguageCode = "";
            String recordCode = getRecordLanguageCode();
            // 1.优先获取上一次使用多语言的语言标识
            if (!PreCheck.isAnyBlankOrNull(recordCode)) {
                mLanguageCode = recordCode;
            }
            // 2.如果获取用户上一次使用多语言的语言标识为空,接着获取配置的默认语言标识
            if (PreCheck.isAnyBlankOrNull(mLanguageCode)) {
                try {
                    // A thrown exception is only logged and leaves the code empty, so the fallback
                    // below still applies.
                    mLanguageCode = ConfigService.getService().getGameInfo().getDefaultLanguage();
                } catch (Exception e) {
                    MLog.e(e);
                }
                // 3.默认语言跟随系统
                if ("system".equals(mLanguageCode)) {
                    // Example: nothing stored, configured default "system", device language "fr"
                    // gives "fr"; if this returns blank, the fallback below still runs.
                    mLanguageCode = LocalLanguageUtil.getInstance().getSystemLanguage(mContext);
                }
                // 4.如果获取配置的默认语言标识为空,最后的兜底操作
                if (PreCheck.isAnyBlankOrNull(mLanguageCode)) {
                    // 最后的默认多语言标识为英文
                    mLanguageCode = "en";
                    // 如果是G区,标识为越南文
                    if (LocalLanguageUtil.getInstance().isGzone()) {
                        mLanguageCode = "vi";
                    }
                    MLog.d("获取语言标识为空，使用兜底语言标识:" + mLanguageCode);
                }
            }
            // 保存游戏最初的语言标识
            SdkConfigManager.getInstance().setInitLanguageCode(mLanguageCode);
            // 优先加载本地默认的语言包,加载完成再执行sdk初始化请求。
            // 如果加载过程出现异常，直接执行后续初始化流程即可
            loadLanguageContent(new OptCallBack() {
                @Override
                public void onComplete(Object retCode, Object... msgArgs) {
                    // 安全放行
                    if (callBack != null) {
                        // The original data is passed on unchanged; the load result itself is not
                        // forwarded.
                        callBack.onComplete(data);
                    }
                }

                @Override
                public void onError(Throwable throwable) {
                    // 安全放行
                    if (callBack != null) {
                        callBack.onComplete(data);
                    }
                }
            }, mLanguageCode);
        });

    }

    /**
     * 在App或者Plug模块加载后触发
     */
    @Override
    public void init(Context context) {
        mContext = context;
        // The local pack is reloaded after the check whichever way it ends, so a failed update
        // still leaves a pack in use.
        updateLanguageContent(new OptCallBack() {
            @Override
            public void onComplete(Object retCode, Object... msgArgs) {
                loadLanguageContent(null, mLanguageCode);
            }

            @Override
            public void onError(Throwable throwable) {
                loadLanguageContent(null, mLanguageCode);
            }
        }, mContext, mLanguageCode);
    }

    /**
     * 这里开始,提供给游戏层调用的SDK接口位置
     */
    @APlugFunc("switchLanguage")
    public void switchLanguage(OptCallBack optCallBack, String languageCode) {
        LocalLanguageUtil.getInstance().switchLanguage(optCallBack, languageCode, mContext, false);
    }

    @APlugFunc("getLanguageCodeList")
    public void getLanguageCodeList(OptCallBack optCallBack) {
        LocalLanguageUtil.getInstance().getLanguageCodeList(optCallBack, mContext);
    }

    @APlugFunc("getSystemLanguage")
    public String getSystemLanguage() {
        return LocalLanguageUtil.getInstance().getSystemLanguage(mContext);
    }

    // 获取当前语言标签的版本号
    @APlugFunc("getCurrentVersion")
    public String getCurrentVersion(String languageCode) {
        return LocalLanguageUtil.getInstance().getCurrentVersion(languageCode);
    }

    // 获取当前语言标签详情
    @APlugFunc("getCurrentLanguage")
    public String getCurrentLanguage() {
        return LocalLanguageUtil.getInstance().getCurrentLanguage();
    }

    // 根据传入的key值，返回语言包中的文本
    @APlugFunc("getText")
    public String getLanguageText(String key) {
        // Looks the key up through LocalLanguageUtil using mContext; game callers reach it under
        // the name getText, not the method name.
        return LocalLanguageUtil.getInstance().getLanguageText(key, mContext);
    }

    @APlugFunc("getLastTimeLanguageCode")
    public String getLastTimeLanguageCode(){
        // Returns the stored code from the last session, which differs from mLanguageCode when the
        // configured default or fallback was used; it is empty when nothing is stored.
        return getRecordLanguageCode();
    }


    /**
     * The privacy getters and setters below pass their values straight through to
     * LocalLanguageUtil.
     */
    @APlugFunc
    public String getFirstPrivacyLanguageCode(){
        return LocalLanguageUtil.getInstance().getFirstPrivacyLanguageCode();
    }

    @APlugFunc
    public void setFirstPrivacyLanguageCode(String languageCode){
        LocalLanguageUtil.getInstance().setFirstPrivacyLanguageCode(languageCode);
    }

    @APlugFunc
    public String getFirstPrivacyLanguageVersion(){
        return LocalLanguageUtil.getInstance().getFirstPrivacyLanguageVersion();
    }

    @APlugFunc
    public void setFirstPrivacyLanguageVersion(String version){
        LocalLanguageUtil.getInstance().setFirstPrivacyLanguageVersion(version);
    }

    @APlugFunc
    public String getFirstPrivacyInfo(){
        return LocalLanguageUtil.getInstance().getFirstPrivacyInfo();
    }

    @APlugFunc
    public void setFirstPrivacyInfo(String value){
        LocalLanguageUtil.getInstance().setFirstPrivacyInfo(value);
    }

    /**
     * 这里开始为内部方法
     */
    // 读取本地的语言包内容
    private void loadLanguageContent(OptCallBack callback, String languageCode) {
        // The wrapper lets callers pass null; on success only retCode is forwarded and msgArgs are
        // dropped.
        LocalLanguageUtil.getInstance().loadLocalLanguageData(new OptCallBack() {
            @Override
            public void onComplete(Object retCode, Object... msgArgs) {
                if (callback != null) {
                    callback.onComplete(retCode);
                }
            }

            @Override
            public void onError(Throwable throwable) {
                if (callback != null) {
                    callback.onError(throwable);
                }
            }
        }, mContext, languageCode, true);
    }

    // 校验并更新本地语言包
    private void updateLanguageContent(OptCallBack callback, Context context, String languageCode) {
        LocalLanguageUtil.getInstance().checkAndUpdateLanguageData(callback, context, languageCode, true);
    }

    // 获取用户上次使用的语言标识
    private String getRecordLanguageCode() {
        // Reads key "type" from the custom KV store; the "" default makes a missing entry count as
        // blank in the interceptor's first check.
        return KVUtil.getKVService().getCustomizeKV("localization_language_tags_file").getString("type", "");
    }

    /**
     * This and the remaining lifecycle overrides do nothing in this plugin.
     */
    @Override
    public void onStart() {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

    }

    @Override
    public void onRestart() {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

    }

    @Override
    public void onNewIntent(Intent intent) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }
}
