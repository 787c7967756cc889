/*
 * Holds one custom event as a name and value pair, both set once in the constructor and then only
 * read through the two getters.
 */
package com.galvafen.gamedata.model;

/**
 * 批量上报的自定义事件，字段名即上报的 key（MapUtils.obj2map）。
 * 子类可增加字段，它们同样会被上报。
 */
public class BatchEventModel {

    private String eventName;

    private String eventValue;

    public BatchEventModel(String eventName, String eventValue) {
        this.eventName = eventName;
        this.eventValue = eventValue;
    }

    public String getEventName() {
        return eventName;
    }

    public String getEventValue() {
        return eventValue;
    }
}
