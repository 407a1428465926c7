package com.melleria.sdk.overseaui.view;

import android.app.Activity;
import android.view.View;

import com.melleria.sdk.overseaui.base.DialogStack;
import com.melleria.sdk.overseaui.dialog.OverseaTipsDialog;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.base.Singleton;
import com.pellarix.framework.callback.SingleCall;

/**
 * The account prompts, built as OverseaTipsDialogs with language-pack texts and shown through
 * DialogStack.
 */
public class OverseaShowTipDialogManager {

    /**
     * Button clicks. A click returning false closes the prompt (pops it); true means the click
     * already took care of the dialogs.
     */
    public interface DClickListener {
        boolean left();

        boolean right();
    }

    private static final Singleton<OverseaShowTipDialogManager> ManagerSingleton = new Singleton<OverseaShowTipDialogManager>() {
        @Override
        public OverseaShowTipDialogManager create() {
            return new OverseaShowTipDialogManager();
        }
    };

    public static OverseaShowTipDialogManager getInstance() {
        return ManagerSingleton.get();
    }

    /**
     * The third-party account is bound to another game account already: one OK button.
     */
    public void showAccountBinded(Activity activity, DClickListener listener) {
        show(activity, true, "lt_other_common_tips", "lt_login_common_has_bind_tips",
                "lt_other_common_cancel", "lt_other_common_confirm", listener, null, null);
    }

    /**
     * Asks whether to bind the third-party account to the current game account. Closing it (close
     * button or back key) calls onClose.
     */
    public void showBindRemind(Activity activity, DClickListener listener, SingleCall onClose) {
        show(activity, false, "lt_login_common_account_center_bind", "lt_login_common_bind_remind_tips",
                "lt_other_common_cancel", "lt_login_common_bind", listener, onClose, onClose);
    }

    /**
     * Tells a guest to bind an account: left "later", right "bind".
     */
    public void showGuestGotoBind(Activity activity, DClickListener listener, SingleCall onClose, SingleCall onBack) {
        show(activity, false, "lt_other_common_tips", "lt_login_common_guest_bind_tips",
                "lt_login_common_later", "lt_login_common_bind", listener, onClose, onBack);
    }

    private void show(Activity activity, boolean noLeft, String titleKey, String messageKey, String leftKey, String rightKey,
                      DClickListener listener, SingleCall onClose, SingleCall onBack) {
        activity.runOnUiThread(() -> {
            OverseaTipsDialog dialog = new OverseaTipsDialog(activity, noLeft);
            dialog.setTitle(SeaResUtil.getString(titleKey))
                    .setMessage(SeaResUtil.getString(messageKey))
                    .setLeftButton(SeaResUtil.getString(leftKey), v -> {
                        if (!listener.left()) {
                            DialogStack.getInstance().pop(activity);
                        }
                    })
                    .setRightButton(SeaResUtil.getString(rightKey), v -> {
                        if (!listener.right()) {
                            DialogStack.getInstance().pop(activity);
                        }
                    });
            if (onClose != null) {
                dialog.setCloseVisible(View.VISIBLE);
                dialog.setCloseListener(onClose);
            }
            if (onBack != null) {
                dialog.setBackListener(onBack);
            }
            DialogStack.getInstance().push(dialog, activity);
        });
    }
}
