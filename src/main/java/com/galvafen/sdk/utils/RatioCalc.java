/*
 * Holds sampling and payment-switch decisions built from SDK parameters. needReport compares a
 * ratio against a random number from 1 to 100. needSwitch parses a JSON string and keeps the
 * switch flag and web pay URL in the shared singleton for later getters.
 */
package com.galvafen.sdk.utils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.proxy.GameDataProxy;

public class RatioCalc {
    public static final String RegisterRatio = "RegisterRatio";
    public static final String PayRatio = "PayRatio";


    private static RatioCalc _INSTANCE = null;
    private String strWebPayUrl = "";
    private boolean bNeedSwitch = false;

    /**
     * Lazily creates the single shared instance; getWebPayUrl and needSwitch read and write state
     * on it.
     */
    public static synchronized RatioCalc getInstance() {
        if (_INSTANCE == null) {
            synchronized (Object.class) {
                if (_INSTANCE == null) {
                    _INSTANCE = new RatioCalc();
                }
            }
        }
        return _INSTANCE;
    }

    private String getPropertiesValue(String key)
    {
        return GalvaFenGameSDK.getInstance().getSdkParams().getString(key);
    }

    /**
     * Math.random() is in [0,1), so scaling by 100, adding 1 and truncating gives an integer from
     * 1 to 100 inclusive.
     */
    private int getRandom()
    {
        int random =  (int) (Math.random() * 100 + 1);
        LogUtils.d("random:" + random);
        return random;
    }

    public String getPayRatio(String key)
    {
        return getPropertiesValue(key);
    }

    public String getRegRatio(String key)
    {
        return getPropertiesValue(key);
    }

    public String getWebPayUrl()
    {
        return strWebPayUrl;
    }

    /**
     * Returns true with probability ratio percent. For example, a ratio of 30 passes for draws 1
     * to 30, a ratio of 100 or more always passes, and a ratio of 0 or less never does.
     */
    public boolean needReport(int ratio)
    {
        int random =  getRandom();
        boolean needReport = ( random <= ratio);
        LogUtils.d("ratio：" + ratio + ", needReport：" + needReport);
        return needReport;
    }




    /**
     * A pm value of 1 turns the switch on, and any other or missing pm turns it off. url replaces
     * the stored URL only when present and non-empty. Null or empty input keeps both previous
     * values and still reports step 612. A parse error skips step 612 and returns the previous
     * flag.
     */
    public boolean needSwitch(String strJosn)
    {
        try {
            if(!"".equals(strJosn) && strJosn != null)
            {
                JSONObject json = JSON.parseObject(strJosn);

                if(json.containsKey("pm") && json.getIntValue("pm") == 1)
                    bNeedSwitch = true;
                else
                    bNeedSwitch = false;

                if(json.containsKey("url") && !"".equals(json.getString("url"))) {
                    strWebPayUrl = json.getString("url");
                }
            }

            GameDataProxy.getInstance().add(612);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.e("Parse PayParams error! message：" + e.getMessage());
            return bNeedSwitch;
        }

        return bNeedSwitch;
    }

}
