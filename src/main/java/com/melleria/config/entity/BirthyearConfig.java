/*
 * Config section carrying one language value, filled by Gson from birthyearConfig.
 */
package com.melleria.config.entity;

public class BirthyearConfig {
    private String language;

    public String getLanguage() {
        return language;
    }
}
