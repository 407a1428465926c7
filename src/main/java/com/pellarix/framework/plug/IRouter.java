package com.pellarix.framework.plug;

import com.pellarix.framework.callback.OptCallBack;

/**
 * 外接服务接口：按插件名/功能名调用
 */
public interface IRouter {

    Object executeSDKFuncSync(String name, Object... args);

    void executeSDKFuncAsync(OptCallBack callBack, String name, Object... args);
}
