package com.pellarix.framework.http.callback;

/**
 * 请求回调：2xx 回调 onResponse，其余回调 onError
 */
public abstract class Callback<T> {

    public abstract void onError(Throwable throwable, long code);

    /**
     * @param speed    字节/秒
     * @param timeCost 耗时（秒）
     */
    public abstract void onResponse(T result, long code, double speed, double timeCost);

    public abstract void onProgress(int progress, long total, boolean done);
}
