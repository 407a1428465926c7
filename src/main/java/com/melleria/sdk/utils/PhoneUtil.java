package com.melleria.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.view.View;

import com.melleria.base.utils.KVUtil;
import com.melleria.base.utils.PreCheck;
import com.melleria.sdk.constant.OverseaBaseConstant.MainlandIntercept;
import com.melleria.sdk.global.SdkConfigManager;
import com.pellarix.framework.http.HttpManager;
import com.pellarix.framework.http.callback.StringCallback;
import com.pellarix.framework.kv.MKV;
import com.pellarix.framework.log.MLog;

import java.util.Locale;
import java.util.UUID;

public class PhoneUtil {
    private static final String DEVICE_FILE = "melleria_device_info";
    private static final String KEY_UNIQUE_SERIAL = "unique_serial";

    /**
     * MainlandIntercept area code sent with each login.
     */
    private static volatile String sUserArea = MainlandIntercept.AREA_UNKNOWN;
    /**
     * The game's mainland-check switch; null until the game sets it.
     */
    private static volatile Boolean sCheckSim;

    /**
     * Works out the user's area. With the check on, the check URL is requested: an answer means
     * overseas, a failure means the mainland (the URL is blocked there). With the check off the
     * user counts as overseas.
     */
    public static void initArea() {
        boolean check = sCheckSim != null ? sCheckSim : SdkConfigManager.getInstance().isSdkOpenMainlandIntercept();
        if (!check) {
            sUserArea = MainlandIntercept.AREA_OVERSEAS;
            return;
        }
        sUserArea = MainlandIntercept.AREA_UNKNOWN;
        try {
            HttpManager.getInstanse().httpRequest().get().url(SdkConfigManager.getInstance().getMainlandCheckUrl())
                    .setTimeout(5).Async().execute(new StringCallback() {
                        @Override
                        public void onError(Throwable throwable, long code) {
                            sUserArea = MainlandIntercept.AREA_MAINLAND;
                        }

                        @Override
                        public void onResponse(String result, long code, double speed, double timeCost) {
                            sUserArea = MainlandIntercept.AREA_OVERSEAS;
                        }
                    });
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * Set by the game (when the config lets it control the check); the area is checked again.
     */
    public static void setCheckSim(boolean checkSim) {
        sCheckSim = checkSim;
        initArea();
    }

    public static String getUserArea() {
        return sUserArea;
    }

    public static int dp2px(Context context, int dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static String getSerialno() {
        return getUniqueSerial(null);
    }

    /**
     * An id of this install, made once and kept; the same whatever the activity.
     */
    public static synchronized String getUniqueSerial(Activity activity) {
        MKV kv = KVUtil.getKVService().getCustomizeKV(DEVICE_FILE);
        String serial = kv.getString(KEY_UNIQUE_SERIAL);
        if (PreCheck.isAnyBlankOrNull(serial)) {
            serial = UUID.randomUUID().toString().replace("-", "");
            kv.putString(KEY_UNIQUE_SERIAL, serial);
        }
        return serial;
    }

    /**
     * Hides the status and navigation bars; does nothing without a live activity.
     */
    public static void setFullScreen(Activity activity) {
        if (activity == null || activity.isFinishing() || activity.getWindow() == null) {
            return;
        }
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    public static void setLanguage(Activity activity, Locale locale) {
        Resources resources = activity.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }
}
