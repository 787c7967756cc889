/*
 * Forwards game-data statistics calls, through reflection, to an optional game-data library whose
 * classes are looked up by name at run time. init() builds that library's config object from the
 * SDK app id and key. It then fetches the library singleton and initialises it with the SDK
 * context. Every later call goes through the shared static handle, is skipped while the handle is
 * null, and logs any exception instead of throwing. Callers therefore never need to know whether
 * the library is present.
 */
package com.galvafen.sdk.proxy;

import android.app.Activity;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.bean.UserExtraData;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.ReflexUtils;

import java.lang.reflect.Method;

public class GameDataProxy {
    private static GameDataProxy mDataProxy = null;
    private final String GAME_DATA_CONFIG_NAME = "com.galvafen.gamedata.model.ConfigParams";
    private final String GAME_DATA_CLASS_NAME = "com.galvafen.gamedata.GalvaFenGameData";
    /**
     * Static and null until init() fetches the library singleton; while it is null, every
     * forwarding method does nothing.
     */
    private static Object gameDataObj = null;

    public GameDataProxy() {
    }

    public static GameDataProxy getInstance() {
        if (mDataProxy == null) {
            mDataProxy = new GameDataProxy();
        }
        return mDataProxy;
    }

    /**
     * Creates the library's config object by class name and sets its app id and key through
     * setters called by name. It throws if the class or a setter cannot be found.
     */
    private Object initConfigParams() throws Exception {
        Object object = ReflexUtils.newInstance(GAME_DATA_CONFIG_NAME);
        ReflexUtils.invokeMethod(object, "setAppId", GalvaFenGameSDK.getInstance().getAppId());
        ReflexUtils.invokeMethod(object, "setAppKey", GalvaFenGameSDK.getInstance().getAppKey());

        return object;
    }

    /**
     * Forwards a numeric step code; callers elsewhere use codes such as 106 or 382 to mark
     * progress points.
     */
    public void add(int step) {
        try {
            if (gameDataObj != null) {
                ReflexUtils.invokeMethod(gameDataObj, "add", step);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public void add(int step, String extra) {
        try {
            if (gameDataObj != null) {
                ReflexUtils.invokeMethod(gameDataObj, "add",step, extra);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * The explicit parameter type array makes the lookup find add ADEvent's String signature even
     * when adtype is null, where the runtime type could not be inferred.
     */
    public void addADEvent(String adtype) {
        try {
            if (gameDataObj != null) {
                ReflexUtils.invokeMethod(gameDataObj, "addADEvent",new Class[]{String.class},adtype);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public void addGameDataEvent(UserExtraData extraData) {
        try {
            if (gameDataObj != null) {
                ReflexUtils.invokeMethod(gameDataObj, "addGameDataEvent", extraData);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public void addUpdateEvent(String event) {
        LogUtils.d("GameDataProxy call addUpdateEvent:" + event);
        try {
            if (gameDataObj != null) {
                ReflexUtils.invokeMethod(gameDataObj, "addUpdateEvent", event);
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    /**
     * 初始化游戏数据统计SDK
     */
    public void init() {
        // If the config class or the library class is absent, the exception is logged here before
        // gameDataObj is set, so later calls stay no-ops.
        try {
            Object configParams = initConfigParams();
            Class cls = Class.forName(GAME_DATA_CLASS_NAME);
            Method method =  cls.getDeclaredMethod("getInstance");
            // getInstance is static, so it is invoked with a null receiver. The handle is stored
            // before init runs, so if init throws, later calls are still forwarded to the object.
            gameDataObj = method.invoke(null);
            // The init signature is matched on Activity and the config object's runtime class, and
            // the SDK context is passed as the Activity argument.
            ReflexUtils.invokeMethod(gameDataObj,"init",new Class[]{Activity.class,configParams.getClass()},
                    GalvaFenGameSDK.getInstance().getContext(), configParams);
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public void onDestroy() {
        try {
            if (gameDataObj != null) {
                ReflexUtils.invokeMethod(gameDataObj, "onDestroy");
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

    public void onPause() {
        try {
            if (gameDataObj != null) {
                ReflexUtils.invokeMethod(gameDataObj, "onPause");
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
    }

}
