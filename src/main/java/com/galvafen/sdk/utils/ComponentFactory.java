/*
 * Loads SDK configuration from app assets and builds SDK components by class name. init() reads
 * the plugin XML, preferring the new asset name and falling back to the old one. It passes the raw
 * text to PluginFactory and fills a map from component type to class name. With no config text,
 * the map gets default user and pay classes instead. initComponent() later builds a component from
 * that map through a constructor taking an Activity, so init must run first. getSDKConfigData
 * reads the developer properties asset the same way, new name first.
 */
package com.galvafen.sdk.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.Xml;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.GalvaFenSDKParams;
import com.galvafen.sdk.common.utils.DeviceUtils;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.model.IBaseModel;
import com.galvafen.sdk.plugins.PluginFactory;
import com.galvafen.sdk.proxy.GameDataProxy;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class ComponentFactory {

    /**
     * The xy_-prefixed names are tried first; the plain names are used only when the prefixed
     * asset is missing.
     */
    private static final String  PLUGIN_CONFIG_NEW = "xy_plugin_config.xml";
    private static final String PLUGIN_CONFIG_OLD = "plugin_config.xml";
    private static final String DEVELOPER_CONFIG_NEW = "xy_developer_config.properties";
    private static final String DEVELOPER_CONFIG_OLD = "developer_config.properties";

    private static ComponentFactory instance;

    /**
     * Maps a component type id to the fully qualified class name that initComponent instantiates;
     * a later entry with the same id replaces the earlier one.
     */
    private Map<Integer,String> supportComponents;

    private ComponentFactory() {
        this.supportComponents = new HashMap<>();
    }

    /**
     * Returns null for a type that has no entry, which makes initComponent fail and return null.
     */
    private String getComponentName(int type){
        if(!this.supportComponents.containsKey(type)){
            return null;
        }
        return this.supportComponents.get(type);
    }

    public static ComponentFactory getInstance(){
        if(null == instance){
            instance = new ComponentFactory();
        }
        return instance;
    }

    private boolean isSupportComponent(int type){
        return this.supportComponents.containsKey(type);
    }

    /**
     * PluginFactory receives the whole XML before this class parses it, and step 106 is reported
     * only when config text was found.
     */
    private void loadComponentInfo(Context context) {
        String parsePath = PLUGIN_CONFIG_NEW;
        if (!DeviceUtils.App.assetsExists(context, PLUGIN_CONFIG_NEW)) {
            parsePath = PLUGIN_CONFIG_OLD;
        }
        String comStr = DeviceUtils.App.getAssetConfigs(context,parsePath);

        Log.i("The plugin Str:",comStr);
        // Missing or empty config text registers only the two default components and skips
        // PluginFactory and both step reports.
        if(TextUtils.isEmpty(comStr)){
            //加载默认方案
            loadDefaultComponentInfo();
            return;
        }
        //初始化插件工厂
        PluginFactory.getInstance().init(comStr);
        GameDataProxy.getInstance().add(106);

        XmlPullParser parser = Xml.newPullParser();
        try {
            parser.setInput(new StringReader(comStr));
            int eventType = parser.getEventType();
            String key;
            int valueId;
            while (eventType != XmlPullParser.END_DOCUMENT){
                // Attribute position matters: the first attribute of each plugin tag is taken as
                // the class name, and the second is parsed as the integer type. A non-numeric
                // second attribute throws NumberFormatException, which neither catch below
                // handles.
                if(eventType == XmlPullParser.START_TAG && "plugin".equals(parser.getName())){
                    key = parser.getAttributeValue(0);
                    valueId = Integer.parseInt(parser.getAttributeValue(1));
                    this.supportComponents.put(valueId,key);
                }
                eventType = parser.next();
            }
            // Step 107 is reported only when the whole document parsed without an XML or IO error.
            GameDataProxy.getInstance().add(107);
        } catch (XmlPullParserException e) {
            LogUtils.e("",e);
        } catch (IOException e) {
            LogUtils.e("",e);
        }
    }

    private void loadDefaultComponentInfo(){
        this.supportComponents.put(GalvaFenGameSDK.TYPE_USER, "com.galvafen.sdk.p.DefaultUserModel");
        this.supportComponents.put(GalvaFenGameSDK.TYPE_PAY,"com.galvafen.sdk.p.DefaultPayModel");
    }

    /**
     * Reads the developer properties asset into a key/value map and wraps it in GalvaFenSDKParams.
     */
    public GalvaFenSDKParams getSDKConfigData(Context context) {
        String p = DEVELOPER_CONFIG_NEW;
        if (!DeviceUtils.App.assetsExists(context, p)) {
            p = DEVELOPER_CONFIG_OLD;
        }
        Map<String, String> data = DeviceUtils.App.getAssetPropConfig(context, p);
        return new GalvaFenSDKParams(data);
    }

    public void init(Context context){
        this.loadComponentInfo(context);
    }

    /**
     * An unsupported type is only logged here. Class.forName then gets a null name and throws, the
     * exception is caught below, and the method returns null.
     */
    public IBaseModel initComponent(int type) {
        try {

            if(!isSupportComponent(type)){
                LogUtils.i("The config of the GalvaFenSDK is not support plugin type:"+type);
            }
            Class<?> aClass = Class.forName(getComponentName(type));
            // The component class must declare a constructor taking a single Activity; the SDK
            // context is passed to it.
            Constructor<?> constructor = aClass.getDeclaredConstructor(Activity.class);
            return (IBaseModel) constructor.newInstance(GalvaFenGameSDK.getInstance().getContext());
        } catch (Exception e) {
            e.printStackTrace();
            LogUtils.i("",e);
        }
        return null;
    }
}
