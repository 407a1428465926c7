/*
 * An immutable record of one download's result, fixed at construction, read through getters and
 * formatted by toString for logs.
 */
package com.melleria.sdk.plug.bean;

/**
 * Outcome of one language-file download: code "1" success, "0" failure.
 */
public class LanguageDownloadResultBean {
    private final String code;
    private final String fileName;
    private final String errorMessage;

    public LanguageDownloadResultBean(String code, String fileName, String errorMessage) {
        this.code = code;
        this.fileName = fileName;
        this.errorMessage = errorMessage;
    }

    public String getCode() {
        return code;
    }

    public String getFileName() {
        return fileName;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        // For example, code "0", file "en.json" and error "timeout" give "[0] en.json: timeout".
        // Null fields print as null.
        return "[" + code + "] " + fileName + ": " + errorMessage;
    }
}
