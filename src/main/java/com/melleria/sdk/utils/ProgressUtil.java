/*
 * Shows and hides modal progress dialogs for an activity from any thread, through static methods
 * that share one set of dialog fields. Each show method rejects a null, finishing or destroyed
 * activity and stores it in a shared weak reference. It then builds a dialog on the UI thread
 * unless one of the same kind is already showing. There are three slots: a plain ProgressDialog, a
 * custom dialog shared by the general tips, and a separate payment tip. dismiss closes the first
 * two and dismissPayTip closes the third. Both need a show method to have run first, since they
 * post their work through the stored activity.
 */
package com.melleria.sdk.utils;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Build;

import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.overseaui.dialog.CustomProgressDialog;
import com.pellarix.framework.log.MLog;

import java.lang.ref.WeakReference;

public class ProgressUtil {

    /**
     * Dialog used by the two show overloads that take a title or a gravity; while it is showing,
     * further calls to those overloads do nothing.
     */
    private static ProgressDialog ppd;
    /**
     * Dialog shared by show(activity, msg, listener), showTip and showTipSupportCancelable, so
     * only one of them is on screen at a time and dismiss closes whichever it is.
     */
    private static CustomProgressDialog pd;
    /**
     * Kept apart from pd so a payment tip survives dismiss, and only dismissPayTip closes it.
     */
    private static CustomProgressDialog pd_payTip;
    /**
     * Activity of the most recent show call; dismiss and dismissPayTip post to its UI thread and
     * pass it to PhoneUtil.setFullScreen, even if a different activity owns the dialog being
     * closed.
     */
    private static WeakReference<Activity> reference;

