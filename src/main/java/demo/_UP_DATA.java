/*
 * Holds two public static strings shared across the app, both starting at "1".
 */
package demo;

class _UP_DATA {

    public static String name_id = "1";  // 人物ID
    public static String role_level = "1";
}
