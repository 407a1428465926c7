/*
 * One-method callback taking a single value; MBus subscribers and AddBirthReportUtils.report use
 * it.
 */
package com.pellarix.framework.callback;

/**
 * 单一结果回调
 */
public interface SingleCall<T> {

    void call(T t);
}
