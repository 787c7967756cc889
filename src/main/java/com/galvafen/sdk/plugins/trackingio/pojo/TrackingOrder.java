/*
 * Holds one order for tracking: transaction id, integer amount, currency type and a free-form
 * extension, with a validity check that logs the whole order first.
 */
package com.galvafen.sdk.plugins.trackingio.pojo;

import com.galvafen.sdk.common.utils.LogUtils;

public class TrackingOrder {
    private String transactionId;
    private int currencyAmount;
    private String currencyType;
    private String extension;


    /**
     * The currency setter is private and only called here, so every order reports CNY.
     */
    public TrackingOrder() {
        setCurrencyType("CNY");
    }

    private void setCurrencyType(String type) {
        this.currencyType = type;
    }

    public int getCurrencyAmount() {
        return currencyAmount;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getExtension() {
        return extension;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Logs the full toString before deciding, so rejected orders still leave a log line showing
     * their fields.
     */
    public boolean legal(){
        LogUtils.i("TrackingOrder: "+toString());
        // A null or empty transaction id is rejected. The amount must be at
        // least 1.
        return getTransactionId() != null && !"".equals(getTransactionId()) && getCurrencyAmount() >= 1;
    }

    public void setCurrencyAmount(int currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }


    private String formatKey(String key){
        return key+":";
    }
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(formatKey("transactionId")).append(getTransactionId()).append(", ");
        builder.append(formatKey("currencyType")).append(getCurrencyType()).append(", ");
        builder.append(formatKey("extension")).append(getExtension()).append(", ");
        builder.append(formatKey("currencyAmount")).append(getCurrencyAmount());
        // The prefix is inserted after the body is built. An order with id "a1", amount 5 and no
        // extension gives "[ transactionId:a1, currencyType:CNY, extension:null, currencyAmount:5
        // ]", because a null field appends as "null".
        builder.insert(0,"[ ").append(" ]");
        return builder.toString();
    }
}
