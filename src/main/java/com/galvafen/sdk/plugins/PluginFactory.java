/*
 * Loads plugin declarations from an XML string and turns them into live plugin objects. init
 * parses the string into one PluginEntity list per group tag and stores it in pluginsCn under the
 * matching Plugins.Types. registerAllPlugins then walks those lists, creates each declared class
 * through its static getInstance method, initializes it with the SDK context and keeps it in
 * pluginClassCn by class name. getPluginGroup and initComponent only read the two maps, so the
 * calls must run in that order: before registration, initComponent returns null for every entity.
 */
package com.galvafen.sdk.plugins;

import android.util.Xml;

import com.galvafen.sdk.GalvaFenGameSDK;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.proxy.GameDataProxy;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>Mapped to one <tt>XML</tt>. Provide API methods to get the object model.</p>
 *
 */
public class PluginFactory {

    /**
     * One list per group tag; a second group of the same kind replaces the earlier list, because
     * put overwrites the key.
     */
    private Map<Plugins.Types, List<PluginEntity>> pluginsCn = new HashMap<>();
    /**
     * Keyed by the name attribute, so two declarations with the same class name leave only the
     * instance registered last.
     */
    private Map<String, IBasePlugins> pluginClassCn = new HashMap<>();

    public static PluginFactory pluginFactory;

    public static synchronized PluginFactory getInstance() {

        if (pluginFactory == null) {
            pluginFactory = new PluginFactory();
        }
        return pluginFactory;
    }

