/*
 * Lists the five places where the floating menu can dock.
 */
package com.galvafen.sdk.p.model;

/**
 * 浮动菜单停靠位置<br/>
 */
public enum FloatViewLocation {
    LEFT,
    TOP,
    BUTTOM,
    CENTER,
    RIGHT
}
