package com.pellarix.framework.intercept;

import android.app.Activity;

import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.log.MLog;

import java.util.Map;
import java.util.TreeMap;

/**
 * 拦截分发：按序号依次执行拦截器，每个拦截器通过 back 放行下一个；全部完成后回调 onComplete，
 * 任一拦截器抛出异常则回调 onError。同一序号再次登记会替换原拦截器。
 */
public class InterceptDepatch {
    private static final InterceptDepatch INSTANCE = new InterceptDepatch();

    private final Map<Integer, Interceptor> mInterceptors = new TreeMap<>();

    private InterceptDepatch() {
    }

    public static InterceptDepatch intercept() {
        return INSTANCE;
    }

    /**
     * @param order    执行序号，小的先执行
     * @param isMainThread 保留参数，拦截器在放行者所在线程执行
     */
    public synchronized void register(int order, boolean isMainThread, Interceptor interceptor) {
        mInterceptors.put(order, interceptor);
    }

    public void depatch(Activity activity, OptCallBack callBack) {
        Interceptor[] chain;
        synchronized (this) {
            chain = mInterceptors.values().toArray(new Interceptor[0]);
        }
        next(activity, chain, 0, null, callBack);
    }

    private void next(Activity activity, Interceptor[] chain, int index, Object data, OptCallBack callBack) {
        if (index >= chain.length) {
            if (callBack != null) {
                callBack.onComplete(data);
            }
            return;
        }
        try {
            chain[index].intercept(activity, data, new OptCallBack() {
                @Override
                public void onComplete(Object result, Object... extra) {
                    next(activity, chain, index + 1, result, callBack);
                }

                @Override
                public void onError(Throwable e) {
                    if (callBack != null) {
                        callBack.onError(e);
                    }
                }
            });
        } catch (Throwable e) {
            MLog.e("interceptor " + index + " failed", e);
            if (callBack != null) {
                callBack.onError(e);
            }
        }
    }
}
