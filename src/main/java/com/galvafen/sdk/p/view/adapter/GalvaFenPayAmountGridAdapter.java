/*
 * Binds amount choices to grid cells: the entry flagged isOther shows an editable field for a
 * custom amount, every other entry shows its fixed number. Selection flags live on the
 * PayAmountModel objects; setItmeSeleted clears them all and sets one but does not rebind, so the
 * cells are restyled elsewhere, as AmountGridView.onItemSeleteChange does. The custom field's
 * watcher writes what is typed into the last element of the list, whatever position it was bound
 * at, so the custom entry has to be the final item. onSeleted reads back the chosen model, or null
 * when nothing is chosen.
 */
package com.galvafen.sdk.p.view.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;
import com.galvafen.sdk.p.model.PayAmountModel;

import java.util.ArrayList;

public class GalvaFenPayAmountGridAdapter extends BaseAdapter {

    private ArrayList<PayAmountModel> payAmountArr;
    private Activity mActivity;
    private OnInputAmountListener onInputAmountListener;

    public GalvaFenPayAmountGridAdapter(ArrayList<PayAmountModel> payAmountArr, Activity activity) {
        this.payAmountArr = payAmountArr;
        this.mActivity = activity;
    }

    @Override
    public int getCount() {
        return payAmountArr.size();
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        PayAmountGridViewHolder holder = null;
        if (convertView == null) {
            holder = new PayAmountGridViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(GalvaFenResourceUtils.getLayout(mActivity, "xyw_pay_amount_gride_item"), null);
            holder.amount_et = (EditText) convertView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xyw_amount_pay_et"));
            holder.amount_tv = (TextView) convertView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xyw_amount_pay_tv"));
            holder.amount_symbol_tv = (TextView) convertView.findViewById(GalvaFenResourceUtils.getId(mActivity, "xyw_amount_pay_symbol_tv"));
            convertView.setTag(holder);
            // itemView is only set on a fresh inflate; a recycled holder keeps it from that first
            // bind, and changeColor below needs it.
            holder.itemView = convertView;
        } else {
            holder = (PayAmountGridViewHolder) convertView.getTag();
        }

        final PayAmountModel payAmountModel = payAmountArr.get(position);
        // Colours are applied on every bind because a recycled cell still carries the colours of
        // the entry it showed before.
        holder.changeColor(payAmountModel.isSeleted());
        if (payAmountModel.isOther()) {
            holder.amount_et.setVisibility(View.VISIBLE);
            holder.amount_symbol_tv.setVisibility(View.GONE);
            holder.amount_tv.setVisibility(View.GONE);
            // The field shows a fixed hint while it is empty.
            holder.amount_et.setHint("其它金额");
            // A row is bound many times; the watcher of its last bind goes before a new one is added.
            holder.amount_et.removeTextChangedListener(holder.amountWatcher);
            holder.amount_et.addTextChangedListener(holder.amountWatcher = new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Empty text stores -1 (no amount), so a cleared field is not paid. The
                    // listener must be set before the user types. Integer.parseInt throws on
                    // text that is not digits or that exceeds int range.
                    if (!StringUtils.isEmpty(s.toString())) {
                        // The listener is told before parsing, so it is called even when the text
                        // then fails to parse.
                        onInputAmountListener.onInputAmount();
                        int Amount = Integer.parseInt(s.toString());
                        // The amount goes to the last element, not to position; for example with
                        // six entries and the custom one at index 5, typing 50 sets index 5 to 50.
                        payAmountArr.get(payAmountArr.size() - 1).setAmount(Amount);
                    } else {
                        payAmountArr.get(payAmountArr.size() - 1).setAmount(-1);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        } else {
            holder.amount_et.setVisibility(View.GONE);
            holder.amount_symbol_tv.setVisibility(View.VISIBLE);
            holder.amount_tv.setVisibility(View.VISIBLE);
            // Concatenating with an empty string turns the int amount into text.
            holder.amount_tv.setText("" + payAmountModel.getAmount());
            // setText(null) fires onTextChanged with empty text; a watcher this row kept from a
            // custom-amount bind stores -1, matching the emptied field.
            holder.amount_et.setText(null);
        }


        return convertView;
    }

    /**
     * Only the model flags change; nothing is redrawn here. position must be within the list or
     * get throws.
     */
    public void setItmeSeleted(int position) {
        clearSeleted();
        payAmountArr.get(position).setSeleted(true);
    }

    public void clearSeleted() {
        for (PayAmountModel payAmountModel : payAmountArr) {
            payAmountModel.setSeleted(false);
        }
    }

    /**
     * Returns the first selected model in list order, or null when none is selected, unlike
     * GalvaFenPayAdapter.onSeleted which falls back to the first entry.
     */
    public PayAmountModel onSeleted() {
        for (PayAmountModel payAmountModel : payAmountArr) {
            if (payAmountModel.isSeleted()) {
                return payAmountModel;
            }
        }

        return null;
    }


    /**
     * An inner, non-static class so changeColor can reach the adapter's mActivity for drawable
     * lookups.
     */
    public class PayAmountGridViewHolder {
        public TextView amount_tv;
        public EditText amount_et;
        public TextView amount_symbol_tv;
        /**
         * Kept so the next bind of this cell can remove the watcher it added before adding a new
         * one.
         */
        private TextWatcher amountWatcher;

        private View itemView;

        /**
         * Selected cells get #ee3c30 text and the selected background; all others get #999999 text
         * and the normal background, both drawables found by name.
         */
        public void changeColor(boolean isSeleted) {
            if (isSeleted) {
                amount_et.setTextColor(new Color().parseColor("#ee3c30"));
                amount_tv.setTextColor(new Color().parseColor("#ee3c30"));
                amount_symbol_tv.setTextColor(new Color().parseColor("#ee3c30"));
                itemView.setBackgroundResource(GalvaFenResourceUtils.getDrawable(mActivity, "xyw_amount_text_bg_seleted"));
            } else {
                amount_et.setTextColor(new Color().parseColor("#999999"));
                amount_tv.setTextColor(new Color().parseColor("#999999"));
                amount_symbol_tv.setTextColor(new Color().parseColor("#999999"));
                itemView.setBackgroundResource(GalvaFenResourceUtils.getDrawable(mActivity, "xyw_amount_text_bg_normal"));
            }
        }
    }

    public void setOnInputAmountListener(OnInputAmountListener onInputAmountListener) {
        this.onInputAmountListener = onInputAmountListener;
    }

    public interface OnInputAmountListener {
        void onInputAmount();
    }

    /**
     * Returns the adapter's live list, so changes made to it change what the adapter binds.
     */
    public ArrayList<PayAmountModel> getData() {
        return payAmountArr;
    }
}
