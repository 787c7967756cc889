/*
 * Bean describing one available update: target version, download link, forced flag and notes.
 */
package com.galvafen.sdk.model.bean;

/**
 * 版本更新信息
 */
public class Upgrade {

    /**
     * An int, while ApkInstallStateUtils reads the installed version code as a long.
     */
    private int versionCode;

    private String versionName;

    /**
     * apk下载地址
     */
    private String download;

    /**
     * 1 强制更新
     */
    private int isForce;

    /**
     * 更新说明
     */
    private String desc;

    public Upgrade() {
    }

    public int getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public String getDownload() {
        return download;
    }

    public void setDownload(String download) {
        // Stored as given; no URL format check happens here.
        this.download = download;
    }

    public int getIsForce() {
        return isForce;
    }

    public void setIsForce(int isForce) {
        // Stored unchanged; only 1 is documented, meaning forced.
        this.isForce = isForce;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
