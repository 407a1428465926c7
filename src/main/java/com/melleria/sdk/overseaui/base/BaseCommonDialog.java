package com.melleria.sdk.overseaui.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.melleria.base.utils.ResUtil;
import com.pellarix.framework.callback.SingleCall;

/**
 * Base of the SDK dialogs: a frame with a close button around a named layout, sized as a share of
 * the screen by orientation. The listener fills the layout when the dialog is created (its first
 * show), so subclass setters may be called until then.
 */
public class BaseCommonDialog extends Dialog {

    // Share of the screen width/height; -1 wraps the content.
    protected float mPortraitWidthRatio = 0.9F;
    protected float mLandscapeWidthRatio = 0.55F;
    protected float mLandscapeHeightRatio = -1F;
    private float mPortraitHeightRatio = -1F;

    private final View mFrame;
    private final ViewGroup mContentArea;
    private final View mCloseView;
    private View mSubView;

    private IOnCreateSubViewListener mOnCreateSubViewListener;
    private SingleCall<Object> mCloseListener;
    private SingleCall<Object> mBackListener;

    public interface IOnCreateSubViewListener {
        void setSubViewAction(View view, int hashCode);
    }

    public BaseCommonDialog(Activity activity) {
        super(activity, ResUtil.getResId(activity, "style", "LtSeaDialog"));
        mFrame = LayoutInflater.from(getContext()).inflate(ResUtil.getResId(activity, "layout", "ltsea_base_dialog"), null);
        mContentArea = mFrame.findViewById(ResUtil.getResId(activity, "id", "lt_fl_dialog_content"));
        mCloseView = mFrame.findViewById(ResUtil.getResId(activity, "id", "lt_iv_dialog_close"));
        // The close listener runs first, so it may pop this dialog from DialogStack itself.
        mCloseView.setOnClickListener(v -> {
            if (mCloseListener != null) {
                mCloseListener.call(null);
            }
            dismiss();
        });
        // Only the back key cancels (when cancelable); touches outside do not.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(dialog -> {
            if (mBackListener != null) {
                mBackListener.call(null);
            }
        });
    }

    /**
     * Inflates the named layout into the frame. cancelable lets the back key close the dialog.
     */
    public void setContentView(String layoutName, boolean cancelable) {
        mContentArea.removeAllViews();
        mSubView = LayoutInflater.from(getContext()).inflate(ResUtil.getResId(getContext(), "layout", layoutName), mContentArea, false);
        mContentArea.addView(mSubView);
        setCancelable(cancelable);
        setContentView(mFrame);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mOnCreateSubViewListener != null && mSubView != null) {
            mOnCreateSubViewListener.setSubViewAction(mSubView, hashCode());
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        applyLayoutRatio();
    }

    public void setLayoutRatio(float portraitWidth, float portraitHeight, float landscapeWidth, float landscapeHeight) {
        mPortraitWidthRatio = portraitWidth;
        mPortraitHeightRatio = portraitHeight;
        mLandscapeWidthRatio = landscapeWidth;
        mLandscapeHeightRatio = landscapeHeight;
        if (isShowing()) {
            applyLayoutRatio();
        }
    }

    private void applyLayoutRatio() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        boolean landscape = getContext().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        float width = landscape ? mLandscapeWidthRatio : mPortraitWidthRatio;
        float height = landscape ? mLandscapeHeightRatio : mPortraitHeightRatio;
        window.setLayout(width > 0 ? (int) (dm.widthPixels * width) : WindowManager.LayoutParams.WRAP_CONTENT,
                height > 0 ? (int) (dm.heightPixels * height) : WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public void setCloseVisible(int visibility) {
        mCloseView.setVisibility(visibility);
    }

    public void setOnCreateSubViewListener(IOnCreateSubViewListener listener) {
        mOnCreateSubViewListener = listener;
    }

    /**
     * Called when the close button is tapped; the dialog is dismissed after it.
     */
    public void setCloseListener(SingleCall<Object> closeListener) {
        mCloseListener = closeListener;
    }

    /**
     * Called after the back key has closed the dialog.
     */
    public void setBackListener(SingleCall<Object> backListener) {
        mBackListener = backListener;
    }
}
