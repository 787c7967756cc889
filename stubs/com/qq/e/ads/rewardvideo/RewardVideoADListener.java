// Stand-in for the reward-video ad SDK (not served here); see README "Stand-ins".
package com.qq.e.ads.rewardvideo;

import com.qq.e.comm.util.AdError;

/**
 * Stand-in for the Tencent GDT (优量汇) ad SDK's reward-video listener (the older API, whose
 * RewardVideoAD constructor still takes the appId), which is not served here.
 * Only the callbacks the stand-in RewardVideoAD reports.
 */
public interface RewardVideoADListener {
    // 广告加载成功
    void onADLoad();

    // 视频素材缓存成功，可以展示
    void onVideoCached();

    // 激励视频页面打开
    void onADShow();

    // 广告曝光
    void onADExpose();

    // 达到奖励条件
    void onReward();

    // 视频播放完毕
    void onVideoComplete();

    // 激励视频页面关闭
    void onADClose();

    // 加载或展示出错
    void onError(AdError adError);
}
