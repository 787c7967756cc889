// Stand-in for the reward-video ad SDK (not served here); see README "Stand-ins".
package com.qq.e.ads.rewardvideo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the Tencent GDT (优量汇) ad SDK's RewardVideoAD (the older API with appId in the
 * constructor), which is not served here. It serves no ad and plays no video: loadAD() checks the
 * ids and reports onADLoad, then onVideoCached; showAD() runs one ad view to its end and reports
 * onADShow, onADExpose, onReward, onVideoComplete, onADClose. Every callback is posted to the main
 * thread, as the real SDK delivers them. One loaded ad can be shown once.
 */
public class RewardVideoAD {
    private final String appId;
    private final String posId;
    private final RewardVideoADListener listener;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean loaded = false;
    private boolean shown = false;

    public RewardVideoAD(Context context, String appId, String posId, RewardVideoADListener listener) {
        this.appId = appId;
        this.posId = posId;
        this.listener = listener;
    }

    public void loadAD() {
        if (appId == null || appId.length() == 0 || posId == null || posId.length() == 0) {
            postError(4001, "appId or posId is empty");
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                loaded = true;
                listener.onADLoad();
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoCached();
            }
        });
    }

    public void showAD() {
        if (!loaded) {
            postError(4014, "ad not loaded, call loadAD first");
            return;
        }
        if (shown) {
            postError(4015, "ad already shown, call loadAD again");
            return;
        }
        shown = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADShow();
                listener.onADExpose();
            }
        });
        // the video plays to its end, the reward is granted, then the user closes the page
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onReward();
                listener.onVideoComplete();
            }
        });
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onADClose();
            }
        });
    }

    private void postError(final int code, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onError(new AdError(code, msg));
            }
        });
    }
}
