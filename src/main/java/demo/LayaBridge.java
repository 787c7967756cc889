package demo;

/**
 * 游戏(LayaBox)与原生层之间的桥：游戏经由这里加载、播放激励视频。
 */
public class LayaBridge {

    // true 时 _ad_buffer 使用调试广告位
    public static boolean bDebug = false;

    // 当前的激励视频；MainActivity 作为广告回调更新它的状态
    static _ad_buffer rewardAD;

    /**
     * 加载第 slot 个广告位的激励视频(见 RewardVideoActivity._POSID)，结果经 MainActivity.pmain 回调。
     */
    public static void loadRewardVideo(int slot) {
        rewardAD = new _ad_buffer(slot);
        rewardAD.LoadAD();
    }

    /**
     * 播放已缓存好的激励视频；尚未就绪时返回 false。
     */
    public static boolean showRewardVideo() {
        if (rewardAD == null || !rewardAD.bReadyForWatch) {
            return false;
        }
        rewardAD.bReadyForWatch = false;
        rewardAD.rewardVideoAD.showAD();
        return true;
    }
}
