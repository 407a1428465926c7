package com.melleria.base.constant;

/**
 * Names of the app resources looked up through ResUtil.
 */
public class ResId {
    public static class string {
        public static final String lt_wait_page_load_msg = "lt_wait_page_load_msg";
    }
}
