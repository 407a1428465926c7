package com.pellarix.framework.plug;

/**
 * 每次路由调用结束后被告知
 */
public interface IPlugExecuteResultListener {

    void onExecuteResult(String name, Object[] args, Object result, Throwable error);
}
