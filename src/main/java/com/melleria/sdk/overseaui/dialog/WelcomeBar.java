package com.melleria.sdk.overseaui.dialog;

import android.app.Activity;
import android.view.Gravity;
import android.widget.Toast;

import com.melleria.sdk.utils.SeaResUtil;

/**
 * Greets the user by name for a moment at the top of the screen.
 */
public class WelcomeBar {

    private final Activity mActivity;

    public WelcomeBar(Activity activity) {
        mActivity = activity;
    }

    public void show(String name) {
        // The language text carries the placeholder "XXX" for the name.
        final String text = SeaResUtil.getString("lt_android_welcome_msg").replace("XXX", String.valueOf(name));
        mActivity.runOnUiThread(() -> {
            Toast toast = Toast.makeText(mActivity, text, Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 0);
            toast.show();
        });
    }
}
