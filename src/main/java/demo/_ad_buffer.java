/*
 * Wraps one reward video ad slot: the constructor picks the app and placement IDs, and LoadAD
 * builds the ad and starts loading it.
 */
package demo;

import com.qq.e.ads.rewardvideo.RewardVideoAD;

class _ad_buffer {
    public String appId;
    public String posId;
    public RewardVideoAD rewardVideoAD;
    public boolean bReadyForWatch = false;
    public String  showId;
    int iPos;

    public   _ad_buffer(int i)
    {
        iPos = i;

        if(LayaBridge.bDebug) {
            appId = "YOUR_DEBUG_APP_ID";
            posId = "YOUR_DEBUG_POS_ID";
        }
        else
        {
            appId="YOUR_APP_ID";
            // Outside debug mode, iPos must be a valid index into _POSID, or construction throws.
            posId = RewardVideoActivity._POSID[iPos];
        }
    }

    public void LoadAD()
    {
        rewardVideoAD =  new RewardVideoAD(MainActivity.pmain, appId, posId, MainActivity.pmain);
        rewardVideoAD.loadAD();

    }
}
