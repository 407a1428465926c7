/*
 * Read-only holder of the login, pay and language URLs as strings; no member of the class assigns
 * them.
 */
package com.melleria.config.entity;

public class SdkDomainConfig {
    private String loginUrl;
    private String payUrl;
    private String languageUrl;

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getPayUrl() {
        return payUrl;
    }

    public String getLanguageUrl() {
        return languageUrl;
    }
}
