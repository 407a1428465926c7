/*
 * Read-only holder of privacy settings as strings: a local display switch, an HTML page URL, an
 * audit switch, a refuse switch and a language to check. No member of the class assigns any of
 * these fields.
 */
package com.melleria.config.entity;

public class PrivacyConfig {
    private String showLocalSwitch;
    private String htmlUrl;
    private String isAuditSwitch;
    private String refuseSwitch;
    private String checkLanguage;

    public String getShowLocalSwitch() {
        return showLocalSwitch;
    }

    public String getHtmlUrl() {
        return htmlUrl;
    }

    public String getIsAuditSwitch() {
        return isAuditSwitch;
    }

    public String getRefuseSwitch() {
        return refuseSwitch;
    }

    public String getCheckLanguage() {
        return checkLanguage;
    }
}
