/*
 * Turns an ad event into a JSON string holding the action type and the ad, user, show and server
 * ids, then passes it to GalvaFenGameData for reporting. The class is reached through one lazily
 * created shared instance.
 */
package com.galvafen.gamedata.ad;

import com.galvafen.gamedata.GalvaFenGameData;

import org.json.JSONObject;

/**
 * 用来上报广告事件
 */

public class GalvaFenPoster {
    private static GalvaFenPoster poster;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static GalvaFenPoster getInstance(){
        if (poster == null)
            poster = new GalvaFenPoster();
        return poster;
    }

    /**
     * Builds one ad event as JSON and hands it to GalvaFenGameData. Any failure is only printed and
     * the event is dropped, so callers never see an exception.
     */
    public void add(ADStatus aStatus, String adId, String showId, String serverSid, String userId) {
        try {
            JSONObject jsonObject = new JSONObject();
            // A null status makes this switch throw NullPointerException, which the catch below
            // prints, dropping the event.
            switch (aStatus) {
                case Expose:
                    jsonObject.put("action_type", "1");
                    break;
                case SHOW:
                    jsonObject.put("action_type", "2");
                    break;
                case CLICK:
                    jsonObject.put("action_type", "3");
                    break;
                case CLOSE:
                    jsonObject.put("action_type", "4");
                    break;
                // Only reached by a constant other than the four listed, which is then reported as
                // "2", the SHOW code.
                default:
                    jsonObject.put("action_type", "2");
                    break;
            }
            jsonObject.put("ad_id", adId);
            jsonObject.put("user_id", userId);
            jsonObject.put("show_id", showId);
            jsonObject.put("server_sid", serverSid);
            GalvaFenGameData.getInstance().addADEvent(jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
