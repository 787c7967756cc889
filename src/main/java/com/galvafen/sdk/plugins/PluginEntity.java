/*
 * Holds one plugin declaration read from the plugins XML: the class name to load, an identity
 * string used in log messages, and an integer type code.
 */
package com.galvafen.sdk.plugins;

/**
 * <p>Model object for plugin declaration.</p>
 */
public class PluginEntity {

    /* --------Constants----------*/
    public static final int TYPE_DEFAULT = 0;

    /* --------Fields----------*/
    private String identity;

    /* --------Extends----------*/
    // type
    public static final int TYPE_USER = 1;
    public static final int TYPE_PAY = 2;
    /**
     * Stays TYPE_DEFAULT (0) unless the declaration carries a numeric type attribute.
     */
    private int type = TYPE_DEFAULT;

    // classPath
    private String clazz;

    /**
     * PluginFactory passes this value to Class.forName and also uses it as its registry key.
     */
    public String getClazz() {
        return clazz;
    }

    public void setClazz(String clazz) {
        this.clazz = clazz;
    }

    public String getIdentity() {
        return identity;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
