// Stand-in for the Unity engine's UnityPlayer (com.unity3d.player): an empty view with no engine behind it.
// UnitySendMessage prints "Unity <obj>.<method> <arg>" and keeps that line in `messages` for tests and AppRun.
package com.unity3d.player;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {

    /**
     * Every message sent to the game, in order.
     */
    public static final List<String> messages = Collections.synchronizedList(new ArrayList<String>());

    public UnityPlayer(Activity activity, IUnityPlayerLifecycleEvents lifecycleEvents) {
        super(activity);
    }

    public static void UnitySendMessage(String obj, String method, String arg) {
        String line = "Unity " + obj + "." + method + " " + arg;
        System.out.println(line);
        messages.add(line);
    }

    // The engine's lifecycle hooks: there is no engine to tell.
    public void lowMemory() {
    }

    public void configurationChanged(Configuration newConfig) {
    }

    public void windowFocusChanged(boolean hasFocus) {
    }

    public void newIntent(Intent intent) {
    }

    public void destroy() {
    }

    public void pause() {
    }

    public void resume() {
    }

    /**
     * No engine consumes the event, so the host handles it.
     */
    public boolean injectEvent(KeyEvent event) {
        return false;
    }

    public boolean injectEvent(MotionEvent event) {
        return false;
    }
}
