/*
 * Holds one tag record: a code, a comment text, a display flag stored as 1 or 2, a random
 * identifier and a time value. The two filled constructors generate the identifier and turn a null
 * comment into the literal text "NULL". The empty constructor keeps the field defaults for setters
 * to fill.
 */
package com.galvafen.gamedata.utils.database.table.entity;

import java.util.UUID;

/**
 * 标识存储类
 *
 */
public class TagsEntity {
    //唯一主键
    private int primary = 0;
    /**
     * Caller-supplied tag code, 0 until set.
     */
    private int code = 0;
    //标签内容
    private String comment = "";
    //显示标识：1 显示，2 不显示
    private int display = 1;
    //随机生成的uuid
    private String uuid = "";
    //生成时间
    private long time;

    public TagsEntity() {
    }

    /**
     * Leaves time at 0, so callers must set it themselves.
     */
    public TagsEntity(int code, String comment) {
        this.code = code;
        this.comment = comment == null ? "NULL" : comment;
        this.display = 1;
        // A random UUID's 36-character text minus its four hyphens gives a 32-character lowercase
        // hex string.
        this.uuid = UUID.randomUUID().toString().replace("-", "").toLowerCase();
    }

    public TagsEntity(int code, String comment, boolean display) {
        this.code = code;
        this.comment = comment == null ? "NULL" : comment;
        // true maps to 1 (shown) and false maps to 2 (hidden), matching the encoding noted on the
        // field.
        this.display = display ? 1 : 2;
        this.uuid = UUID.randomUUID().toString().replace("-", "").toLowerCase();
    }

    public int getCode() {
        return code;
    }

    public String getComment() {
        return comment;
    }

    public int getDisplay() {
        return display;
    }

    public int getPrimary() {
        return primary;
    }

    public long getTime() {
        return time;
    }

    public String getUuid() {
        return uuid;
    }

    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Unlike the constructors, this setter stores null as given rather than replacing it with
     * "NULL".
     */
    public void setComment(String comment) {
        this.comment = comment;
    }

    public void setDisplay(int display) {
        this.display = display;
    }

    public void setPrimary(int primary) {
        this.primary = primary;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