    public static void show(final Activity activity, final String title, final String msg, final DialogInterface.OnCancelListener cancelListener) {
        try {
            // Null, finishing or destroyed activities are skipped, because a dialog attached to
            // their window would fail to show.
            if (isDestroyed(activity)) {
                return;
            }
            reference = new WeakReference<>(activity);
            Activity hostActivity = reference.get();
            if (hostActivity == null) {
                return;
            }
            // Creation is posted to the UI thread so callers on any thread can use this; the
            // showing check runs there, so a dialog already on screen is left as it is and its
            // message is not updated.
            hostActivity.runOnUiThread(() -> {
                if (ppd == null || !ppd.isShowing()) {
                    ppd = new ProgressDialog(hostActivity);
                    ppd.setOwnerActivity(hostActivity);
                    ppd.setTitle(title);
                    ppd.setMessage(msg);
                    ppd.setCancelable(true);
                    ppd.setOnCancelListener(cancelListener);
                    ppd.show();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void show(final Activity activity, final int gravity, final String msg, final DialogInterface.OnCancelListener cancelListener) {
        try {
            if (isDestroyed(activity)) {
                return;
            }
            reference = new WeakReference<>(activity);
            Activity hostActivity = reference.get();
            if (hostActivity == null) {
                return;
            }
            hostActivity.runOnUiThread(() -> {
                if (ppd == null || !ppd.isShowing()) {
                    // Looks up the CustomDialog style by name at run time and themes the dialog
                    // with it; gravity then places the window, e.g. Gravity.BOTTOM puts it at the
                    // foot of the screen.
                    int resId = ResUtil.getResId(hostActivity, "style", "CustomDialog");
                    ppd = new ProgressDialog(hostActivity, resId);
                    ppd.setOwnerActivity(hostActivity);
                    ppd.setMessage(msg);
                    ppd.setCancelable(true);
                    ppd.getWindow().setGravity(gravity);
                    ppd.setOnCancelListener(cancelListener);
                    ppd.show();
                }
            });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void show(final Activity activity, final String msg, final DialogInterface.OnCancelListener cancelListener) {
        try {
            if (isDestroyed(activity)) {
                return;
            }
            reference = new WeakReference<>(activity);
            Activity hostActivity = reference.get();
            if (hostActivity == null) {
                return;
            }
            hostActivity.runOnUiThread(() -> {
                if (pd == null || !pd.isShowing()) {
                    pd = new CustomProgressDialog(hostActivity);
                    pd.setOwnerActivity(hostActivity);
                    pd.setMessage(msg);
                    pd.setCancelable(true);
                    pd.setOnCancelListener(cancelListener);
                    pd.show();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showTip(final Activity activity, final String msg) {
        try {
            if (isDestroyed(activity)) {
                return;
            }
            reference = new WeakReference<>(activity);
            Activity hostActivity = reference.get();
            if (hostActivity == null) {
                return;
            }
            hostActivity.runOnUiThread(() -> {
                if (pd == null || !pd.isShowing()) {
                    pd = new CustomProgressDialog(hostActivity);
                    pd.setOwnerActivity(hostActivity);
                    pd.setMessage(msg);
                    // Neither back press nor an outside touch closes this tip, so it stays until
                    // dismiss is called.
                    pd.setCancelable(false);
                    pd.setCanceledOnTouchOutside(false);
                    pd.show();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showTipSupportCancelable(final Activity activity, final String msg, boolean canCancel) {
        try {
            if (isDestroyed(activity)) {
                return;
            }
            reference = new WeakReference<>(activity);
            Activity hostActivity = reference.get();
            if (hostActivity == null) {
                return;
            }
            // This runs on the calling thread rather than being posted, so it has to be called
            // from the UI thread; canCancel drives both back-press and outside-touch cancelling.
            if (pd == null || !pd.isShowing()) {
                pd = new CustomProgressDialog(hostActivity);
                pd.setOwnerActivity(hostActivity);
                pd.setMessage(msg);
                pd.setCancelable(canCancel);
                pd.setCanceledOnTouchOutside(canCancel);
                pd.show();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void dismiss() {
        try {
            // reference is set only by the show methods; if none of them has run, this throws and
            // the outer catch prints the error.
            Activity hostActivity = reference.get();
            if (hostActivity == null) {
                return;
            }
            hostActivity.runOnUiThread(() -> {
                try {
                    if (ppd != null) {
                        // A dialog whose owner is already gone is not dismissed, but the field is
                        // still cleared so the next show call builds a fresh dialog.
                        if (ppd.isShowing() && !isDestroyed(ppd.getOwnerActivity())) {
                            ppd.dismiss();
                        }
                        ppd = null;
                    }
                    if (pd != null) {
                        if (pd.isShowing() && !isDestroyed(pd.getOwnerActivity())) {
                            pd.dismiss();
                        }
                        pd = null;
                    }

                    // Runs after both dialogs are handled, on the activity from the most recent
                    // show call.
                    if (reference != null) {
                        PhoneUtil.setFullScreen(reference.get());
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void showPayTip(final Activity activity, final String msg) {
        try {
            if (isDestroyed(activity)) {
                return;
            }
            reference = new WeakReference<>(activity);
            Activity hostActivity = reference.get();
            if (hostActivity == null) {
                return;
            }
            hostActivity.runOnUiThread(() -> {
                if (pd_payTip == null || !pd_payTip.isShowing()) {
                    pd_payTip = new CustomProgressDialog(hostActivity);
                    pd_payTip.setOwnerActivity(hostActivity);
                    pd_payTip.setMessage(msg);
                    pd_payTip.setCancelable(false);
                    pd_payTip.setCanceledOnTouchOutside(false);
                    pd_payTip.show();
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void dismissPayTip() {
        try {
            Activity hostActivity = reference.get();
            if (hostActivity == null) {
                return;
            }
            hostActivity.runOnUiThread(() -> {
                try {

                    // Closes only the pay tip; pd and ppd stay as they are.
                    if (pd_payTip != null) {
                        if (pd_payTip.isShowing() && !isDestroyed(pd_payTip.getOwnerActivity())) {
                            pd_payTip.dismiss();
                        }
                        pd_payTip = null;
                    }

                    if (reference != null) {
                        PhoneUtil.setFullScreen(reference.get());
                    }
                } catch (Exception e) {
                    MLog.e(e);
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean isDestroyed(Activity activity){
        // A finishing activity counts as destroyed, so no dialog is attached while it is closing.
        if (activity == null || activity.isFinishing()){
            return true;
        }
        // Activity.isDestroyed exists only from API 17 (JELLY_BEAN_MR1); on older versions only
        // the null and finishing checks apply.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && activity.isDestroyed();
    }

}