    /**
     * retrieve plugin within the application.
     *
     * We use <tt>XML</tt> style, the elements looks like:
     * --<plugins>
     * ----<datas>
     * ------<data name="{classpath}" identity="***">
     * ------</data>
     * ----</datas>
     * ----
     * ----<pushs>
     * ------<push></push>
     * ----</pushs>
     * ----
     * --</plugins>
     *
     * @param rawStr XML raw string
     */
    private void loadPluginsXML(String rawStr) {

        try {

            // Passes 104 to GameDataProxy before parsing; 105 follows only when the loop reaches
            // END_DOCUMENT without an exception.
            GameDataProxy.getInstance().add(104);

            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(new StringReader(rawStr));
            int type = parser.getEventType();

            // buffer is the list of the most recently opened group and entity is the current item,
            // so each item is added to the group that encloses it.
            List<PluginEntity> buffer = null;
            PluginEntity entity = null;
            while (type != XmlPullParser.END_DOCUMENT) {

                switch (type) {

                    case XmlPullParser.START_TAG:

                        String name = parser.getName();

                        if (Plugins.TAG_DATAS.equals(name)) {
                            buffer = new ArrayList<>();
                        } else if (Plugins.TAG_PUSHS.equals(name)) {
                            buffer = new ArrayList<>();
                        } else if (Plugins.TAG_BUGS.equals(name)) {
                            buffer = new ArrayList<>();
                        } else if (Plugins.TAG_SDKS.equals(name)) {
                            buffer = new ArrayList<>();
                        } else if (Plugins.TAG_DATA.equals(name)) {
                            entity = new PluginEntity();
                        } else if (Plugins.TAG_PUSH.equals(name)) {
                            entity = new PluginEntity();
                        } else if (Plugins.TAG_BUG.equals(name)) {
                            entity = new PluginEntity();
                        } else if (Plugins.TAG_SDK.equals(name)) {
                            entity = new PluginEntity();
                        }

                        // An item's attributes are read at its start tag: at a closing tag written
                        // out (<data ...></data>) the parser has none.
                        if (Plugins.TAG_DATA.equals(name)
                                || Plugins.TAG_PUSH.equals(name)
                                || Plugins.TAG_BUG.equals(name)
                                || Plugins.TAG_SDK.equals(name)) {
                            // Attributes are looked up in the current element's namespace.
                            String identity = parser.getAttributeValue(parser.getNamespace(), "identity");
                            String clazz = parser.getAttributeValue(parser.getNamespace(), "name");
                            String t = parser.getAttributeValue(parser.getNamespace(), "type");

                            // The type attribute is optional; type="2" gives 2. A non-numeric
                            // value throws NumberFormatException, which neither catch clause
                            // handles, so it leaves the method.
                            if (t != null) {
                                entity.setType(Integer.valueOf(t));
                            }

                            entity.setClazz(clazz);
                            entity.setIdentity(identity);
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        name = parser.getName();

                        if (Plugins.TAG_DATA.equals(name)
                                || Plugins.TAG_PUSH.equals(name)
                                || Plugins.TAG_BUG.equals(name)
                                || Plugins.TAG_SDK.equals(name)) {
                            // Items are added on their end tag; a self-closing <data .../> still
                            // works because the pull parser reports both a start and an end event
                            // for it.
                            buffer.add(entity);
                        } else if (Plugins.TAG_DATAS.equals(name)) {
                            pluginsCn.put(Plugins.Types.DATA, buffer);
                        } else if (Plugins.TAG_PUSHS.equals(name)) {
                            pluginsCn.put(Plugins.Types.PUSH, buffer);
                        } else if (Plugins.TAG_BUGS.equals(name)) {
                            pluginsCn.put(Plugins.Types.BUG, buffer);
                        } else if (Plugins.TAG_SDKS.equals(name)) {
                            pluginsCn.put(Plugins.Types.SDK, buffer);
                        }
                        break;
                    default:
                        break;
                }

                // Text and other event types fall through to default and are skipped.
                type = parser.next();
            }

            GameDataProxy.getInstance().add(105);
        } catch (XmlPullParserException e) {
            LogUtils.e("", e);
        } catch (IOException e) {
            LogUtils.e("", e);
        }
    }

    /**
     * get the registered bean object for the declaration
     *
     * @param ref {@code PluginEntity}
     * @return bean object, or null if not registered
     */
    public IBasePlugins initComponent(PluginEntity ref) {
        // Returns null until registerAllPlugins has created this class, and also when its creation
        // failed.
        return pluginClassCn.get(ref.getClazz());
    }

    /**
     * get the plugins declared in the XML for the given type.
     *
     * @param key {@code Plugins.Types}
     * @return list contains {@code PluginEntity}
     */
    public List<PluginEntity> getPluginGroup(Plugins.Types key) {
        // An unknown type yields a new empty list. Otherwise the stored list itself is returned,
        // so a caller that changes it also changes the factory's state.
        if (!pluginsCn.containsKey(key)) {
            return new ArrayList<>();
        }

        return pluginsCn.get(key);
    }

    /**
     * registered all plugin's component declared in the loaded XML
     */
    public void registerAllPlugins() {

        // With nothing loaded, the method returns before GameDataProxy receives 222 or 223.
        if (pluginsCn.isEmpty()) return;


        GameDataProxy.getInstance().add(222);

        for (Plugins.Types type : pluginsCn.keySet()) {
            List<PluginEntity> buffer = pluginsCn.get(type);
            for (PluginEntity entity : buffer) {

                try {
                    // Needs a fully qualified name. getDeclaredMethod finds only a getInstance
                    // declared on this class itself, and invoke(null) needs it to be static and
                    // take no arguments. The result must implement IBasePlugins.
                    Class<?> clazz = Class.forName(entity.getClazz());
                    Method method = clazz.getDeclaredMethod("getInstance");
                    IBasePlugins instance = (IBasePlugins) method.invoke(null);
                    // The instance is initialized with the SDK context before it becomes visible
                    // to initComponent.
                    instance.init(GalvaFenGameSDK.getInstance().getContext());
                    pluginClassCn.put(entity.getClazz(), instance);
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("PluginFactory initComponent", e);
                }
            }
        }

        GameDataProxy.getInstance().add(223);
    }

    /**
     * initial the manager
     * @param rawStr XML raw string
     */
    public void init(String rawStr) {
        // Only parses; registerAllPlugins must be called separately to create the components.
        loadPluginsXML(rawStr);
    }
}
