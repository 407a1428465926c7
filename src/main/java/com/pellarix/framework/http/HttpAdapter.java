/*
 * Runs a request described by RequestParams and reports to a callback; it also sets a proxy and
 * releases resources.
 */
package com.pellarix.framework.http;

import com.pellarix.framework.http.callback.Callback;

/**
 * 按 RequestParams 的 method/mode 执行请求
 */
public interface HttpAdapter {

    void execute(RequestParams params, Callback callback);

    void setProxy(String proxy);

    void release();
}
