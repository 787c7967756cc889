/*
 * Binds a list of payment methods to list rows and tracks which one is chosen. getView reuses
 * inflated rows through a ViewHolder kept in the row tag, looks up layout and view ids by name at
 * runtime, and paints each row from the model's icon, name and selected flag. The selection lives
 * on the PayMethodType objects themselves: changeItemSeleted clears every flag, sets one and
 * rebinds the list, and onSeleted reads the choice back. The adapter holds the caller's list
 * itself, so flags set here show in that list too.
 */
package com.galvafen.sdk.p.view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.model.PayMethodType;

import java.util.ArrayList;

public class GalvaFenPayAdapter extends BaseAdapter {

    private ArrayList<PayMethodType> payMethods;
    private Activity mActivity;

    public GalvaFenPayAdapter(ArrayList<PayMethodType> payMethods, Activity activity) {
        this.payMethods = payMethods;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return payMethods.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the boxed position, not the PayMethodType at that position.
        return i;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a fresh row is inflated and searched for its children; a recycled row reuses the
        // views cached in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            int resource = GalvaFenResourceUtils.getLayout(mActivity, "xy_pay_list_item");
            convertView = LayoutInflater.from(mActivity).inflate(resource, null);
            holder.payMethodIc = (ImageView) convertView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_pay_list_item_method_ic"));
            holder.payMethodName = (TextView) convertView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xy_pay_list_item_method_name"));
            holder.paySeleteIc = (ImageView) convertView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xyw_pay_list_item_selete"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        PayMethodType payMethodType = payMethods.get(position);

        // An icon equal to the default one means the method has no icon of its own, so the image
        // is hidden and GONE lets it take no space.
        if (payMethodType.getIcon() == PayMethodType.getDefaultIcon()) {
            holder.payMethodIc.setVisibility(View.GONE);
        } else {
            holder.payMethodIc.setBackgroundResource(payMethodType.getIcon());
            holder.payMethodIc.setVisibility(View.VISIBLE);
        }
        holder.payMethodName.setText(payMethodType.getShowName());

        // Landscape highlights the whole row; portrait swaps the selection icon.
        if (DeviceUtils.App.isLandscape(mActivity)) {
            int bgColor = payMethodType.isSelected() ? Color.WHITE : Color.TRANSPARENT;
            convertView.setBackgroundColor(bgColor);
        } else {
            if (payMethodType.isSelected()) {
                holder.paySeleteIc.setImageResource(GalvaFenResourceUtils.getDrawable(mActivity, "xyw_pay_item_selected_pic"));
            } else {
                holder.paySeleteIc.setImageResource(GalvaFenResourceUtils.getDrawable(mActivity, "xyw_pay_item_nor"));
            }
        }

        return convertView;
    }


    /**
     * Passing false leaves no method selected, since every flag has just been cleared; position
     * must be within the list or get throws.
     */
    public void changeItemSeleted(boolean isSelected, int position) {
        clearSeleted();
        payMethods.get(position).setSelected(isSelected);
        // The change makes the list rebind every row, which redraws the highlight or the
        // selection icon.
        notifyDataSetChanged();
    }

    public void clearSeleted() {
        for (PayMethodType payMethodType : payMethods) {
            payMethodType.setSelected(false);
        }
    }

    /**
     * Returns the first selected method in list order; with none selected it falls back to the
     * first method, and on an empty list get(0) throws IndexOutOfBoundsException.
     */
    public PayMethodType onSeleted() {
        for (PayMethodType payMethodType : payMethods) {
            if (payMethodType.isSelected()) {
                return payMethodType;
            }
        }

        return payMethods.get(0);
    }

    /**
     * Caches the three child views of a row so later binds of a recycled row skip findViewById.
     */
    static class ViewHolder {
        public ImageView payMethodIc;
        public TextView payMethodName;
        public ImageView paySeleteIc;
    }
}
