package com.galvafen.sdk.plugins;

import com.galvafen.sdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Plugins mapping information defined into <tt>XML</tt></p>
 *
 */
public class Plugins {

    /* --------Element----------*/

    public static final String TAG_DATA  = "data";
    /**
     * Each item tag sits inside its plural container tag. PluginFactory matches these names
     * exactly, case included.
     */
    public static final String TAG_DATAS = "datas";

    public static final String TAG_PUSH  = "push";
    public static final String TAG_PUSHS = "pushs";

    public static final String TAG_BUG   = "bug";
    public static final String TAG_BUGS   = "bugs";

    public static final String TAG_SDK  = "sdk";
    public static final String TAG_SDKS  = "sdks";

    /* --------Enum----------*/
    public enum Types {
        /**
         * Keys of PluginFactory's group map, one per container tag.
         */
        DATA,
        PUSH,
        SDK,
        BUG,
    }

    /**
     * Gets all the components related to the specified parameter {@code clazz}
     *
     * @param type  the structure {@code Types}
     * @param clazz Required component type
     * @return all the components
     */
    public static <T extends IBasePlugins> List<T> getComponent(Types type, Class<T> clazz) {
        // Returns only registered instances, so registerAllPlugins must run first or the list is
        // empty. The cast to T is unchecked, so a mismatched instance fails later where it is used
        // as T.
        List<T> list = new ArrayList<>();
        // Multiple components can be installed into one plugin
        for (PluginEntity entity : PluginFactory.getInstance().getPluginGroup(type)) {
            try {
                IBasePlugins instance = PluginFactory.getInstance().initComponent(entity);
                // A missing instance is logged and skipped, so the result may be shorter than the
                // declared group.
                if (instance != null) {
                    list.add((T)instance);
                } else {
                    LogUtils.e("getComponent " + entity.getClazz() + " is null! The plugin:"
                            + entity.getIdentity() + "'s methods will not be invoked");
                }

            } catch (Exception e) {

                e.printStackTrace();
            }
        }

        return list;
    }

}
