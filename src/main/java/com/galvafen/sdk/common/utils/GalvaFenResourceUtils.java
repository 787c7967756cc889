/*
 * Looks up resource ids by type and name in the app's own package, so code that knows a resource
 * only by its name at runtime can find it. Most getters pass a type string to get, which calls
 * getIdentifier and logs a warning when the id is 0, but still returns it. Styleable entries are
 * not looked up through getIdentifier; they are read by reflection from the nested classes of the
 * package's R class. getAttrResourceId and getStrValue build on these lookups to resolve a theme
 * attribute or to fetch a string's text.
 */
package com.galvafen.sdk.common.utils;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;

import java.lang.reflect.Field;

public class GalvaFenResourceUtils {

    private static final String TAG = GalvaFenResourceUtils.class.getSimpleName();

    private static int get(Context context,String type, String name) {
        String packageName = context.getPackageName();
        // Returns 0 for an unknown name, and passing 0 on to resource APIs throws, so callers must
        // check the result.
        int id = context.getResources().getIdentifier(name, type, packageName);
        if (id <= 0) {
            Log.w(TAG, "resource " + type + "." + name + " is not defined!");
        }
        return id;
    }

    public static int getAnim(Context context,String name) {
        return get(context,"anim", name);
    }

    public static int getArray(Context context,String name) {
        return get(context,"array", name);
    }

    public static int getAttrID(Context context,String name) {
        String packageName = context.getPackageName();
        // Unlike get, this logs nothing when the attribute is missing.
        return context.getResources().getIdentifier(name, "attr", packageName);
    }

    public static int getAttrResourceId(Context context,String name) {
        TypedValue typedValue = new TypedValue();
        int id = GalvaFenResourceUtils.getAttrID(context,name);
        // With resolveRefs true, references are followed, so resourceId is the final resource the
        // theme points to; it stays 0 if the attribute is not set.
        context.getTheme().resolveAttribute(id, typedValue, true);
        return typedValue.resourceId;
    }

    public static int getColor(Context context,String name) {
        return get(context,"color", name);
    }

    public static int getDimen(Context context,String name) {
        return get(context,"dimen", name);
    }

    public static int getDrawable(Context context,String name) {
        return get(context,"drawable", name);
    }

    public static int getId(Context context,String name) {
        return get(context,"id", name);
    }

    public static int getInteger(Context context,String name) {
        return get(context,"integer", name);
    }

    public static int getLayout(Context context,String name) {
        return get(context,"layout", name);
    }

    public static int getMipMap(Context context,String name) {
        return get(context,"mipmap", name);
    }

    public static int getRaw(Context context,String name) {
        return get(context,"raw", name);
    }

    /**
     * Finds the nested class of <package>.R whose simple name equals type and returns the value of
     * its static field called name. Returns null if the class, type or field is missing, and
     * relies on R being named after the runtime package name.
     */
    private static Object getResourceId(Context context , String name, String type) {
        String className = context.getPackageName() + ".R";
        try {
            Class<?> cls = Class.forName(className);
            for (Class<?> childClass : cls.getClasses()) {
                String simple = childClass.getSimpleName();
                if (simple.equals(type)) {
                    for (Field field : childClass.getFields()) {
                        String fieldName = field.getName();
                        if (fieldName.equals(name)) {
                            return field.get(null);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String getStrValue(Context context,String name) {
        // A missing name gives id 0, and getString then throws.
        return context.getResources().getString(getString(context,name));
    }

    public static int getString(Context context,String name) {
        return get(context,"string", name);
    }

    public static int getStyle(Context context,String name) {
        return get(context,"style", name);
    }

    public static int getStyleable(Context context , String name) {
        // A styleable int is an index into its styleable array; a missing name gives null, and the
        // unboxing cast then throws.
        return (Integer) getResourceId( context ,name, "styleable");
    }

    public static int[] getStyleableArray(Context context ,String name) {
        // The array form holds the attribute ids to pass to obtainStyledAttributes.
        return (int[]) getResourceId(context ,name, "styleable");
    }


}
