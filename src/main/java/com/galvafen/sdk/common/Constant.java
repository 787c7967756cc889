/*
 * Holds the SDK's version strings, storage keys, crypto material and every server endpoint. The
 * static block picks one of two base-domain sets from hostDebug, and the nested URL classes build
 * their addresses by appending paths to those bases. Because the block runs once, at class
 * initialisation, and hostDebug is false there, changing hostDebug or a Domain field at run time
 * does not alter the URLs. Each nested class copies its strings when it is first initialised, and
 * referring to a Domain field first initialises Constant, so the bases are set by then.
 */
package com.galvafen.sdk.common;

public class Constant {

    /**
     * SDK动态更新域名设置
     */
    public static boolean hostDebug=false;
    public static final String API_VERSION = "1.4";// 当前接口版本
    public static final String SDK_VERSION = "1.9.2";// SDK主版本
    public static boolean isDebug=false;

    public static String DomainGalvaFen = null;// 服务域名
    public static String DomainUniSDK = null;// Tdm域名
    public static String DomainCDN =null;// 静态资源域名
    static {
        if (hostDebug) {
            DomainGalvaFen = "https://account-sandbox.gamesdk.example/";
            DomainUniSDK = "https://api-sandbox.gamesdk.example/";
            DomainCDN = "https://api-sandbox.gamesdk.example/";
        } else {
            DomainGalvaFen = "https://account.gamesdk.example/";
            DomainUniSDK = "https://api.gamesdk.example/";
            DomainCDN = "https://static.gamesdk.example/";
        }
    }
    /**
     * 安装信息
     */
    public static final class INSTALL {
        /**
         * SP_KEY_ names are preference storage keys. J_KEY_ names are field names inside the JSON
         * stored under the meta-info key.
         */
        public static final String SP_KEY_APK_META_INFO = "galvafen:apk:meta:info";
        public static final String J_KEY_PID = "pid";
        public static final String J_KEY_VER_NAME = "ver_name";
        public static final String J_KEY_VER_CODE = "ver_code";
        public static final String SP_KEY_APK_SERVER_STATUS = "galvafen:apk:server:status";
    }

    /**
     * sdk数据
     */
    public static final class DATA{
        /**
         * Base64 text of a public key used by the SDK's encryption code; it is a fixed literal and
         * not derived here.
         */
        public static final String RAS_PUBLIC_KEY ="MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA5Z5t/8sZI6c8zLnKHrBwGj30Ifb+Z124l2z1/ZheUn6XCFVz5cwVpv8TH8Ls91w8tXohFuSYbaaCp2SGoiNEyFKDuJhJ8KSBMNKri7Oo+a2xQggJi3JxYjbB/lbDNgAUgsDbQl9LHrXasdt1HViXRNVrS6imDYAud1DsuL5uxelbHtahLQNG73Z70RvTjzJZsc8JjetTmtc2SnnIvBPHdr6sOghq8WO0DrjDLrNRTxjo2powZCEvMbLYPArgx+RsLe2hT1X70p5JB81d6bJ0DxTzIBJjjv3sHCcfQjGESQKNOdGaMCVTxcz1NlwUJw0fTWJW4jjqF+wM8AmQdGOZRwIDAQAB";
        /**
         * The 16 characters make a 16-byte value, the block size AES requires for an IV.
         */
        public static final String AES_IV="cfbsdfgsdfxccvd1";
        public static final class URL{//服务器地址
            /**
             * Built from DomainUniSDK, but the other three are fixed addresses outside the domain
             * switch, so hostDebug does not affect them.
             */
            public static String REPORT_TIMELY = DomainUniSDK + "report/extraData";
            public static String REPORT_GENEROUS = "https://analytics.gamestats.example/mo.json";
            public static String GET_SEVER_TIME ="http://analytics.gamestats.example/tools/timestamp";
            public static final String GET_IP="https://analytics.gamestats.example/tools/clientip";
        }
    }

    /**
     * SDK相关常量
     */
    public static final class SDK {

        /**
         * The non-final fields can be reassigned by other code, but doing so does not update the
         * copies other classes may already hold.
         */
        public static final class URL {
            public static String CONFIG_INIT = DomainUniSDK + "config/init"; // 初始化接口
            public static String ACCOUNT_BIND = DomainGalvaFen + "bind"; // 帐号绑定接口
            public static String ACCOUNT_LOGIN = DomainGalvaFen + "login"; // 帐号登录接口
            public static String ACCOUNT_GUEST_LOGIN = DomainGalvaFen + "auto_register"; // 游客登录接口
            public static String SEND_PHONE_CODE = DomainGalvaFen + "send"; // 获取注册重置码
            public static String BIND_PHONE = DomainGalvaFen + "save"; // 帐号绑定码
            
            /**
             * The concatenation spans two lines but gives one address, the account domain plus
             * create_order.
             */
            public static String CREATE_PAY_ORDER = DomainGalvaFen
                    + "create_order"; // 向游戏服发起支付订单的创建帐号
            public static String ADDICTION = DomainGalvaFen+"update_addiction"; // 防沉迷
            public static String T_ORDER = DomainUniSDK + "pay/getOrderID"; // 向服务发起订单创建
            public static String T_OAUTH_TOKEN = DomainUniSDK + "oauth/token"; // 获取token接口
            public static String SEVERS_ENTRY = DomainCDN + "server/all"; // 获取服列表

            /**
             * 找回密码相关接口信息
             */
            public static class PasswordFind{
                public static final String QUERY_ACCOUNT_STATUS = DomainGalvaFen + "get_bind_mobile"; // 查询帐号是否绑定手机号接口
                public static final String SEND_SMS_BY_ACCOUNT = DomainGalvaFen + "send_password_reset_code"; // 根据游戏帐号发送验证码接口
                public static final String VALID_BIND_PHONE = DomainGalvaFen + "verify_reset_code"; // 验证重置码接口
                public static final String RESET_PASSWORD = DomainGalvaFen + "mobile_password_reset"; // 重置密码接口
            }

            /**
             * 手机更换相关接口地址
             */
            public static class ChangePhone {
                public static final String SEND_SMS_TO_BIND_PHONE = DomainGalvaFen + "send_old_mobile_rebind_code"; //发送验证码给解除绑定手机号
                public static final String UNBIND_PHONE = DomainGalvaFen + "verify_old_mobile_rebind_code"; //验证并解除手机号
            }

            public static class Register{
                public static final String REGISTER_BY_USERNAME = DomainGalvaFen + "register";// 用户名注册
                public static final String REGISTER_BY_PHONE = DomainGalvaFen + "mobile_register";// 手机号注册
            }
            public static class Universal {
                public static final String GET_CAPTCHA = DomainGalvaFen + "send_register_code"; // 获取验证码接口
                public static final String QUERY_AUTH = DomainGalvaFen + "is_need_auth"; // 是否需要实名认证
                public static final String GET_AUTH_INFO = DomainGalvaFen + "get_bind_info"; //获取实名信息接口
                public static final String ANTI_ADDICTION = DomainGalvaFen + "is_open_fcm"; // 查询是否开启防沉迷
            }
        }
    }

}
