/*
 * Stores strings, including the logged-in user's JSON, in shared preferences through the SDK's
 * context, and caches a parsed copy of the user JSON in a static field. Writers that replace the
 * stored user clear that copy, and getUserObject reparses it from preferences on demand. Attribute
 * updates change the copy and then write its full text back.
 */
package com.galvafen.sdk.p.view.widget;

import android.content.Context;
import android.text.TextUtils;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.utils.GalvaFenSharedPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 本地缓存，保存用户数据等
 */
public class LocalBuffer {

    /*已登录的账号等*/
    private static final String KEY_USER             = "galvafen_key_token2";

    /**
     * 用户数据
     */
    private static JSONObject userEntity;

    public static String getBuffer(String cacheKey) {
        return getSPCache(cacheKey);
    }

    public static void setBuffer(String cacheKey, String content) {
        putSPCache(cacheKey,content);
    }

    public static void removeBuffer(String cacheKey) {
        removeSPCache(cacheKey);
    }

    /**
     * Logged in means the stored user string is not empty; an absent key reads as the empty
     * default and counts as logged out.
     */
    public static boolean hasLogin(){
        return !TextUtils.isEmpty(getSPCache(KEY_USER));
    }

    public static void removeUserEntity(){
        removeSPCache(KEY_USER);
        userEntity=null;
    }

    /**
     * 是否为游客用户
     * @return
     */
    public static boolean isGuestUser() {
        boolean isGuestUser = false;
        try {
            // Loads on first use; getUserObject falls back to an empty object, so missing or
            // unreadable data gives type 0 and a non-guest result.
            if(userEntity == null) {
                getUserObject();
            }
            int type = userEntity.has("type") ? userEntity.getInt("type") : 0;
            // Only type 1 marks a guest; e.g. a stored type of 2 returns false.
            if(type == 1) {
                isGuestUser = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return isGuestUser;
    }

    public static void syncUserEntity(String userInfo){
        try{
            // Stores the raw string; clearing the cached object makes the next read load the new
            // user.
            putSPCache(KEY_USER, userInfo);
            userEntity=null;
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * 更新用户属性并保存
     */
    public static void syncUserAttributes(String key,String val) {
        // Loads the cached object first, then writes the whole object back, so other fields are
        // kept; if the stored text cannot be parsed, it is replaced by an object holding only this
        // key.
        if(userEntity == null) {
            getUserObject();
        }
        try {
            userEntity.put(key, val);
            putSPCache(KEY_USER, userEntity.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as the String overload, storing val as a JSON number.
     */
    public static void syncUserAttributes(String key,int val) {
        if(userEntity == null) {
            getUserObject();
        }
        try {
            userEntity.put(key, val);
            putSPCache(KEY_USER, userEntity.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Always reparses from preferences and replaces whatever was cached; any parse failure yields
     * a new empty object rather than null.
     */
    public static JSONObject getUserObject(){
        try {
            String userTemp= getSPCache(KEY_USER);
            userEntity = new JSONObject(userTemp);
        } catch (Exception e){
            e.printStackTrace();
            userEntity = new JSONObject();
        }
        return userEntity;
    }

    private static String getSPCache(String key){
        return GalvaFenSharedPUtils.getString(getContext(), key, "");
    }

    private static void putSPCache(String key,String val){
        GalvaFenSharedPUtils.putString(getContext(),key,val);
    }

    private static void removeSPCache(String key){
        GalvaFenSharedPUtils.remove(getContext(),key);
    }

    /**
     * Every preference access reads the context from the SDK singleton at call time.
     */
    private static Context getContext(){
        return GalvaFenGameSDK.getInstance().getContext();
    }

}
