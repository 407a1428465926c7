/*
 * Returns device or SDK facts to the game as a JSON object, chosen by a key string. A
 * LinkedHashMap keeps the fields in the order they are put. Any exception is logged, and the
 * answer holds whatever fields were added before it.
 */
package com.melleria.sdk.plug;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.DisplayMetrics;

import com.melleria.base.BaseManager;
import com.melleria.config.ConfigService;
import com.melleria.config.entity.GameConfig;
import com.melleria.sdk.global.SdkConfigManager;
import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.Plug;
import com.pellarix.framework.plug.annotation.APlug;
import com.pellarix.framework.plug.annotation.APlugFunc;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 设备信息：key "1" 设备字段，"5" SDK 字段，其他 key 为空对象
 */
@APlug(name = "DeviceAccessPlugin")
public class DeviceAccessPlugin extends Plug {

    @APlugFunc
    public String getDeviceInfo(String key) {
        Map<String, Object> info = new LinkedHashMap<>();
        try {
            Context context = BaseManager.getInstance().getHostContext();
            if ("1".equals(key)) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                // Metrics and package info are fetched before any field is put, so a failure here
                // answers "{}".
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                info.put("brand", Build.BRAND);
                info.put("model", Build.MODEL);
                info.put("osVersion", Build.VERSION.RELEASE);
                info.put("sdkInt", Build.VERSION.SDK_INT);
                info.put("language", Locale.getDefault().getLanguage());
                info.put("country", Locale.getDefault().getCountry());
                // Width by height in pixels as the display reports them now, for example
                // "1080x2400". The two values swap when the orientation changes.
                info.put("screen", metrics.widthPixels + "x" + metrics.heightPixels);
                info.put("packageName", context.getPackageName());
                info.put("appVersion", packageInfo.versionName);
            } else if ("5".equals(key)) {
                // A failure while reading the game config keeps only the fields put before it. A
                // null config answers "{}".
                GameConfig gameConfig = ConfigService.getService().getGameInfo();
                info.put("sdkVersion", gameConfig.getSdkVer());
                info.put("game", gameConfig.getGame());
                info.put("channel", gameConfig.getChannel());
                info.put("media", gameConfig.getMedia());
                info.put("initTime", SdkConfigManager.getInstance().getInitTime());
            }
        } catch (Exception e) {
            MLog.e("getDeviceInfo failed", e);
        }
        // An unknown key also reaches this point with an empty map and answers "{}".
        return GsonUtil.toJson(info);
    }
}
