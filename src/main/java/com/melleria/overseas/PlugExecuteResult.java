/*
 * Turns the outcome of each routed call into a single debug log line.
 */
package com.melleria.overseas;

import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.IPlugExecuteResultListener;

import java.util.Arrays;

/**
 * Logs every call routed to a plug-in or func.
 */
public class PlugExecuteResult implements IPlugExecuteResultListener {

    /**
     * Arrays.toString renders the args inline, e.g. "execute foo[a, b] -> ok"; a non-null error
     * shows " failed: " plus the error in place of the result.
     */
    @Override
    public void onExecuteResult(String name, Object[] args, Object result, Throwable error) {
        // 失败已由路由记为错误日志，这里只记一行结果
        MLog.d("execute " + name + Arrays.toString(args) + (error != null ? " failed: " + error : " -> " + result));
    }
}
