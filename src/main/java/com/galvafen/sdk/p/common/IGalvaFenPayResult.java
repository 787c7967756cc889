/*
 * Listener, extending IBaseListener, that receives a status code and result string.
 */
package com.galvafen.sdk.p.common;

import com.galvafen.sdk.common.IBaseListener;

public interface IGalvaFenPayResult extends IBaseListener {

    void onPayResult(int status, String result);
}
