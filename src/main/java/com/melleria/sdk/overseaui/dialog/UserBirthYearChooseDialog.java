/*
 * A birth-year picker built on BaseCommonDialog. The constructor sets the content layout and a
 * sub-view listener, and that listener fills the title, the NumberPicker range and the confirm
 * button once the content view exists.
 */
package com.melleria.sdk.overseaui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.overseaui.base.BaseCommonDialog;
import com.melleria.sdk.utils.SeaResUtil;
import com.pellarix.framework.callback.SingleCall;

import java.util.Calendar;

/**
 * Asks for the user's birth year. Confirm hands the chosen year (Integer) to onChosen; closing it
 * goes to the close or back listener instead.
 */
public class UserBirthYearChooseDialog extends BaseCommonDialog {

    private final Activity mActivity;
    private final SingleCall<Object> mOnChosen;

    public UserBirthYearChooseDialog(Activity activity, SingleCall<Object> onChosen) {
        super(activity);
        mActivity = activity;
        mOnChosen = onChosen;
        setCloseVisible(View.VISIBLE);
        setContentView("ltsea_birth_year_dialog", true);
        // initView needs the inflated content, so it runs from this listener rather than directly
        // in the constructor. The hashCode argument is ignored.
        setOnCreateSubViewListener((view, hashCode) -> initView(view));
    }

    private void initView(View view) {
        TextView title = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_tv_dialog_title"));
        title.setText(SeaResUtil.getString("lt_login_common_birth_year_title"));

        // The last 100 years, starting at twenty years ago.
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);
        NumberPicker picker = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_np_birth_year"));
        // If this year is Y, the picker spans Y-100 to Y inclusive, which is 101 values, and it
        // opens on Y-20.
        picker.setMinValue(thisYear - 100);
        picker.setMaxValue(thisYear);
        picker.setValue(thisYear - 20);
        // Without wrap, scrolling stops at the oldest year and at the current year instead of
        // jumping from one to the other.
        picker.setWrapSelectorWheel(false);

        Button confirm = view.findViewById(ResUtil.getResId(mActivity, "id", "lt_btn_confirm"));
        confirm.setText(SeaResUtil.getString("lt_other_common_confirm"));
        // Confirm only passes the picked year on. It does not dismiss the dialog, and it does
        // nothing when onChosen is null.
        confirm.setOnClickListener(v -> {
            if (mOnChosen != null) {
                mOnChosen.call(picker.getValue());
            }
        });
    }
}
