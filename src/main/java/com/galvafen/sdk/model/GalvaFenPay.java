/*
 * Routes a game's payment request either to a pay component that ComponentFactory creates in init,
 * or to a web payment page when RatioCalc asks for a switch. pay moves to the activity's UI thread
 * and fills the VIP level from TinyDataCache, plus a fixed party name and coin count, into the
 * params. It then logs them and picks the route. Until init has set a component, every pay call
 * returns silently.
 */
package com.galvafen.sdk.model;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.proxy.GameDataProxy;
import com.galvafen.sdk.utils.ComponentFactory;
import com.galvafen.sdk.utils.RatioCalc;
import com.galvafen.sdk.widget.HTML5PayJob;

public class GalvaFenPay {
    
    /**
     * Created on the first getInstance call, with no locking.
     */
    private static GalvaFenPay instance;
    private IPay payComponent;
    
    private GalvaFenPay() {}
    
    public static GalvaFenPay getInstance() {
        if(instance == null) {
            instance = new GalvaFenPay();
        }
        return instance;
    }
    
    public void init() {
        payComponent = (IPay) ComponentFactory.getInstance().initComponent(GalvaFenGameSDK.TYPE_PAY);
    }
    
    public void pay(final PayParams data) {
        GalvaFenGameSDK.getInstance().getContext().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                if(payComponent == null) {
                    return;
                }
                GameDataProxy.getInstance().add(611);
                data.setVip(TinyDataCache.getInstance().getVipLevel());
                data.setPartyName(TinyDataCache.DEFAULT_PARTY_NAME);
                data.setCoinNum(TinyDataCache.DEFAULT_COIN_NUM);

                LogUtils.i("pay #" + data.toString());
                
                // The route depends on the order's extension string. The web route opens the SDK
                // domain joined with RatioCalc's path and returns without ever calling the pay
                // component.
                if (RatioCalc.getInstance().needSwitch(data.getExtension())){
                    HTML5PayJob.PayJobParams jobParams = HTML5PayJob.newPayJob();
                    jobParams.setActivity(GalvaFenGameSDK.getInstance().getContext());
                    jobParams.setWebUrl(Constant.DomainUniSDK + RatioCalc.getInstance().getWebPayUrl());
                    new HTML5PayJob(jobParams).callJob();
                    return;
                }

                payComponent.pay(data);
            }
        });
    }
}
