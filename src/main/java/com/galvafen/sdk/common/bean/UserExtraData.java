/*
 * Plain mutable bean that describes a game character along with its account, server, guild and
 * social data, and is passed to the SDK as one object. Every field has a matching getter and
 * setter with no validation. toString prints all twenty fields in declaration order for logging.
 * Numeric-looking values such as level, money, power and vip are kept as Strings, while the type
 * and the two timestamps are primitives.
 */
package com.galvafen.sdk.common.bean;

/**
 * 游戏提交的角色数据(GalvaFenGameSDK.submitExtraData)
 */
public class UserExtraData {

    /**
     * 数据类型，3 为角色升级
     */
    private int dataType;

    /**
     * 服务器ID
     */
    private String serverID;

    /**
     * 服务器名称
     */
    private String serverName;

    /**
     * 角色ID
     */
    private String roleID;

    /**
     * 角色名称
     */
    private String roleName;

    /**
     * 角色等级
     */
    private String roleLevel;

    /**
     * 货币数量
     */
    private String moneyNum;

    /**
     * 角色创建时间(秒)
     */
    private long roleCTime;

    /**
     * 角色等级变化时间(秒)
     */
    private long roleLevelIMTime;

    /**
     * 职业ID
     */
    private String professionID;

    /**
     * 职业名称
     */
    private String profession;

    /**
     * 性别
     */
    private String gender;

    /**
     * 战力
     */
    private String power;

    /**
     * VIP等级
     */
    private String vip;

    /**
     * 帮派ID
     */
    private String partyID;

    /**
     * 帮派名称
     */
    private String partyName;

    /**
     * 帮派职位ID
     */
    private String partyRoleID;

    /**
     * 帮派职位名称
     */
    private String partyRoleName;

    /**
     * 好友列表
     */
    private String friendList;

    /**
     * 用户openid
     */
    private String openId;

    /**
     * Returns 0 if never set, because an int field defaults to zero rather than null.
     */
    public int getDataType() {
        return dataType;
    }

    /**
     * Any int is accepted. This class does not check it against known type values.
     */
    public void setDataType(int dataType) {
        this.dataType = dataType;
    }

    public String getServerID() {
        return serverID;
    }

    public void setServerID(String serverID) {
        this.serverID = serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleID() {
        return roleID;
    }

    public void setRoleID(String roleID) {
        this.roleID = roleID;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    /**
     * Stored as text, so comparing levels needs parsing first: compared as Strings, "10" sorts
     * before "9".
     */
    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }

    public String getMoneyNum() {
        return moneyNum;
    }

    /**
     * Kept as a String with no number check, so values like "1e3" or an empty string are stored
     * unchanged.
     */
    public void setMoneyNum(String moneyNum) {
        this.moneyNum = moneyNum;
    }

    /**
     * Returns 0 when unset. A primitive long cannot be null, so an unset time reads as 0.
     */
    public long getRoleCTime() {
        return roleCTime;
    }

    /**
     * No unit conversion happens here. A value given in milliseconds would be stored as is, 1000
     * times the seconds value.
     */
    public void setRoleCTime(long roleCTime) {
        this.roleCTime = roleCTime;
    }

    public long getRoleLevelIMTime() {
        return roleLevelIMTime;
    }

    /**
     * Like roleCTime, it is stored as given in a primitive long that reads 0 until set.
     */
    public void setRoleLevelIMTime(long roleLevelIMTime) {
        this.roleLevelIMTime = roleLevelIMTime;
    }

    public String getProfessionID() {
        return professionID;
    }

    public void setProfessionID(String professionID) {
        this.professionID = professionID;
    }

    public String getProfession() {
        return profession;
    }

    public void setProfession(String profession) {
        this.profession = profession;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPower() {
        return power;
    }

    /**
     * Power is text as well, so callers that rank or sum it must parse it themselves.
     */
    public void setPower(String power) {
        this.power = power;
    }

    public String getVip() {
        return vip;
    }

    /**
     * Stored as a String, so a VIP level of "0" and an unset null are different values.
     */
    public void setVip(String vip) {
        this.vip = vip;
    }

    public String getPartyID() {
        return partyID;
    }

    public void setPartyID(String partyID) {
        this.partyID = partyID;
    }

    public String getPartyName() {
        return partyName;
    }

    public void setPartyName(String partyName) {
        this.partyName = partyName;
    }

    public String getPartyRoleID() {
        return partyRoleID;
    }

    public void setPartyRoleID(String partyRoleID) {
        this.partyRoleID = partyRoleID;
    }

    public String getPartyRoleName() {
        return partyRoleName;
    }

    public void setPartyRoleName(String partyRoleName) {
        this.partyRoleName = partyRoleName;
    }

    public String getFriendList() {
        return friendList;
    }

    /**
     * The whole list is a single String. This class sets no separator or element format.
     */
    public void setFriendList(String friendList) {
        this.friendList = friendList;
    }

    public String getOpenId() {
        return openId;
    }

    /**
     * Set independently of the other fields. It stays null until a caller sets it.
     */
    public void setOpenId(String openId) {
        this.openId = openId;
    }

    @Override
    public String toString() {
        // String fields print inside single quotes, so a null one shows as 'null'. int and long
        // fields print bare, for example dataType=3, roleCTime=0.
        return "UserExtraData{" +
                "dataType=" + dataType +
                ", serverID='" + serverID + '\'' +
                ", serverName='" + serverName + '\'' +
                ", roleID='" + roleID + '\'' +
                ", roleName='" + roleName + '\'' +
                ", roleLevel='" + roleLevel + '\'' +
                ", moneyNum='" + moneyNum + '\'' +
                ", roleCTime=" + roleCTime +
                ", roleLevelIMTime=" + roleLevelIMTime +
                ", professionID='" + professionID + '\'' +
                ", profession='" + profession + '\'' +
                ", gender='" + gender + '\'' +
                ", power='" + power + '\'' +
                ", vip='" + vip + '\'' +
                ", partyID='" + partyID + '\'' +
                ", partyName='" + partyName + '\'' +
                ", partyRoleID='" + partyRoleID + '\'' +
                ", partyRoleName='" + partyRoleName + '\'' +
                ", friendList='" + friendList + '\'' +
                ", openId='" + openId + '\'' +
                '}';
    }
}
