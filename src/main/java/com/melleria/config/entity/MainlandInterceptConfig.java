/*
 * Read-only holder of a URL plus separate game and SDK switches, all strings that no member of the
 * class assigns.
 */
package com.melleria.config.entity;

public class MainlandInterceptConfig {
    private String url;
    private String gameSwitch;
    private String sdkSwitch;

    public String getUrl() {
        return url;
    }

    public String getGameSwitch() {
        return gameSwitch;
    }

    public String getSdkSwitch() {
        return sdkSwitch;
    }
}
