/*
 * Builds a tip dialog with a title, a message and two buttons. Texts and click listeners are
 * stored through chained setters and applied only when the base dialog's sub-view listener runs
 * initView on the inflated layout. initView binds the views and fills the title and message,
 * optionally turning part of the message into a colored clickable link. It then picks the short or
 * long button area: the short area is used unless the button check reports true or setBtn forces
 * long buttons, in which case showLongButton swaps in the long-area buttons. All setters,
 * including both button texts and listeners, must be called before the view is set up.
 */
package com.melleria.sdk.overseaui.dialog;

import android.app.Activity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melleria.base.utils.PreCheck;
import com.melleria.base.utils.ResUtil;
import com.melleria.base.utils.UIUtil;
import com.melleria.sdk.overseaui.base.BaseCommonDialog;
import com.pellarix.framework.callback.OptCallBack;
import com.pellarix.framework.log.MLog;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OverseaTipsDialog extends BaseCommonDialog {

    private TextView tvTitle;
    private TextView tvContentTips;

    private Button mBtnCancel;
    private Button mBtnConfirm;

    private LinearLayout mLlShortButtonArea;
    private LinearLayout mLlLongButtonArea;

    /**
     * The title is stored with newlines already replaced by spaces; msg is kept as given.
     */
    private String title;
    private String msg;
    private View.OnClickListener msgListener;
    private String mCancelButtonText;
    private View.OnClickListener mCancelButtonListener;
    private String mConfirmButtonText;
    private View.OnClickListener mConfirmButtonListener;
    private Activity mContext;
    private boolean mNeedClickContent = false;// 是否需要自定义内容文本
    private String mClickContent;// 需要响应事件的文本
    private boolean mNoLeft = false;//为true时隐藏取消按钮



    /**
     * When mNeedAutoBtn is true the layout follows the button-text check. When it is false,
     * isLongBtn alone decides whether the long area is used.
     */
    private boolean mNeedAutoBtn = true;
    private boolean isLongBtn = true;




    public OverseaTipsDialog(Activity activity, boolean noLeft) {
        super(activity);
        mContext = activity;
        mNoLeft = noLeft;
        setLayoutRatio(mPortraitWidthRatio, -1F, mLandscapeWidthRatio, mLandscapeHeightRatio);
        setContentView("ltsea_common_dialog", true);
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int hashCode) {
                initView(view);
            }
        });
    }

    /**
     * Used when part of the message should be a link. The link is built only if needClickContent
     * is true and clickContent is not blank, and its listener comes from setMessage(msg,
     * listener).
     */
    public OverseaTipsDialog(Activity activity, boolean noLeft, boolean needClickContent, String clickContent) {
        super(activity);
        mContext = activity;
        mNeedClickContent = needClickContent;
        mClickContent = clickContent;
        mNoLeft = noLeft;
        setContentView("ltsea_common_dialog", true);
        setOnCreateSubViewListener(new IOnCreateSubViewListener() {
            @Override
            public void setSubViewAction(View view, int hashCode) {
                initView(view);
            }
        });
    }

    /**
     * Replaces only "\n", so "Bind\nAccount" becomes "Bind Account". A null input returns an empty
     * string instead of null.
     */
    public static String replaceAllBlank(String str) {
        String reString = "";
        if (str != null) {
            Pattern pattern = Pattern.compile("\n");
            Matcher matcher = pattern.matcher(str);
            reString = matcher.replaceAll(" ");
        }

        return reString;
    }

    private void initView(final View view) {
        if (mContext == null) {
            return;
        }
        // Any exception below, such as one from a null button text, is logged and ends setup
        // early. Later steps, including wiring the button listeners, are then skipped.
        try {
            mLlShortButtonArea = view.findViewById(ResUtil.getResId(mContext, "id", "lt_ll_short_button_area"));
            mLlLongButtonArea = view.findViewById(ResUtil.getResId(mContext, "id", "lt_ll_long_button_area"));
            tvTitle = view.findViewById(ResUtil.getResId(mContext, "id", "lt_tv_dialog_title"));
            tvContentTips = view.findViewById(ResUtil.getResId(mContext, "id", "lt_tv_dialog_content"));
            mBtnCancel = view.findViewById(ResUtil.getResId(mContext, "id", "lt_btn_cancel"));
            mBtnConfirm = view.findViewById(ResUtil.getResId(mContext, "id", "lt_btn_confirm"));

            if (tvTitle != null) {
                tvTitle.setText(title);
            }

            if (tvContentTips != null) {
                if (mNeedClickContent && !PreCheck.isAnyBlank(mClickContent)) {
                    setClickMsg(tvContentTips);
                } else {
                    tvContentTips.setText(msg);
                }

            }

            // Both button texts must already be set; a null text throws here and the catch skips
            // the rest of the setup.
            mBtnCancel.setText(mCancelButtonText.replace("\n", " "));
            mBtnConfirm.setText(mConfirmButtonText.replace("\n", " "));

            // 判断是否需要显示两行按钮的格式

            if (mNeedAutoBtn){
                // showLongButton re-texts and re-wires the long buttons itself, so the switch
                // works whether this callback runs right away or later.
                UIUtil.isTextEllipsis(new OptCallBack() {
                    @Override
                    public void onComplete(Object result, Object... objects) {
                        // result must be non-null; only a Boolean true switches to the long area.
                        if (result.equals(true)) {
                            showLongButton(view);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }
                },mBtnCancel,mBtnConfirm);
            }else {
                if (isLongBtn){
                    showLongButton(view);
                }
            }

            // Wires whichever buttons mBtnCancel and mBtnConfirm point to at this moment: the long
            // ones if showLongButton already ran, otherwise the short ones.
            initButtonAction();

        } catch (Exception e) {
            MLog.e(e);
        }
    }

    /**
     * initView reads this value only when it runs, so calling the setter after the view is set up
     * does not change the shown title.
     */
    public OverseaTipsDialog setTitle(String title) {
        this.title = replaceAllBlank(title);
        return this;
    }

    public OverseaTipsDialog setMessage(String msg) {
        this.msg = msg;
        return this;
    }



    /**
     * auto true lets the text check choose the layout. auto false with isLong true forces the long
     * area, and with isLong false keeps the short one.
     */
    public void setBtn(boolean auto, boolean isLong){
        mNeedAutoBtn = auto;
        isLongBtn = isLong;
    }


    /**
     * Unlike the other setters this returns nothing. The listener is used only when the message is
     * rendered through setClickMsg.
     */
    public void setMessage(String msg, View.OnClickListener listener) {
        this.msg = msg;
        this.msgListener = listener;
    }

    public OverseaTipsDialog setLeftButton(String leftBtnText, View.OnClickListener leftBtnListener) {
        mCancelButtonText = leftBtnText;
        mCancelButtonListener = leftBtnListener;
        return this;
    }

    public OverseaTipsDialog setRightButton(String rightBtnText, View.OnClickListener rightBtnListener) {
        mConfirmButtonText = rightBtnText;
        mConfirmButtonListener = rightBtnListener;
        return this;
    }

    private void setClickMsg(TextView textView) {
        try {
            final SpannableString ss = new SpannableString(msg);

            ClickableSpan clickableSpan = new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    // 设置文本的点击事件
                    if (msgListener != null) {
                        msgListener.onClick(widget);
                    }
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    // 去掉下划线,这里不要进行文本颜色的设置。
                    ds.setUnderlineText(false);
                }
            };

            // The span starts where mClickContent first appears in msg, or at 0 if it is absent,
            // and runs for its length; the value 4 applies only if it is blank. Example: msg "Read
            // the Privacy Policy" with "Privacy Policy" gives start 9 and length 14, so the span
            // covers 9 to 23.
            String linkTips = mClickContent;
            int clickLength = 4;
            int start = 0;

            if (!PreCheck.isAnyBlank(linkTips)) {
                clickLength = linkTips.length();
                start = msg.indexOf(linkTips);

            }

            if (start < 0) {
                start = 0;
            }

            // The link color comes only from this span, because the ClickableSpan's
            // updateDrawState sets just the underline. Both spans are applied over the same range.
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(
                    mContext.getResources().getColor(
                            ResUtil.getResId(mContext, "color", "lt_sea_company_primary_color")
                    )
            );
            try {
                // A message no longer than the link text is colored and made clickable in full.
                if (msg.length() <= clickLength) {
                    ss.setSpan(foregroundColorSpan, 0, msg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ss.setSpan(clickableSpan, 0, msg.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                } else {

                    ss.setSpan(foregroundColorSpan, start, start + clickLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    ss.setSpan(clickableSpan, start, start + clickLength, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                }
            } catch (Exception e) {
                MLog.e(e);
            }

            // 设置TextView可点击
            textView.setMovementMethod(LinkMovementMethod.getInstance());
            textView.setText(ss);
        } catch (Exception e) {
            MLog.e(e);
        }
    }

    private void showLongButton(View view){
        // Does nothing unless both button areas were found.
        if (mLlShortButtonArea != null && mLlLongButtonArea != null) {
            mLlShortButtonArea.setVisibility(View.GONE);
            mLlLongButtonArea.setVisibility(View.VISIBLE);
            // Repoints the button fields to the long-area buttons, so the texts, the no-left
            // hiding and the listeners are applied to them again.
            mBtnCancel = view.findViewById(ResUtil.getResId(mContext, "id", "lt_btn_cancel_long_text"));
            mBtnConfirm = view.findViewById(ResUtil.getResId(mContext, "id", "lt_btn_confirm_long_text"));

            mBtnCancel.setText(mCancelButtonText.replace("\n", " "));
            mBtnConfirm.setText(mConfirmButtonText.replace("\n", " "));

            initButtonAction();
        }
    }

    private void initButtonAction() {
        UIUtil.setOnTouchScale(mBtnCancel, mBtnConfirm);
        if (mBtnCancel != null) {
            // noLeft hides only the left (cancel) button; the confirm button is always shown.
            if (mNoLeft)mBtnCancel.setVisibility(View.GONE);
            mBtnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listeners are called without a null check, so setLeftButton and
                    // setRightButton must supply non-null listeners before either button is
                    // tapped.
                    mCancelButtonListener.onClick(v);
                }
            });
        }
        if (mBtnConfirm != null) {
            mBtnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mConfirmButtonListener.onClick(v);
                }
            });
        }
    }

}
