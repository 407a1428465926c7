/*
 * Plug-in getters that read fixed values from the host application's manifest meta-data through
 * one helper, meta. Only getLanguageUrl first prefers a URL passed in by the caller.
 */
package com.melleria.sdk.plug;

import android.content.Context;
import android.content.pm.PackageManager;

import com.melleria.base.BaseManager;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

/**
 * 公司主体信息：各服务的默认地址、主体名称和客服邮箱，取自 application 的 meta-data
 */
@APlug(name = "CompanyentityPlugin")
public class CompanyentityPlugin extends Plug {

    /**
     * Each call asks the PackageManager again for the host's ApplicationInfo with meta-data. A key
     * that is absent, or whose value is not a string, gives null. An unknown package name is
     * logged and also gives null.
     */
    private String meta(String key) {
        try {
            Context context = BaseManager.getInstance().getHostContext();
            return context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            MLog.e(e);
            return null;
        }
    }

    @APlugFunc
    public String getConfigUrl() {
        return meta("MELLERIA_CONFIG_URL");
    }

    @APlugFunc
    public String getLoginDefaultUrl() {
        return meta("MELLERIA_LOGIN_URL");
    }

    @APlugFunc
    public String getPayDefaultUrl() {
        return meta("MELLERIA_PAY_URL");
    }

    @APlugFunc
    public String getProtocolUrl() {
        return meta("MELLERIA_PROTOCOL_URL");
    }

    /**
     * 配置了多语言地址时优先使用配置的地址
     */
    @APlugFunc
    public String getLanguageUrl(String configUrl) {
        // Blank text and the literal "null" count as unset, so " " or "null" fall back to the
        // manifest value. Any other text is returned unchanged.
        if (configUrl != null && !configUrl.trim().isEmpty() && !"null".equals(configUrl)) {
            return configUrl;
        }
        return meta("MELLERIA_LANGUAGE_URL");
    }

    @APlugFunc
    public String getCorporateName() {
        return meta("MELLERIA_CORPORATE_NAME");
    }

    @APlugFunc
    public String getDefaultHelperEmail() {
        return meta("MELLERIA_HELPER_EMAIL");
    }
}
