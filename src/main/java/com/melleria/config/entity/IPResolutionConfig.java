/*
 * Read-only holder of three string settings, an open switch, a URL and a key; no member of the
 * class assigns them.
 */
package com.melleria.config.entity;

public class IPResolutionConfig {
    private String openSwitch;
    private String url;
    private String key;

    public String getOpenSwitch() {
        return openSwitch;
    }

    public String getUrl() {
        return url;
    }

    public String getKey() {
        return key;
    }
}
