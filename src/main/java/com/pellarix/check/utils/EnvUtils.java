/*
 * Loads optional config overrides from env_config.json in the app's files folder into a map that
 * getEnvInfo returns. Each init call reads the file again and replaces the map. Before init, or
 * when the file is absent or cannot be parsed, the map is empty.
 */
package com.pellarix.check.utils;

import android.content.Context;

import com.pellarix.framework.base.GsonUtil;
import com.pellarix.framework.log.MLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Environment overrides of the config, read from env_config.json in the app's files folder.
 */
public class EnvUtils {
    private static final EnvUtils INSTANCE = new EnvUtils();
    private static final String ENV_FILE_NAME = "env_config.json";

    private Map<String, Object> mEnvInfo = new HashMap<>();

    private EnvUtils() {
    }

    public static EnvUtils getInstance() {
        return INSTANCE;
    }

    /**
     * A missing or unreadable file leaves no overrides.
     */
    public void init(Context context) {
        Map<String, Object> envInfo = null;
        File file = new File(context.getFilesDir(), ENV_FILE_NAME);
        if (file.exists()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
                // Parsing into Map.class gives Gson's default types, so JSON numbers come back as
                // Double and nested objects as maps.
                envInfo = GsonUtil.gson().fromJson(reader, Map.class);
            } catch (Exception e) {
                MLog.e(e);
            }
        }
        // A file holding only JSON null also parses to null, and so ends as an empty map.
        mEnvInfo = envInfo == null ? new HashMap<>() : envInfo;
    }

    /**
     * Never null; empty without overrides.
     */
    public Map<String, Object> getEnvInfo() {
        return mEnvInfo;
    }
}
