/*
 * Holds one payment option's display name, name and type. The type is parsed from a string when it
 * is set.
 */
package com.galvafen.sdk.p.model;

public class PayMode {
    private String showName;
    private String name;
    private PayType value;

    public enum PayType {
        ALIPAY, WEICHATPAY, EBANK, DEFAUL, WECHATWEB;
        public static PayType getType(String value){
            // Matching is exact and case-sensitive: "alipay" gives ALIPAY, "wechatweb" gives
            // WECHATWEB, and any other text gives DEFAUL. A null value throws
            // NullPointerException, because equals is called on it.
            return value.equals("alipay") ? ALIPAY :
                    (value.equals("wechatpay") ? WEICHATPAY :
                            (value.equals("ebank") ? EBANK :
                            (value.equals("wechatweb")? WECHATWEB : DEFAUL)));
        }
    }

    public String getShowName() {
        return showName;
    }

    public void setShowName(String showName) {
        this.showName = showName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public PayType getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = PayType.getType(value);
    }
}
