/*
 * Plain bean for the init configuration: free-form strings for support and pay types, a nested
 * Upgrade, and int flags. Nothing here parses the JSON strings or checks flag ranges.
 */
package com.galvafen.sdk.model.bean;

/**
 * SDK配置(config/init返回的data)
 */
public class SDKSetting {

    /**
     * 客服信息(JSON字符串)：installed、customerChatUrl
     */
    private String support;

    /**
     * support中的installed
     */
    private int installStatus;

    /**
     * 版本更新信息，无更新时为空
     */
    private Upgrade upgrade;

    /**
     * 支付方式(JSON数组字符串)：[{value,name,icon}]
     */
    private String payType;

    /**
     * 充值实名：0 不需要，1 必须，2 可跳过
     */
    private int rechargeRealName;

    /**
     * 1 显示游客登录
     */
    private int guest;

    /**
     * 防沉迷开关，0 关闭
     */
    private int antiAddiction;

    public SDKSetting() {
    }

    public String getSupport() {
        return support;
    }

    /**
     * Raw JSON text; installStatus is not derived from it here.
     */
    public void setSupport(String support) {
        this.support = support;
    }

    public int getInstallStatus() {
        return installStatus;
    }

    /**
     * Separate from support: setSupport leaves installStatus untouched, so the two are set
     * independently.
     */
    public void setInstallStatus(int installStatus) {
        this.installStatus = installStatus;
    }

    public Upgrade getUpgrade() {
        return upgrade;
    }

    public void setUpgrade(Upgrade upgrade) {
        this.upgrade = upgrade;
    }

    public String getPayType() {
        return payType;
    }

    public void setPayType(String payType) {
        this.payType = payType;
    }

    public int getRechargeRealName() {
        return rechargeRealName;
    }

    /**
     * Any int is stored; only 0, 1 and 2 have a documented meaning.
     */
    public void setRechargeRealName(int rechargeRealName) {
        this.rechargeRealName = rechargeRealName;
    }

    public int getGuest() {
        return guest;
    }

    public void setGuest(int guest) {
        this.guest = guest;
    }

    public int getAntiAddiction() {
        return antiAddiction;
    }

    public void setAntiAddiction(int antiAddiction) {
        this.antiAddiction = antiAddiction;
    }
}
