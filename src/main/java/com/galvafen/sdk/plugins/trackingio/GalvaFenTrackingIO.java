package com.galvafen.sdk.plugins.trackingio;

import com.galvafen.sdk.plugins.PluginLocator;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingOrder;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingPay;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingUser;

/**
 * <p>
 * 该对象中包含了方便外部调用数据统计的API.
 * </p>
 *
 */
public class GalvaFenTrackingIO {

    /**
     * Lazily created without synchronization. The first call resolves GalvaFenData through
     * PluginLocator.
     */
    private static GalvaFenTrackingIO trackIO;
    private GalvaFenData xyData;

    private GalvaFenTrackingIO() {
        // Bound once. If this runs before plugins are registered, the GalvaFenData singleton it
        // receives holds no components for good.
        xyData = PluginLocator.get(GalvaFenData.class);
    }

    public static GalvaFenTrackingIO getInstance() {
        if (trackIO == null) {
            trackIO = new GalvaFenTrackingIO();
        }
        return trackIO;
    }

    /**
     * Each method forwards directly. Validation and the empty checks happen in GalvaFenData.
     */
    public void setTrackingEvent(String eventId, String bizlabel) {
        xyData.setTrackingEvent(eventId, bizlabel);
    }

    public void setTrackingLogin(TrackingUser eo) {
        xyData.setTrackingLogin(eo);
    }

    public void setTrackingOrder(TrackingOrder eo) {
        xyData.setTrackingOrder(eo);
    }

    public void setTrackingPay(TrackingPay eo) {
        xyData.setTrackingPay(eo);
    }

    public void setTrackingRegister(TrackingUser eo) {
        xyData.setTrackingRegister(eo);
    }

}
