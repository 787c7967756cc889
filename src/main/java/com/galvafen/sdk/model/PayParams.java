/*
 * Mutable parameter holder for one payment request, filled through setters and passed to IPay.pay.
 * No setter validates, and nothing sets defaults beyond Java's own: unset strings stay null,
 * numbers stay 0 and fixedPay stays false.
 */
package com.galvafen.sdk.model;

/**
 * 游戏发起支付的参数(GalvaFenGameSDK.pay)
 */
public class PayParams {

    /**
     * 游戏订单号
     */
    private String orderID;

    /**
     * 金额(分)
     */
    private int price;

    /**
     * 商品ID
     */
    private String productId;

    /**
     * 商品名称
     */
    private String productName;

    /**
     * 商品描述
     */
    private String productDesc;

    /**
     * 服务器ID
     */
    private String serverID;

    /**
     * 服务器名称
     */
    private String serverName;

    /**
     * 扩展参数(JSON)，如{"pm":1,"url":"..."}切换网页支付
     */
    private String extension;

    /**
     * 是否固定金额支付
     */
    private boolean fixedPay;

    /**
     * VIP等级
     */
    private String vip;

    /**
     * 帮派名称
     */
    private String partyName;

    /**
     * 游戏币数量
     */
    private int coinNum;

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        // Stored as given with no range check; 600 here means 6.00 yuan.
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductDesc() {
        return productDesc;
    }

    public void setProductDesc(String productDesc) {
        this.productDesc = productDesc;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        // Kept as raw text; nothing here parses it or checks that it is JSON.
        this.extension = extension;
    }

    public boolean isFixedPay() {
        return fixedPay;
    }

    public void setFixedPay(boolean fixedPay) {
        this.fixedPay = fixedPay;
    }

    public String getVip() {
        return vip;
    }

    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public int getCoinNum() {
        return coinNum;
    }

    public void setCoinNum(int coinNum) {
        this.coinNum = coinNum;
    }

    @Override
    public String toString() {
        // Lists every field, with string fields quoted, so a null prints as orderID='null'.
        return "PayParams{" +
                "orderID='" + orderID + '\'' +
                ", price=" + price +
                ", productId='" + productId + '\'' +
                ", productName='" + productName + '\'' +
                ", productDesc='" + productDesc + '\'' +
                ", serverID='" + serverID + '\'' +
                ", serverName='" + serverName + '\'' +
                ", extension='" + extension + '\'' +
                ", fixedPay=" + fixedPay +
                ", vip='" + vip + '\'' +
                ", partyName='" + partyName + '\'' +
                ", coinNum=" + coinNum +
                '}';
    }
}
