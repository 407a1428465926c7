package com.melleria.base.constant;

public class BaseConstant {
    /**
     * Key of the status in the server's JSON answers.
     */
    public static final String HTTP_RESULT_KEY_STATUS = "status";
}
