package com.melleria.base.utils;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.pellarix.framework.callback.OptCallBack;

public class UIUtil {

    /**
     * Views shrink a little while pressed. Null views are skipped; clicks still go through.
     */
    @SuppressLint("ClickableViewAccessibility")
    public static void setOnTouchScale(View... views) {
        for (View view : views) {
            if (view == null) {
                continue;
            }
            view.setOnTouchListener((v, event) -> {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_DOWN) {
                    v.setScaleX(0.95f);
                    v.setScaleY(0.95f);
                } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    v.setScaleX(1f);
                    v.setScaleY(1f);
                }
                return false;
            });
        }
    }

    /**
     * After layout, tells the callback Boolean true when the text of any view is wider than the
     * room it has (so it would be cut off), else false.
     */
    public static void isTextEllipsis(OptCallBack cb, TextView... views) {
        View first = null;
        for (TextView view : views) {
            if (view != null) {
                first = view;
                break;
            }
        }
        if (first == null) {
            cb.onComplete(false);
            return;
        }
        first.post(() -> {
            try {
                boolean cut = false;
                for (TextView view : views) {
                    if (view == null) {
                        continue;
                    }
                    int room = view.getWidth() - view.getTotalPaddingLeft() - view.getTotalPaddingRight();
                    if (room > 0 && view.getPaint().measureText(String.valueOf(view.getText())) > room) {
                        cut = true;
                    }
                }
                cb.onComplete(cut);
            } catch (Exception e) {
                cb.onError(e);
            }
        });
    }
}
