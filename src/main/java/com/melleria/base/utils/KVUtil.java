package com.melleria.base.utils;

import com.pellarix.framework.kv.MKV;

/**
 * Key-value service: one store per name, plus the default store.
 */
public class KVUtil {
    private static final KVUtil INSTANCE = new KVUtil();

    private KVUtil() {
    }

    public static KVUtil getKVService() {
        return INSTANCE;
    }

    public MKV getCustomizeKV(String fileName) {
        return MKV.mmkvWithID(fileName);
    }

    public MKV getDefaultKV() {
        return MKV.defaultMKV();
    }
}
