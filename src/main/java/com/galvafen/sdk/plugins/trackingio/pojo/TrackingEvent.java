/*
 * Rejects any tracking event whose name is one of the reserved system commands, logging the match,
 * and accepts every other name.
 */
package com.galvafen.sdk.plugins.trackingio.pojo;

import com.galvafen.sdk.common.utils.LogUtils;

public class TrackingEvent {
    private static final String[] SystemCMD = {"launch","terminal"};

    public static boolean legal(String event,String label){
        for (String systemCmd : SystemCMD) {
            // Matching is exact and case-sensitive, and the label argument plays no part in the
            // result.
            if(event.equals(systemCmd)){
                LogUtils.i("TrackingEvent:Alarm !!! system cmd-->"+systemCmd);
                return false;
            }
        }
        return true;
    }
}
