package com.melleria.base.utils;

import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.log.MLog;

import java.util.HashMap;
import java.util.Map;

public class MapUtil {
    private static final MapUtil INSTANCE = new MapUtil();

    private MapUtil() {
    }

    public static MapUtil getInstance() {
        return INSTANCE;
    }

    /**
     * Turns JSON object text, or a map already parsed, into a map. Null, blank or bad input gives
     * an empty map, never null.
     */
    public Map<String, Object> getMapParams(Object data) {
        try {
            if (data instanceof Map) {
                return (Map<String, Object>) data;
            }
            if (data instanceof String && !PreCheck.isAnyBlank((String) data)) {
                Map<String, Object> map = GsonUtil.fromJson((String) data, Map.class);
                if (map != null) {
                    return map;
                }
            }
        } catch (Exception e) {
            MLog.e(e);
        }
        return new HashMap<>();
    }
}
