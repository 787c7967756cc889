/*
 * Declares the calls a statistics plugin receives: custom events, exit, login, registration,
 * orders and payments.
 */
package com.galvafen.sdk.plugins.trackingio;

import com.galvafen.sdk.plugins.IBasePlugins;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingOrder;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingPay;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingUser;

/**
 * <p>数据统计插件</p>
 */
public interface IData extends IBasePlugins {

    void setTrackingEvent(String eventId, String bizlabel);

    void setTrackingExit();

    /**
     * Login and registration take the same user type.
     */
    void setTrackingLogin(TrackingUser user);

    void setTrackingOrder(TrackingOrder order);

    void setTrackingPay(TrackingPay pay);

    void setTrackingRegister(TrackingUser user);
}
