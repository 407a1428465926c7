package com.pellarix.framework.plug;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;

import com.pellarix.framework.log.MLog;

/**
 * 把主 activity 的生命周期分发给每个插件
 */
public class AndroidLifeSubject {
    private static final AndroidLifeSubject INSTANCE = new AndroidLifeSubject();

    private AndroidLifeSubject() {
    }

    public static AndroidLifeSubject getInstanse() {
        return INSTANCE;
    }

    private interface PlugAction {
        void run(Plug plug);
    }

    private void dispatch(PlugAction action) {
        for (Plug plug : PlugRouter.getRouter().getPlugs()) {
            try {
                action.run(plug);
            } catch (Exception e) {
                MLog.e(plug.getPlugName() + " lifecycle call failed", e);
            }
        }
    }

    public void onCreate(Activity activity) {
        dispatch(plug -> plug.init(activity));
    }

    public void onStart() {
        dispatch(Plug::onStart);
    }

    public void onResume() {
        dispatch(Plug::onResume);
    }

    public void onPause() {
        dispatch(Plug::onPause);
    }

    public void onStop() {
        dispatch(Plug::onStop);
    }

    public void onDestroy() {
        dispatch(Plug::onDestroy);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        dispatch(plug -> plug.onActivityResult(requestCode, resultCode, data));
    }

    public void onConfigurationChanged(Configuration newConfig) {
        dispatch(plug -> plug.onConfigurationChanged(newConfig));
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        dispatch(plug -> plug.onRequestPermissionsResult(requestCode, permissions, grantResults));
    }
}
