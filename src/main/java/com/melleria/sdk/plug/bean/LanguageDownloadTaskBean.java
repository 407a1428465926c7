/*
 * A mutable holder whose three fields stay null until their setters run. Each getter returns the
 * field as set, with no checks on the path, URL or checksum format.
 */
package com.melleria.sdk.plug.bean;

/**
 * A language file to download: target path, URL and expected MD5.
 */
public class LanguageDownloadTaskBean {
    private String fileName;
    private String downloadUrl;
    private String md5;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }
}
