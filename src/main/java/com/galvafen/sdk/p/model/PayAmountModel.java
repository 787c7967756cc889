/*
 * Mutable cell model for the variable-amount grid: amount and selection can change after creation,
 * while the custom-input flag is fixed.
 */
package com.galvafen.sdk.p.model;

/**
 * 不定额支付的金额格子。amount 单位为元, -1 表示没有金额;
 * isOther 标记自定义输入金额的格子(须放在最后)。
 */
public class PayAmountModel {

    private int amount;
    private boolean seleted;
    private final boolean isOther;

    public PayAmountModel(int amount, boolean seleted, boolean isOther) {
        this.amount = amount;
        this.seleted = seleted;
        this.isOther = isOther;
    }

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public boolean isSeleted() {
        return seleted;
    }

    /**
     * Only this cell's flag changes; keeping a single cell selected is left to whoever holds the
     * list.
     */
    public void setSeleted(boolean seleted) {
        this.seleted = seleted;
    }

    public boolean isOther() {
        return isOther;
    }
}
