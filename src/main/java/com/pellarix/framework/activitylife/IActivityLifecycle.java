/*
 * Activity lifecycle callbacks for the whole app, plus calls that attach them to and detach them
 * from an Application.
 */
package com.pellarix.framework.activitylife;

import android.app.Application;

/**
 * 应用级 activity 生命周期监听
 */
public interface IActivityLifecycle extends Application.ActivityLifecycleCallbacks {

    void register(Application application);

    void unRegister(Application application);
}
