package com.pellarix.framework.intercept;

import android.content.Context;

import com.pellarix.framework.callback.OptCallBack;

/**
 * 拦截器：处理完后调用 back.onComplete 放行下一个
 */
public interface Interceptor {

    void intercept(Context context, Object data, OptCallBack back);
}
