package com.melleria.sdk.bean;

/**
 * Common server answer: a status and its data (JSON text or an object).
 */
public class BaseBean {
    private String status;
    private Object data;

    public String getStatus() {
        return status;
    }

    public Object getData() {
        return data;
    }
}
