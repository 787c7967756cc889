/*
 * Entry point for recording tags: both add methods pass the code, and optionally a custom
 * description, to TagsHolder.
 */
package com.galvafen.gamedata.log;

/**
 * tag类，用来上报tag编号和说明
 */
public class XYTag {

    private static XYTag instance;

    private XYTag(){}

    public static synchronized XYTag getInstance(){
        if (instance == null) {
            synchronized (Object.class) {
                if (instance == null)
                    instance = new XYTag();
            }
        }
        return instance;
    }

    /**
     * 保存tag编号，说明会自动被提取出来
     * @param number 数字
     */
    public static void add(int number){
        TagsHolder.ins().save(number);
    }

    /**
     * 保存tag编号和自定义说明
     * @param number 数字
     * @param tempName 名称
     */
    public void add(int number,String tempName){
        // This overload is reached through getInstance(), unlike the static single-argument add.
        TagsHolder.ins().save(number, tempName);
    }
}
