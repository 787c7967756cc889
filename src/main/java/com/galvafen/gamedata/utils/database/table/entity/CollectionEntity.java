/*
 * Holds one collected data record: a string payload, an integer id and a count of how many times
 * the record has been reported.
 */
package com.galvafen.gamedata.utils.database.table.entity;

/**
 * 数据收集
 *
 */
public class CollectionEntity {
    private String data;
    private int id;
    //上报次数
    private int reportCount;

    public String getData() {
        return data;
    }

    public int getId() {
        return id;
    }

    public int getReportCount() {
        return reportCount;
    }

    /**
     * Adds one to the count in place, with no upper bound, so it wraps to a negative value past
     * Integer.MAX_VALUE.
     */
    public void reportCountAdd() {
        reportCount++;
    }

    public void setData(String data) {
        this.data = data;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setReportCount(int reportCount) {
        this.reportCount = reportCount;
    }
}
