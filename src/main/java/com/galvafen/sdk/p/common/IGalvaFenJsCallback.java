/*
 * One-method callback that receives a payment result string.
 */
package com.galvafen.sdk.p.common;

public interface IGalvaFenJsCallback {

    void payCallback(String result);
}
