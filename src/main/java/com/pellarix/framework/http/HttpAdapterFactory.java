/*
 * Supplies the HttpAdapter that requests are executed with.
 */
package com.pellarix.framework.http;

/**
 * 提供执行请求的适配器
 */
public interface HttpAdapterFactory {

    HttpAdapter getAdapter();
}
