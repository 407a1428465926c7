package com.melleria.base.core;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;

import com.melleria.base.BaseManager;
import com.pellarix.framework.activitylife.IActivityLifecycle;
import com.pellarix.framework.log.MLog;
import com.pellarix.framework.plug.AndroidLifeSubject;

/**
 * Forwards lifecycle events to AndroidLifeSubject only for the activity named by the
 * MELLERIA_MAIN_ACTIVITY meta-data. The nested holder class creates the singleton on first
 * getInstance().
 */
public class ActivityLifecycle implements IActivityLifecycle {
    private static class Instance {
        public static ActivityLifecycle INSTANCE = new ActivityLifecycle();
    }

    private String mMainActivity;
    private boolean mIsRunningFirstActivity = false;

    private ActivityLifecycle() {}

    public static ActivityLifecycle getInstance() {
        return Instance.INSTANCE;
    }

    @Override
    public void register(Application application) {
        try {
            String mainActivity = application
                    .getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData
                    .getString("MELLERIA_MAIN_ACTIVITY");
            if (mainActivity == null || mainActivity.isEmpty()) {
                throw new RuntimeException("未声明主activity,请检查是否在application节点下～");
            }
            mMainActivity = mainActivity;
        } catch (PackageManager.NameNotFoundException e) {
            MLog.e("请检查是否声明了主activity：", e);
        }
    }

    @Override
    public void unRegister(Application application) {
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        // This flag is set once and never reset. The main activity's onCreate is forwarded only if
        // SdkFirstActivity was created at some point before it.
        if ("com.melleria.overseas.activity.SdkFirstActivity".equals(activity.getComponentName().getClassName())) {
            mIsRunningFirstActivity = true;
        }
        // registerActivity runs for every creation of the main activity, whether or not the flag
        // is set.
        if (mMainActivity.equals(activity.getComponentName().getClassName())) {
            BaseManager.getInstance().registerActivity(activity);
            if (mIsRunningFirstActivity) {
                AndroidLifeSubject.getInstanse().onCreate(activity);
            }
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (mMainActivity.equals(activity.getComponentName().getClassName())) {
            AndroidLifeSubject.getInstanse().onStart();
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (mMainActivity.equals(activity.getComponentName().getClassName())) {
            AndroidLifeSubject.getInstanse().onResume();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (mMainActivity.equals(activity.getComponentName().getClassName())) {
            AndroidLifeSubject.getInstanse().onPause();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (mMainActivity.equals(activity.getComponentName().getClassName())) {
            AndroidLifeSubject.getInstanse().onStop();
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (mMainActivity.equals(activity.getComponentName().getClassName())) {
            AndroidLifeSubject.getInstanse().onDestroy();
            // Destroying the main activity also releases BaseManager, the same as calling
            // MelleRiaSdk.release().
            BaseManager.getInstance().release();
        }
    }

    /**
     * These three forwarders throw unless called with the main activity, so the host must call
     * them from that activity's own callbacks.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (mMainActivity.equals(activity.getComponentName().getClassName())) {
            AndroidLifeSubject.getInstanse().onActivityResult(requestCode, resultCode, data);
        } else {
            throw new RuntimeException("This method must be called in the corresponding method in the main activity!");
        }
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        if (mMainActivity.equals(activity.getComponentName().getClassName())) {
            AndroidLifeSubject.getInstanse().onConfigurationChanged(newConfig);
        } else {
            throw new RuntimeException("This method must be called in the corresponding method in the main activity!");
        }
    }

    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (mMainActivity.equals(activity.getComponentName().getClassName())) {
            AndroidLifeSubject.getInstanse().onRequestPermissionsResult(requestCode, permissions, grantResults);
        } else {
            throw new RuntimeException("This method must be called in the corresponding method in the main activity!");
        }
    }
}
