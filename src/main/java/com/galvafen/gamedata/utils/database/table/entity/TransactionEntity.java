/*
 * Plain holder for one transaction record: an identity, an integer status, an expiry time, an
 * extension string and a transaction id. It offers only unvalidated getters and setters, so each
 * field stays null or zero until set. Callers decide what the status values and the expiry unit
 * mean.
 */
package com.galvafen.gamedata.utils.database.table.entity;

/**
 * 事务类
 *
 */
public class TransactionEntity {
    private String identity;
    private int status;
    private long expireTime;
    private String extension;
    private String transactionId;

    public long getExpireTime() {
        return expireTime;
    }

    public String getExtension() {
        return extension;
    }

    public String getIdentity() {
        return identity;
    }

    public int getStatus() {
        return status;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public void setIdentity(String identity) {
        this.identity = identity;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }
}
