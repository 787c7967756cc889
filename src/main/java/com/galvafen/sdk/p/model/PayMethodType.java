package com.galvafen.sdk.p.model;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.utils.StringUtils;
import com.galvafen.sdk.common.utils.GalvaFenResourceUtils;

import java.io.Serializable;

/**
 * Each constant looks up its icon when the enum class is initialized, so the SDK context must
 * exist before this type is first used. The constants are process-wide, so the setters change the
 * shared state seen by every caller.
 */
public enum PayMethodType implements Serializable {
    /**
     * Only ALIPAY starts selected.
     */
    ALIPAY("alipay_app", "alipay", "支付宝支付", GalvaFenResourceUtils
            .getDrawable(GalvaFenGameSDK.getInstance().getContext(), "xy_alipay_icon"), true),
    ALIPAYWEB("alipay_h5", "alipay", "支付宝支付", GalvaFenResourceUtils
            .getDrawable(GalvaFenGameSDK.getInstance().getContext(), "xy_alipay_icon"), false),
    WXPAY("wechat_app","wechatpay", "微信支付", GalvaFenResourceUtils
            .getDrawable(GalvaFenGameSDK.getInstance().getContext(), "xy_weixin_icon"), false),
    WXWEBPAY("wechat_h5","wechatweb", "微信支付", GalvaFenResourceUtils
            .getDrawable(GalvaFenGameSDK.getInstance().getContext(), "xy_weixin_icon"), false),
    EBANK("ebank_h5","ebank", "网银支付", GalvaFenResourceUtils
            .getDrawable(GalvaFenGameSDK.getInstance().getContext(), "xy_wangyin_icon"), false),
    /**
     * OTHER has null strings and icon 0. It is only the fallback of getTypeByValue and is never
     * matched by it.
     */
    OTHER(),;

    private String payValue;
    private String payValueNew;
    private String payValueOld;
    private String showName;
    private int icon;
    private boolean selected;

    private static final int noIcon = -1;

    private PayMethodType() {
    }

    /**
     * 此构造器只能是private
     *
     * @param payValue 接口返回的参数
     * @param icon     支付方式的图标
     * @param selected 是否选中状态
     */
    private PayMethodType(String payValue, String payValueOld, String showName, int icon, boolean selected) {
        this.payValue = payValue;
        this.payValueNew = payValue;
        this.payValueOld = payValueOld;
        this.icon = icon;
        this.selected = selected;
        this.showName = showName;
    }

    public String getPayValue() {
        return payValue;
    }

    public void setPayValue(String payValue) {
        this.payValue = payValue;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public String getShowName() {
        return showName;
    }

    public String getPayValueOld() {
        return payValueOld;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    /**
     * The current value is checked first, then the old one, and the matched value becomes payValue
     * on the shared constant, so the order carries the value the config gave. For example,
     * "alipay" returns ALIPAY, not ALIPAYWEB, because it comes first, and ALIPAY's payValue
     * becomes "alipay"; a later "alipay_app" still gives ALIPAY and sets it back. Null or unknown
     * input gives OTHER.
     */
    public static PayMethodType getTypeByValue(String payValue) {
        for (PayMethodType payType : PayMethodType.values()) {
            if (payType != OTHER && payType.payValueNew.equals(payValue)) {
                payType.setPayValue(payValue);
                return payType;
            }else if (payType != OTHER && payType.getPayValueOld().equals(payValue)){
                payType.setPayValue(payValue);
                return payType;
            }
        }
        return OTHER;
    }

    /**
     * 注册平台里没有此类型支付方式时,默认的图标
     *
     * @return -1
     */
    public static int getDefaultIcon() {
        return noIcon;
    }

    /**
     * 根据支付方式的名字获取支付方式的图标
     *
     * @param payName 支付方式的名字 ,包括alipay, wechat, ebank
     * @return 对应的图标
     */
    public static int getIconByName(String payName) {
        // These names are not the payValueOld strings: "wechat" is accepted here, not "wechatpay".
        // Empty or unknown names give noIcon.
        int icon = noIcon;
        if (!StringUtils.isEmpty(payName)) {
            if (payName.equals("wechat")) {
                icon = GalvaFenResourceUtils
                        .getDrawable(GalvaFenGameSDK.getInstance().getContext(), "xy_weixin_icon");
            } else if (payName.equals("ebank")) {
                icon = GalvaFenResourceUtils
                        .getDrawable(GalvaFenGameSDK.getInstance().getContext(), "xy_wangyin_icon");
            } else if (payName.equals("alipay")) {
                icon = GalvaFenResourceUtils
                        .getDrawable(GalvaFenGameSDK.getInstance().getContext(), "xy_alipay_icon");
            }
        }
        return icon;
    }
}
