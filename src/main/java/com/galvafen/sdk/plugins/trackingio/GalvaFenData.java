/*
 * Sends tracking calls to every DATA-type component registered when the singleton was built. The
 * constructor copies the components from Plugins.getComponent once, so components registered later
 * are never reached. Most tracking methods validate their input, return when there are no
 * components, and pass a pair of values to GameDataProxy around the loop. setTrackingEvent passes
 * no such values, and setTrackingExit also skips validation.
 */
package com.galvafen.sdk.plugins.trackingio;

import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.plugins.IPlugins;
import com.galvafen.sdk.plugins.Plugins;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingEvent;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingOrder;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingPay;
import com.galvafen.sdk.plugins.trackingio.pojo.TrackingUser;
import com.galvafen.sdk.proxy.GameDataProxy;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>
 * <tt>Analytics</tt> 数据统计组件
 * </p>
 *
 */
public class GalvaFenData implements IPlugins {

    /* --------Fields----------*/
    private static GalvaFenData instance;
    private List<IData> components = new ArrayList<>();

    private GalvaFenData() {

        components.addAll(Plugins.getComponent(Plugins.Types.DATA, IData.class));
    }


    public static synchronized GalvaFenData newInstance() {

        if (instance == null) {
            synchronized (GalvaFenData.class) {
                if (instance == null) {
                    instance = new GalvaFenData();
                }
            }
        }
        return instance;
    }

    @Override
    public String getName() {
        return GalvaFenData.class.getName();
    }


    public void setTrackingEvent(String eventId, String bizlabel) {

        LogUtils.i("setTrackingEvent   ↓↓↓↓↓" );

        // Input that fails TrackingEvent.legal stops here, before any component is called.
        if (!TrackingEvent.legal(eventId, bizlabel)) return;

        if (components.isEmpty()) return;

        for (IData data : components) {
            data.setTrackingEvent(eventId, bizlabel);
        }
    }

    public void setTrackingExit() {

        // There is no legality or empty check and no GameDataProxy values; with no components the
        // loop simply does nothing.
        LogUtils.i("setTrackingExit   ↓↓↓↓↓" );

        for (IData data : components) {
            data.setTrackingExit();
        }
    }

    public void setTrackingLogin(TrackingUser eo) {

        LogUtils.i("setTrackingLogin   ↓↓↓↓↓" );

        // A null eo throws NullPointerException here, because legal() is called on it.
        if (!eo.legal()) return;

        if (components.isEmpty()) return;

        // 363 is passed before the loop and 364 after it; if a component throws, 364 is never
        // passed.
        GameDataProxy.getInstance().add(363);

        for (IData data : components) {

            LogUtils.i("setTrackingLogin：" + data.getClass().getName());
            data.setTrackingLogin(eo);
        }

        GameDataProxy.getInstance().add(364);
    }

    public void setTrackingOrder(TrackingOrder eo) {

        LogUtils.i("setTrackingOrder   ↓↓↓↓↓" );

        if (!eo.legal()) return;

        if (components.isEmpty()) return;

        // Same pattern, with 605 and 606 around the loop.
        GameDataProxy.getInstance().add(605);

        for (IData data : components) {
            data.setTrackingOrder(eo);
        }

        GameDataProxy.getInstance().add(606);
    }

    public void setTrackingPay(TrackingPay eo) {

        LogUtils.i("setTrackingPay   ↓↓↓↓↓" );

        if (!eo.legal()) return;

        if (components.isEmpty()) return;

        // Same pattern, with 731 and 732 around the loop.
        GameDataProxy.getInstance().add(731);

        for (IData data : components) {
            data.setTrackingPay(eo);
        }

        GameDataProxy.getInstance().add(732);
    }

    public void setTrackingRegister(TrackingUser eo) {

        LogUtils.i("setTrackingRegister   ↓↓↓↓↓" );

        if (!eo.legal()) return;

        if (components.isEmpty()) return;

        // Same pattern, with 361 and 362 around the loop.
        GameDataProxy.getInstance().add(361);

        for (IData data : components) {
            data.setTrackingRegister(eo);
        }

        GameDataProxy.getInstance().add(362);
    }
}
