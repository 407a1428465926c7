/*
 * Plain mutable holder for one pay event, carrying a type code, a status, a params string, an
 * Android Bundle and a message. Each field is read and written only through its own getter and
 * setter, with no checks, so any of them may be null until it is set.
 */
package com.melleria.sdk.plug.pay.data;

import android.os.Bundle;

/**
 * Pay event posted on MBus between OrderManager and the pay channel. actionType: "1" in-app pay,
 * "2" out-of-app pay, "4" result.
 */
public class PayCommunicateDataBean {
    private String actionType;
    private String status;
    private String params;
    private Bundle dataBundle;
    private String message;

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getParams() {
        return params;
    }

    public void setParams(String params) {
        this.params = params;
    }

    public Bundle getDataBundle() {
        return dataBundle;
    }

    public void setDataBundle(Bundle dataBundle) {
        this.dataBundle = dataBundle;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
