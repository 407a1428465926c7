package com.melleria.sdk.bean;

/**
 * Login failure answer to the game, sent as JSON.
 */
public class LoginBackBean {
    private String status;
    private String memo;

    public void setStatus(String status) {
        this.status = status;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }
}
