package com.pellarix.framework.http.Enum;

/**
 * 回调所在线程：MAIN 主线程，BACKGROUND 请求线程
 */
public enum HttpThreadMode {
    MAIN,
    BACKGROUND
}
