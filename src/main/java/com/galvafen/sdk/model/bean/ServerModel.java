/*
 * Holds one server entry's serverid, iscommend, servername, status, showstatus and type as plain
 * fields, each read and written through a matching getter and setter that does no checking or
 * conversion.
 */
package com.galvafen.sdk.model.bean;

/**
 * @Description:遗弃
 */
@Deprecated
public class ServerModel {

    /**
     * With no constructor filling them, the int fields read as 0 and the String fields as null
     * until their setters run.
     */
    private int serverid;
    private int iscommend;

    private String servername;
    private int status;
    private String showstatus;
    private int type;


    public int getIscommend() {
        return iscommend;
    }

    public int getServerid() {
        return serverid;
    }

    public String getServername() {
        return servername;
    }

    public String getShowstatus() {
        return showstatus;
    }

    public int getStatus() {
        return status;
    }

    public int getType() {
        return type;
    }

    public void setIscommend(int iscommend) {
        this.iscommend = iscommend;
    }

    public void setServerid(int serverid) {
        this.serverid = serverid;
    }

    public void setServername(String servername) {
        this.servername = servername;
    }

    public void setShowstatus(String showstatus) {
        this.showstatus = showstatus;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setType(int type) {
        this.type = type;
    }
}
