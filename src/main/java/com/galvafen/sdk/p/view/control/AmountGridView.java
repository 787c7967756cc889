/*
 * A GridView for amount choices that reports its first draw once and restyles its cells from the
 * adapter's selection flags without a full rebind. onItemSeleteChange walks the models by index
 * and takes getChildAt(i) for each, a visible child index, so model i maps to child i while the
 * first visible cell is position 0. The last cell is taken to be the custom-amount field, which is
 * emptied and unfocused whenever it is not the selected entry.
 */
package com.galvafen.sdk.p.view.control;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.widget.GridView;

import com.galvafen.sdk.p.model.PayAmountModel;
import com.galvafen.sdk.p.view.adapter.GalvaFenPayAmountGridAdapter;

import java.util.ArrayList;

/**
 * Expects a GalvaFenPayAmountGridAdapter as its adapter; onItemSeleteChange casts to it.
 */
public class AmountGridView extends GridView {
    private boolean isFristDraw = false;
    private OnFristDrawFinish onFristDrawFinish;

    public AmountGridView(Context context) {
        super(context);
    }

    public AmountGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setSelection(int position) {
        super.setSelection(position);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The flag is set after every draw, so the callback runs on the first draw only; a
        // callback set after that draw is never called.
        if (null != onFristDrawFinish && !isFristDraw) {
            onFristDrawFinish.onDrasFinish();
        }
        isFristDraw = true;
    }

    public void notifyDataItemChange(int position) {

        // getChildAt counts visible children, so position is a child index here, not an adapter
        // position.
        View itemView = getChildAt(position);
        itemView.setSelected(true);

    }

    public void setFristDrawFinish(OnFristDrawFinish onFristDrawFinish) {
        this.onFristDrawFinish = onFristDrawFinish;
    }

    public interface OnFristDrawFinish {
        public void onDrasFinish();
    }

    public void onItemSeleteChange() {
        GalvaFenPayAmountGridAdapter galvaFenPayAmountGridAdapter = (GalvaFenPayAmountGridAdapter) getAdapter();
        ArrayList<PayAmountModel> payAmountModels = galvaFenPayAmountGridAdapter.getData();
        for (int i = 0; i < payAmountModels.size(); i++) {

            // Each child's tag is the holder the adapter stored, so changeItemSeleted can recolour
            // it in place.
            View view = getChildAt(i);
            changeItemSeleted(view, payAmountModels.get(i).isSeleted());
        }

        // The child at the last model index is read as the custom-amount cell.
        View itemView = getChildAt(payAmountModels.size() - 1);
        GalvaFenPayAmountGridAdapter.PayAmountGridViewHolder payAmountGridViewHolder = (GalvaFenPayAmountGridAdapter.PayAmountGridViewHolder) itemView.getTag();

        if (!payAmountModels.get(payAmountModels.size() - 1).isSeleted()) {
            // The adapter's watcher stores -1 for this empty text, so the custom amount is
            // dropped with its text.
            payAmountGridViewHolder.amount_et.setText(null);
            payAmountGridViewHolder.amount_et.clearFocus();
        }
    }

    public void changeItemSeleted(View itemView, boolean isSeleted) {
        GalvaFenPayAmountGridAdapter.PayAmountGridViewHolder payAmountGridViewHolder = (GalvaFenPayAmountGridAdapter.PayAmountGridViewHolder) itemView.getTag();
        payAmountGridViewHolder.changeColor(isSeleted);
    }
}
