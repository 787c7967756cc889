/*
 * Pay model that sends every pay request to the DefaultSDKHandler singleton and answers true for
 * any method name.
 */
package com.galvafen.sdk.p;

import android.app.Activity;

import com.galvafen.sdk.model.IPay;
import com.galvafen.sdk.model.PayParams;

public class DefaultPayModel implements IPay {

    public DefaultPayModel(Activity context) {
    }

    @Override
    public void pay(PayParams params) {
        DefaultSDKHandler.getInstance().pay(params);
    }

    @Override
    public boolean isSupportMethod(String method) {
        return true;
    }
}
