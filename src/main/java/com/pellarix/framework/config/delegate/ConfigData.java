/*
 * Holds a loaded config map together with its md5. The md5 can only be set in this class; only the
 * map has a getter.
 */
package com.pellarix.framework.config.delegate;

import java.util.Map;

/**
 * 已加载的配置及其 md5
 */
public class ConfigData {
    private String md5;
    private Map<String, Object> configData;

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public Map<String, Object> getConfigData() {
        return configData;
    }

    public void setConfigData(Map<String, Object> configData) {
        this.configData = configData;
    }
}
