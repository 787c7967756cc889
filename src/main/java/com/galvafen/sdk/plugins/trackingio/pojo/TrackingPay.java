/*
 * Holds one payment for tracking: transaction id, integer amount, currency, product, payment
 * channel and content type. The constructor fills currency and channel defaults. The setters for
 * those two swap an empty string for the same defaults. legal() logs the whole record and checks
 * only the id and the amount. PChannel and Currency give the string constants that callers are
 * expected to pass.
 */
package com.galvafen.sdk.plugins.trackingio.pojo;

import com.galvafen.sdk.common.utils.LogUtils;

public class TrackingPay {
    private String transactionId;
    private int currencyAmount;
    private String currencyType;
    private String productName;
    private String productId;
    private int productCount;
    private String payChannel;
    private String contentType;

    /**
     * Both defaults go through the setters, so the empty-string fallback logic stays in one place.
     */
    public TrackingPay() {
        setCurrencyType(Currency.CNY);
        setPayChannel(PChannel.ALIPAY);
    }

    public String getContentType() {
        return contentType;
    }

    public int getCurrencyAmount() {
        return currencyAmount;
    }

    public String getCurrencyType() {
        return currencyType;
    }

    public String getPayChannel() {
        return payChannel;
    }

    public int getProductCount() {
        return productCount;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public String getTransactionId() {
        return transactionId;
    }

    /**
     * Logging happens before validation, so a rejected payment is still visible in the log with
     * all its fields.
     */
    public boolean legal() {
        LogUtils.i("TrackingPay: "+toString());
        // A null or empty transaction id is rejected. The amount must be at
        // least 1. Product, channel and content fields are not checked.
        return getTransactionId() != null && !"".equals(getTransactionId()) && getCurrencyAmount() >= 1;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setCurrencyAmount(int currencyAmount) {
        this.currencyAmount = currencyAmount;
    }

    /**
     * This setter is package-private, so outside this package the currency can only stay CNY. Only
     * an empty string falls back to CNY; null is stored as given and prints as "null".
     */
    void setCurrencyType(String currencyType) {
        if("".equals(currencyType)){
            this.currencyType = Currency.CNY;
        }else {
            this.currencyType = currencyType;
        }
    }

    /**
     * Only an empty string falls back to "alipay", so setPayChannel("") gives "alipay". A null is
     * stored unchanged.
     */
    public void setPayChannel(String payChannel) {
        if("".equals(payChannel)){
            this.payChannel = PChannel.ALIPAY;
        }else {
            this.payChannel = payChannel;
        }
    }

    public void setProductCount(int productCount) {
        this.productCount = productCount;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }


    /**
     * Channel names accepted by setPayChannel; any other string is stored as-is.
     */
    public interface PChannel{
        String ALIPAY = "alipay";
        String UNIONPAY = "unionpay";
        String WEIXINPAY = "weixinpay";
        String YEEPAY = "yeepay";
    }

    public interface Currency{
        String CNY = "CNY";
        String USD = "USD";
    }

    private String formatKey(String key){
        return key+":";
    }
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append(formatKey("transactionId")).append(getTransactionId()).append(", ");
        builder.append(formatKey("currencyType")).append(getCurrencyType()).append(", ");
        builder.append(formatKey("currencyAmount")).append(getCurrencyAmount()).append(", ");
        builder.append(formatKey("productName")).append(getProductName()).append(", ");
        builder.append(formatKey("productId")).append(getProductId()).append(", ");
        builder.append(formatKey("productCount")).append(getProductCount()).append(", ");
        builder.append(formatKey("payChannel")).append(getPayChannel()).append(", ");
        builder.append(formatKey("contentType")).append(getContentType());
        // Wraps the comma-separated fields in "[ " and " ]". Unset strings print as "null" and
        // unset counts as 0.
        builder.insert(0,"[ ").append(" ]");
        return builder.toString();
    }
}
