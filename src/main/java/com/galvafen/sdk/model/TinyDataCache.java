/*
 * Holds the last server and role data the game submitted, plus fixed default strings and a coin
 * count that GalvaFenUser and GalvaFenPay write into outgoing data. A single shared instance is
 * created on the first getInstance call. cacheGameServerAndRole stores all six values at once, and
 * the VIP level holds DEFAULT_VIP_LEVEL until the first submission.
 */
package com.galvafen.sdk.model;

class TinyDataCache {
    
    /*----默认值----*/
    static final String DEFAULT_PARTY_ID = "1";
    static final String DEFAULT_PARTY_NAME = "无";
    static final String DEFAULT_PROFESSION_ID = "0";
    static final String DEFAULT_PROFESSION_NAME = "无";
    static final String DEFAULT_GENDER = "无";
    static final String DEFAULT_VIP_LEVEL = "1";
    static final String DEFAULT_PARTY_ROLE_ID = "0";
    static final String DEFAULT_PARTY_ROLE_NAME = "无";
    static final String DEFAULT_POWER = "0";
    static final int DEFAULT_COIN_NUM = 1;
    static final String DEFAULT_FRIEND_LIST = "无";
    
    /*----需要缓存----*/
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;
    /**
     * Starts at the default, so a payment made before any submitExtraData still sends a VIP level.
     */
    private String vipLevel = DEFAULT_VIP_LEVEL;
    
    private static TinyDataCache _INSTANCE;
    private TinyDataCache() {}
    /**
     * The method is synchronized on the class, so concurrent first calls still create a single
     * instance.
     */
    public static synchronized TinyDataCache getInstance() {
        if (_INSTANCE == null) {
            synchronized (Object.class) {
                if (_INSTANCE == null) {
                    _INSTANCE = new TinyDataCache();
                }
            }
        }

        return _INSTANCE;
    }
    
    void cacheGameServerAndRole(
            String serverId, 
            String serverName, 
            String roleId, 
            String roleName, 
            String roleLevel,
            String vipLevel){
        // Writes go to the shared instance. Since the constructor is private and only getInstance
        // creates an object, that is the same object as this one.
        _INSTANCE.setServerId(serverId);
        _INSTANCE.setServerName(serverName);
        _INSTANCE.setRoleId(roleId);
        _INSTANCE.setRoleName(roleName);
        _INSTANCE.setRoleLevel(roleLevel);
        // A null vipLevel from the caller replaces the default, and GalvaFenPay will then pass
        // null to setVip.
        _INSTANCE.setVipLevel(vipLevel);
    }

    String getRoleId() {
        return roleId;
    }
    
    String getRoleLevel() {
        return roleLevel;
    }
    
    String getRoleName() {
        return roleName;
    }
    
    String getServerId() {
        return serverId;
    }
    
    String getServerName() {
        return serverName;
    }
    
    public String getVipLevel() {
        return vipLevel;
    }

    void setRoleId(String roleId) {
        this.roleId = roleId;
    }
    
    void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
    
    void setRoleName(String roleName) {
        this.roleName = roleName;
    }
    
    void setServerId(String serverId) {
        this.serverId = serverId;
    }
    
    void setServerName(String serverName) {
        this.serverName = serverName;
    }
    
    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }
}
