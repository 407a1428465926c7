/*
 * A dialog that shows a waiting spinner with an optional text. The layout, the style and the
 * message view are looked up by resource name through ResUtil, and setMessage fills the text
 * afterwards.
 */
package com.melleria.sdk.overseaui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.melleria.base.utils.ResUtil;

/**
 * Waiting indicator: a spinner with a message beside it.
 */
public class CustomProgressDialog extends Dialog {

    private final TextView mMessageView;

    public CustomProgressDialog(Activity activity) {
        super(activity, ResUtil.getResId(activity, "style", "CustomDialog"));
        View view = LayoutInflater.from(getContext()).inflate(ResUtil.getResId(activity, "layout", "ltsea_progress_dialog"), null);
        mMessageView = view.findViewById(ResUtil.getResId(activity, "id", "lt_tv_progress_message"));
        setContentView(view);
    }

    /**
     * An empty or null message hides the text view, leaving only the spinner. Any other text makes
     * the view visible again.
     */
    public void setMessage(String message) {
        mMessageView.setText(message);
        mMessageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }
}
