/*
 * Two upload modes, each carrying a fixed lowercase string key that getKey returns unchanged.
 */
package com.galvafen.gamedata.model;

/**
 * 上报数据类型：IMMEDIATE 立即写入上报表，BATCH 先缓存再批量上报。
 * key 只在本地路由使用（"galvafen_data_type"），上报前会被移除。
 */
public enum DataType {
    IMMEDIATE("immediate"),
    BATCH("batch");

    private final String key;

    DataType(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }
}
