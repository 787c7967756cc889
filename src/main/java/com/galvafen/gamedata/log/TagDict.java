/*
 * Maps numeric tag codes to fixed Chinese descriptions of SDK milestones, from application
 * start-up and initialisation through login, server lists and payment to logout and exit.
 * TagsHolder looks codes up here when a tag is saved without its own comment.
 */
package com.galvafen.gamedata.log;

import java.util.LinkedHashMap;
import java.util.Map;

public class TagDict {

    /**
     * Public and mutable. It is a LinkedHashMap, so iteration follows insertion order, which
     * groups codes by hundreds: 1xx start-up, 2xx initialisation, 3xx login, tracking and server
     * list, 6xx and 7xx order, payment, logout and exit.
     */
    public static Map<Integer,String> dict = new LinkedHashMap<Integer, String>();

    static {
        dict.put(100,"应用激活XiYouApplicatoin");
        dict.put(101,"加载MultiDex - 开始");
        dict.put(102,"加载MultiDex - 完成");
        dict.put(103,"读取配置-开始");
        dict.put(104,"加载插件配置-开始");
        dict.put(105,"加载插件配置-完成");
        dict.put(106,"加载SDK组件配置-开始");
        dict.put(107,"加载SDK组件配置-完成");
        dict.put(108,"读取SDK配置参数-开始");
        dict.put(109,"读取SDK配置参数-完成");
        dict.put(110,"读取配置-完成");
        dict.put(111,"代理application解析-开始");
        dict.put(112,"代理application解析-完成");
        dict.put(113,"全局application开始赋值-开始");
        dict.put(114,"全局application开始赋值-完成");

        dict.put(211,"初始化-加载本地配置-开始");
        dict.put(212,"初始化-加载本地配置-完成");
        dict.put(213,"获取GPU信息-开始");
        dict.put(214,"获取GPU信息-完成");
        dict.put(215,"初始化本地数据库-开始");
        dict.put(216,"初始化本地数据库-结束");
        dict.put(217,"数据上报-实例化");
        dict.put(218,"获取远程时间完成");
        dict.put(219,"数据上报-初始化完成");

        dict.put(220,"初始化网络接口开始请求");
        dict.put(221,"初始化网络接口结束成功");
        dict.put(222,"注册插件开始");
        dict.put(223,"注册插件结束成功");
        dict.put(224,"安装上报开始");
        dict.put(225,"安装上报完成");
        dict.put(226,"初始化开始回调CP");

        dict.put(302,"整合sdk登录调用");
        dict.put(303,"调用渠道登录");
        dict.put(304,"游客登陆");
        dict.put(305,"普通用户登录");
        dict.put(306,"登录网络请求成功");
        dict.put(307,"获得渠道登录回调成功");
        dict.put(308,"SID换Token成功，开始回调CP");
        dict.put(309,"注册点击");
        dict.put(310,"注册网络请求成功");

        dict.put(361,"setTrackingRegist调用第三方数据上报开始");
        dict.put(362,"setTrackingRegist调用第三方数据上报完成");
        dict.put(363,"setTrackingLogin调用第三方数据上报开始");
        dict.put(364,"setTrackingLogin调用第三方数据上报完成");

        dict.put(381,"获取缓存区服数据");
        dict.put(382,"区服网络接口请求开始");
        dict.put(383,"区服网络接口请求成功");
        dict.put(384,"数据解析完成成功，回调CP");

        dict.put(605,"setTrackingOrder调用第三方数据上报开始");
        dict.put(606,"setTrackingOrder调用第三方数据上报完成");

        dict.put(611,"整合sdk支付调用");
        dict.put(612,"extension扩展参数解析成功");
        dict.put(613,"调用渠道支付");
        dict.put(614,"进入渠道支付页面");
        dict.put(615,"点击立即支付");
        dict.put(616,"渠道订单生成网络请求成功");
        dict.put(617,"打开第三方支付页面");
        dict.put(617,"支付开始回调CP");

        dict.put(731,"setTrackingPay调用第三方数据上报开始");
        dict.put(732,"setTrackingPay调用第三方数据上报完成");

        dict.put(752,"调用渠道注销");
        dict.put(773,"调用渠道退出");

    }

    /**
     * Returns null for a code with no entry, so a tag saved by code alone then carries a null
     * description.
     */
    public static String getDict(int tag){
        return dict.get(tag);
    }

    /**
     * True when the code has an entry, so callers can check it before relying on getDict.
     */
    public static boolean isConstains(int tagValue){
        return dict.containsKey(tagValue);
    }
}
