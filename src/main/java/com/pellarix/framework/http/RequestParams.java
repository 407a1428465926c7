/*
 * Mutable description of one HTTP request: mode, method, URL, optional JSON body, download target,
 * timeouts, callback thread, and ordered header, param and file maps. By default it is an async
 * GET with 15-second connect and read timeouts, and callbacks run on the request thread. clone
 * gives a copy whose maps can change without touching the source. The map getters return the live
 * maps, so callers add entries through them.
 */
package com.pellarix.framework.http;

import com.pellarix.framework.http.Enum.HttpThreadMode;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 单个请求的参数；超时单位为秒
 */
public class RequestParams implements Cloneable {
    /**
     * Mode is a free string whose default is "async"; no other value is checked here.
     */
    private String mode = "async";
    private String method = "GET";
    private String url;
    private String jsonStr;
    private String saveFilePath;
    private String saveFileName;
    private int connectTimeout = 15;
    private int timeout = 15;
    private HttpThreadMode httpThreadMode = HttpThreadMode.BACKGROUND;
    /**
     * LinkedHashMap keeps headers and params in the order they were added.
     */
    private Map<String, String> headers = new LinkedHashMap<>();
    private Map<String, String> params = new LinkedHashMap<>();
    private Map<String, File> files = new LinkedHashMap<>();

    @Override
    public RequestParams clone() {
        try {
            // super.clone copies fields shallowly, so the maps are copied below to make them
            // independent.
            RequestParams copy = (RequestParams) super.clone();
            copy.headers = new LinkedHashMap<>(headers);
            copy.params = new LinkedHashMap<>(params);
            // Files are copied into a plain HashMap, so a clone does not keep their insertion
            // order, and the File objects themselves are shared.
            copy.files = new HashMap<>(files);
            return copy;
        } catch (CloneNotSupportedException e) {
            // Cannot happen, because this class implements Cloneable.
            throw new AssertionError(e);
        }
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getJsonStr() {
        return jsonStr;
    }

    public void setJsonStr(String jsonStr) {
        this.jsonStr = jsonStr;
    }

    public String getSaveFilePath() {
        return saveFilePath;
    }

    public void setSaveFilePath(String saveFilePath) {
        this.saveFilePath = saveFilePath;
    }

    public String getSaveFileName() {
        return saveFileName;
    }

    public void setSaveFileName(String saveFileName) {
        this.saveFileName = saveFileName;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    public int getTimeout() {
        return timeout;
    }

    /**
     * Seconds; callers pass values such as 15 or 5.
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public HttpThreadMode getHttpThreadMode() {
        return httpThreadMode;
    }

    public void setHttpThreadMode(HttpThreadMode httpThreadMode) {
        this.httpThreadMode = httpThreadMode;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public Map<String, File> getFiles() {
        return files;
    }
}
