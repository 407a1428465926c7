package com.pellarix.framework.plug;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.pellarix.framework.plug.annotation.APlug;

/**
 * 插件基类：生命周期方法默认不做事，插件按需覆写
 */
public abstract class Plug {

    /**
     * 主 activity 创建后调用，context 为主 activity
     */
    public void init(Context context) {
    }

    /**
     * 应用启动时调用
     */
    public void initOnApplication(Application application) {
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void onNewIntent(Intent intent) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public String getPlugName() {
        APlug aPlug = getClass().getAnnotation(APlug.class);
        return aPlug == null || aPlug.name().isEmpty() ? getClass().getSimpleName() : aPlug.name();
    }
}
