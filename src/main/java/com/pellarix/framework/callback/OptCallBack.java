/*
 * Result callback: onComplete carries a typed result with optional extras, and onError carries a
 * failure.
 */
package com.pellarix.framework.callback;

/**
 * 通用结果回调
 */
public interface OptCallBack<T> {

    void onComplete(T result, Object... extra);

    void onError(Throwable e);
}
