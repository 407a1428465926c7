/*
 * Binds each ListItemBean to a row of the sign-in list, inflating a new row only when the list has
 * none to recycle. getView resolves the row's views by resource name and fills them from the item.
 * It then tags the row with a ViewHolder that click handlers can read.
 */
package com.melleria.sdk.overseaui.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melleria.base.utils.ResUtil;
import com.melleria.sdk.bean.ListItemBean;
import com.melleria.sdk.utils.SeaResUtil;

import java.util.List;

/**
 * Sign-in rows of the account dialog: icon, name, colours of the item, and a "bound" mark for
 * channels already bound. Each row's tag is a ViewHolder with the item's plug-in tag and name.
 */
public class AccountConnectListAdapter extends ArrayAdapter<ListItemBean> {

    private final Activity mActivity;
    private final int mLayoutResId;

    public AccountConnectListAdapter(Activity activity, int layoutResId, List<ListItemBean> items) {
        super(activity, layoutResId, items);
        mActivity = activity;
        mLayoutResId = layoutResId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView : LayoutInflater.from(mActivity).inflate(mLayoutResId, parent, false);
        ListItemBean item = getItem(position);
        // The item's colour resource is resolved once and used for both the name and the bound
        // mark.
        int textColor = mActivity.getResources().getColor(item.getTextColorId());

        row.setBackgroundResource(item.getBackgroundId());
        ImageView icon = row.findViewById(ResUtil.getResId(mActivity, "id", "lt_iv_item_icon"));
        icon.setImageResource(item.getIconId());
        TextView name = row.findViewById(ResUtil.getResId(mActivity, "id", "lt_tv_item_name"));
        name.setText(item.getItemName());
        name.setTextColor(textColor);
        TextView bound = row.findViewById(ResUtil.getResId(mActivity, "id", "lt_tv_item_bound"));
        bound.setText(SeaResUtil.getString("lt_login_common_bound"));
        bound.setTextColor(textColor);
        // Visibility is set both ways on every call, because a recycled row may still show the
        // mark of a bound item it held before. The background and icon are reset each time for the
        // same reason.
        bound.setVisibility(item.isBind() ? View.VISIBLE : View.GONE);

        // The holder carries data only, no view references. A new one on each call means a reused
        // row's tag always names the item now at this position.
        ViewHolder holder = new ViewHolder();
        holder.tag = item.getTag();
        holder.channelName = item.getItemName();
        row.setTag(holder);
        return row;
    }

    public static class ViewHolder {
        public String tag;
        public String channelName;
    }
}
