package com.galvafen.gamedata.ad;

/**
 * Ad event kinds; GalvaFenPoster sends them as action_type "1" to "4" in declaration order.
 */
public enum ADStatus {
    Expose,
    SHOW,
    CLICK,
    CLOSE,
}
