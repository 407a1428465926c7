package com.pellarix.framework.kv;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Key-value store, one per name, kept in the host's SharedPreferences.
 */
public class MKV {
    private static final String DEFAULT_ID = "mkv_default";
    private static final Map<String, MKV> sStores = new ConcurrentHashMap<>();
    private static Context sContext;

    private final SharedPreferences mPreferences;

    private MKV(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public static void initialize(Context context) {
        // 宿主换了（如重新启动）时旧的存储对象作废
        if (sContext != context.getApplicationContext()) {
            sContext = context.getApplicationContext();
            sStores.clear();
        }
    }

    public static MKV defaultMKV() {
        return mmkvWithID(DEFAULT_ID);
    }

    public static MKV mmkvWithID(String name) {
        return sStores.computeIfAbsent(name,
                key -> new MKV(sContext.getSharedPreferences(key, Context.MODE_PRIVATE)));
    }

    public String getString(String key) {
        return mPreferences.getString(key, null);
    }

    public String getString(String key, String defValue) {
        return mPreferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        mPreferences.edit().putString(key, value).apply();
    }

    public boolean getBoolean(String key) {
        return mPreferences.getBoolean(key, false);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
