/*
 * Read-only holder of three log settings as strings, a proxy address, a logcat display switch and
 * a simple mode flag; the class itself never assigns them.
 */
package com.melleria.config.entity;

public class LogConfig {
    private String proxyAddress;
    private String showLogcat;
    private String simpleMode;

    public String getProxyAddress() {
        return proxyAddress;
    }

    public String getShowLogcat() {
        return showLogcat;
    }

    public String getSimpleMode() {
        return simpleMode;
    }
}
