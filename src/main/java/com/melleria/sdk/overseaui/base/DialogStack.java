package com.melleria.sdk.overseaui.base;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;

import com.pellarix.framework.base.Singleton;
import com.pellarix.framework.log.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK dialogs of one flow, shown one at a time: the top one is visible and those below it are
 * hidden. All work is done on the main thread; a dialog dismissed by itself leaves the stack.
 */
public class DialogStack {

    private final List<Dialog> mStack = new ArrayList<>();

    private static final Singleton<DialogStack> DialogStackSingleton = new Singleton<DialogStack>() {
        @Override
        public DialogStack create() {
            return new DialogStack();
        }
    };

    public static DialogStack getInstance() {
        return DialogStackSingleton.get();
    }

    /**
     * Hides the current top dialog and shows this one over it.
     */
    public void push(final Dialog dialog, Activity activity) {
        activity.runOnUiThread(() -> {
            try {
                if (!mStack.isEmpty()) {
                    mStack.get(mStack.size() - 1).hide();
                }
                mStack.add(dialog);
                dialog.setOnDismissListener(d -> mStack.remove(d));
                dialog.show();
            } catch (Exception e) {
                MLog.e(e);
            }
        });
    }

    /**
     * Dismisses the top dialog and shows the one below it again.
     */
    public void pop(Activity activity) {
        activity.runOnUiThread(() -> {
            try {
                if (mStack.isEmpty()) {
                    return;
                }
                mStack.remove(mStack.size() - 1).dismiss();
                if (!mStack.isEmpty()) {
                    mStack.get(mStack.size() - 1).show();
                }
            } catch (Exception e) {
                MLog.e(e);
            }
        });
    }

    public void clear() {
        Runnable clear = () -> {
            List<Dialog> dialogs = new ArrayList<>(mStack);
            mStack.clear();
            for (Dialog dialog : dialogs) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    MLog.e(e);
                }
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            clear.run();
        } else {
            new Handler(Looper.getMainLooper()).post(clear);
        }
    }
}
