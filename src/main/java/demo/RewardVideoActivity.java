/*
 * Holds the reward-video position ids, indexed by slot number.
 */
package demo;

/**
 * 激励视频广告位表，_ad_buffer 按下标取用。
 */
public class RewardVideoActivity {

    /**
     * Two entries, so slots 0 and 1 are valid.
     */
    static String[] _POSID = {"YOUR_POS_ID_0", "YOUR_POS_ID_1"};
}
