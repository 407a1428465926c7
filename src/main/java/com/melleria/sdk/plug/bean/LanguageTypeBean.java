package com.melleria.sdk.plug.bean;

/**
 * One selectable language, sent to the game as {"code", "name"}.
 */
public class LanguageTypeBean {
    private final String code;
    private final String name;

    public LanguageTypeBean(String code, String name) {
        this.code = code;
        this.name = name;
    }
}
