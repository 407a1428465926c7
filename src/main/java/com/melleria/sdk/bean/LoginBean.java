/*
 * Wraps one UserBean for the Login_Success event; the getter and the setter pass the reference as
 * it is.
 */
package com.melleria.sdk.bean;

/**
 * Data of the Login_Success event.
 */
public class LoginBean {
    private UserBean userBean;

    public UserBean getUserBean() {
        return userBean;
    }

    public void setUserBean(UserBean userBean) {
        this.userBean = userBean;
    }
}
