/*
 * Integer codes for install kinds: default, new, cover and upgrade.
 */
package com.galvafen.gamedata.constant;

public interface InstallStatus {

    int DEFAULT = 0;
    int NEW = 1;
    int COVER =2;
    int UPGRADE = 3;
}
