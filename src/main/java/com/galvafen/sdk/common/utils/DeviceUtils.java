/*
 * Gathers device and app facts for the SDK: identifiers, build strings, asset and manifest
 * configuration, display density and network state. Identifiers are cached in GalvaFenSharedPUtils
 * under the DEVICE_* keys, so the first stored value is reused by later calls. getUniqueID builds
 * on getIMEI. It takes the cached or device IMEI, falls back to ANDROID_ID, replaces values that
 * illegalIMEI rejects with a generated one, and stores the MD5 of the result. The phone and
 * network checks ask the shared PermissionManager, which needs an Activity set before they run.
 */
package com.galvafen.sdk.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.galvafen.sdk.common.encryption.MD5;
import com.galvafen.sdk.common.permission.PermissionManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * 功能：设备工具类，请注意获取设备信息需要相应权限
 */
public class DeviceUtils {
    /**
     * Keys for cached identifiers in GalvaFenSharedPUtils. Once a value is stored, it is returned
     * from then on and the device is not queried again.
     */
    public static final String DEVICE_IMEI = "xy:core:constant:make:device:imei";
    public static final String DEVICE_MAC = "xy:core:constant:make:device:mac";
    public static final String DEVICE_UNIQUE_ID = "xy:core:constant:make:device:unique:id";

    /**
     * Placeholder IMEIs that illegalIMEI rejects. Of these, only the fifteen-zero entry passes the
     * length test, so it is the one this list actually catches.
     */
    private static List<String> mDirtyIMEI;

    static {
        mDirtyIMEI = new LinkedList<>();
        mDirtyIMEI.add("0");
        mDirtyIMEI.add("00000000");
        mDirtyIMEI.add("000000000000000");
    }

    /**
     * Fallback id made of "22" plus the current milliseconds. For example, 1234567890123 gives
     * "221234567890123", 15 characters, which passes the length test in illegalIMEI.
     */
    private static String generateIMEI() {
        return "22" + System.currentTimeMillis();
    }

    /**
     * 获取设备的ANDROID_ID
     */
    public static String getAndroidID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), "android_id");
    }

    /**
     * 获取设备标识IMEI信息，获取不到时生成一个并缓存
     */
    public static String getIMEI(Context context) {
        // A cached value wins, so an id generated once is kept even after the phone permission is
        // granted later.
        String imei = GalvaFenSharedPUtils.getString(context, DEVICE_IMEI, "");
        if (!StringUtils.isEmpty(imei)) {
            return imei;
        }
        // getDeviceId needs READ_PHONE_STATE; without that permission imei keeps the value read
        // from the cache and is generated below.
        if (PermissionManager.getInstance().hasPhonePermission()) {
            TelephonyManager telephonyManager = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE));
            imei = telephonyManager.getDeviceId();
            LogUtils.d("true imei：" + imei);
        }
        LogUtils.d("IMEI:" + imei);
        // An empty device id is replaced by a generated one, which is then cached like a real
        // IMEI.
        if (StringUtils.isEmpty(imei)) {
            imei = generateIMEI();
        }
        GalvaFenSharedPUtils.putString(context, DEVICE_IMEI, imei);
        return imei;
    }


    /**
     * Returns the cached MAC if there is one. Otherwise it scans every interface and keeps the
     * address of the one named wlan0, then caches it. If no wlan0 exists, the empty value read
     * from the cache is stored, so the next call scans again.
     */
    public static String getLocalMac(Context context) {
        String mac = GalvaFenSharedPUtils.getString(context, DEVICE_MAC, "");
        if (!TextUtils.isEmpty(mac)) {
            LogUtils.i("获取到存储的mac值：" + mac);
            return mac;
        }

        try {
            String interfaceName = null;
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();

            LogUtils.i(" interfaceName = " + interfaces);

            while (interfaces.hasMoreElements()) {
                NetworkInterface networkInterface = interfaces.nextElement();
                //产生格式："XX:XX:XX:XX:XX:XX"
                byte[] macBytes = networkInterface.getHardwareAddress();

                if (macBytes == null || macBytes.length == 0) {
                    continue;
                }

                StringBuilder macBuilder = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits and a colon, with negative bytes
                    // printed unsigned; e.g. bytes 0x02 and 0xFA give "02:FA:".
                    macBuilder.append(String.format("%02X:", b));
                }

                if (macBuilder.length() > 0) {
                    // Removes the colon left after the last byte, turning "02:FA:" into "02:FA".
                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                }

                String interfaceMac = macBuilder.toString();
                LogUtils.i("interfaceName=" + networkInterface.getName() + ", mac=" + interfaceMac);


                // Only wlan0 sets the result, and a later wlan0 entry would overwrite an earlier
                // one; other interfaces are only logged.
                if (networkInterface.getName().equals("wlan0") ) {
                    interfaceName = networkInterface.getName();
                    LogUtils.i(" interfaceName =" + interfaceName + ", mac=" + interfaceMac);
                    mac = interfaceMac;
                }

            }
            mac.trim();
            LogUtils.i("储存mac值：" + mac);
            GalvaFenSharedPUtils.putString(context, DEVICE_MAC, mac);

        } catch (SocketException e) {
            // On a socket error nothing is cached, and the value read from the cache is returned.
            LogUtils.e(e);
        }
        return mac;
    }

    /**
     * 获取设备厂商<br/>
     *
     * @return 设备厂商
     */
    public static String getManufacturer() {
        String manufacturer = Build.MANUFACTURER;
        if (StringUtils.isEmpty(manufacturer)) {
            return "";
        }
        return manufacturer.trim();
    }

    /**
     * 获取设备型号
     *
     * @return 获取设备型号
     */
    public static String getModel() {
        String model = Build.MODEL;
        if (StringUtils.isEmpty(model)) {
            return "";
        }
        return model.trim();
    }

    /**
     * 获取设备操作系统版本
     *
     * @return 设备操作系统版本
     */
    public static String getOsVersionNumber() {
        // Removes "Android " or "android " wherever it appears, so "Android 10" becomes "10".
        String version = Build.VERSION.RELEASE.replace("Android ", "").replace("android ", "");
        if (StringUtils.isEmpty(version)) {
            return "";
        }
        return version.trim();
    }

    public static String getUniqueID(Context context) {
        String imei = GalvaFenSharedPUtils.getString(context, DEVICE_UNIQUE_ID, "");
        if (!TextUtils.isEmpty(imei)) {
            return imei;
        }

        // ANDROID_ID is used only when getIMEI hands back an empty value.
        imei = getIMEI(context);

        if (TextUtils.isEmpty(imei)) {
            imei = DeviceUtils.getAndroidID(context);
        }

        // Only 14- or 15-character values that are not on the placeholder list are kept; e.g. a
        // 16-character value fails the length test and is replaced here.
        if (illegalIMEI(imei)) {
            LogUtils.i("imie值异常：" + imei);
            imei = generateIMEI();
        }

        // The hash is stored under DEVICE_UNIQUE_ID, so every later call returns it straight from
        // the cache.
        imei = MD5.md5(imei);
        GalvaFenSharedPUtils.putString(context, DEVICE_UNIQUE_ID, imei);
        return imei;
    }

    /**
     * Rejects null, lengths outside 14 to 15, and listed placeholders; e.g. "000000000000000" has
     * length 15 but is on the list, so it is rejected.
     */
    private static boolean illegalIMEI(String imei) {
        if (imei == null) {
            return true;
        }
        if (imei.length() > 15 || imei.length() < 14) {
            return true;
        }
        if (mDirtyIMEI.contains(imei)) {
            return true;
        }
        return false;
    }

    /**
     * 应用信息工具<br/>
     */
    public static final class App {

        /**
         * 判断Assets是否存在文件<br/>
         *
         * @param filePath 文件路径
         * @return true for 存在，false for 不存在
         */
        public static boolean assetsExists(Context context, String filePath) {
            try {
                // Lists only the root of assets, so a path inside a subfolder is never found.
                String files[] = context.getAssets().list("");
                for (String file : files) {
                    if (file.equals(filePath)) {
                        LogUtils.d("assetsExists：" + filePath + " 存在");
                        return true;
                    }
                }
            } catch (IOException e) {
                LogUtils.e(e);
            }
            return false;
        }

        /**
         * 获取Assets下指定文件<br/>
         *
         * @param srcFile 文件路径
         * @return 文件内容
         */
        public static String getAssetConfigs(Context context, String srcFile) {
            try {
                InputStream stream = context.getAssets().open(srcFile);
                InputStreamReader inputStreamReader = new InputStreamReader(stream);
                BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
                StringBuffer stringBuffer = new StringBuffer();
                // readLine drops line breaks and none are added back, so all lines are joined end
                // to end.
                for (String line; (line = bufferedReader.readLine()) != null; ) {
                    stringBuffer.append(line);
                }
                IOUtils.close(new Reader[]{inputStreamReader, bufferedReader});
                return stringBuffer.toString();
            } catch (IOException e) {
                LogUtils.e(e);
            }
            // On an IOException the result is "", the same as for an empty file.
            return "";
        }

        /**
         * 获取Assets下指定Prop配置信息<br/>
         *
         * @param prop Prop文件路径
         * @return Prop配置信息
         */
        public static Map<String, String> getAssetPropConfig(Context context, String prop) {
            Properties properties = new Properties();
            try (InputStream in = context.getAssets().open(prop)) {
                properties.load(in);
                // Properties is a Hashtable of Object to Object. The double cast gives a
                // string-keyed view without copying, and it relies on load storing only strings.
                return (Map<String, String>) (Map) properties;
            } catch (IOException e) {
                LogUtils.e(e);
            }
            // null on failure; AssetPropConfig.get turns this into an empty map.
            return null;
        }

        /**
         * 获取清单MetaData<br/>
         *
         * @param key 清单中AndroidManifest.xml
         * @return Mate信息，没有为空
         */
        public static String getMateData(Context context, String key) {
            try {
                ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                // metaData is null when the manifest declares none. The exception that follows is
                // caught and logged, giving null just as for a missing key.
                if (applicationInfo.metaData.containsKey(key)) {
                    return DataFormatUtils.obj2Basis(applicationInfo.metaData.get(key), "");
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
            return null;
        }

        /**
         * 获取安装包名称
         */
        public static String getName(Context context) {
            try {
                PackageManager packageManager = context.getPackageManager();
                return context.getApplicationInfo().loadLabel(packageManager).toString();
            } catch (Exception e) {
                LogUtils.e(e);
                return "";
            }
        }

        /**
         * 获取包名
         */
        public static String getPackageName(Context context) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
            } catch (Exception e) {
                LogUtils.e(e);
                return null;
            }
        }

        /**
         * 获取版本号
         */
        public static int getVersionCode(Context context) {
            try {
                // Returns 0 when the package lookup fails.
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.e(e);
                return 0;
            }
        }

        /**
         * 获取版本号名称
         */
        public static String getVersionName(Context context) {
            try {
                return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                LogUtils.e(e);
                return null;
            }
        }

        /**
         * 判断设备是否为横屏，默认为false
         */
        public static boolean isLandscape(Activity activity) {
            try {
                int ori = activity.getResources().getConfiguration().orientation;
                // ORIENTATION_UNDEFINED, or any error, falls through to false.
                if (ori == Configuration.ORIENTATION_LANDSCAPE) {
                    return true;
                } else if (ori == Configuration.ORIENTATION_PORTRAIT) {
                    return false;
                }
            } catch (Exception e) {
                LogUtils.e(e);
            }
            return false;
        }

        public final static class AssetPropConfig {
            /**
             * Name of the properties file at the root of assets; get loads it into
             * assetPropConfig.
             */
            private static String KEY = "xy_developer_config.properties";
            private static Map<String, String> assetPropConfig;

            /**
             * 获取A_ID，默认"0"
             */
            public static String A_ID(Context context) {
                String A_ID = get(context).get("A_ID");
                // A missing or empty value becomes "0"; MN, M_ID and T_ID below follow the same
                // rule.
                A_ID = StringUtils.isEmpty(A_ID) ? "0" : A_ID;
                return A_ID;
            }

            /**
             * 获取渠道ID
             */
            public static int CHANNEL_ID(Context context) {
                if (!get(context).containsKey("galvafen_channel")) {
                    return 1000;
                }

                // galvafen_channel has the form "<channel>_<package>". For example, "1005_3" gives
                // channel 1005 here and package 3 in PACKAGE_ID. 1000 is the fallback passed to
                // obj2Basis.
                String[] temps = get(context).get("galvafen_channel").split("_");
                return DataFormatUtils.obj2Basis(temps[0], 1000);
            }

            /**
             * 获取MASTER_ID，默认25
             */
            public static int MASTER_ID(Context context) {
                // 25 is the fallback handed to obj2Basis for a missing value.
                return DataFormatUtils.obj2Basis(get(context).get("MASTER_ID"), 25);
            }

            /**
             * 获取MN，默认"0"
             */
            public static String MN(Context context) {
                String MN = get(context).get("MN");
                MN = StringUtils.isEmpty(MN) ? "0" : MN;
                return MN;
            }

            /**
             * 获取M_ID，默认"0"
             */
            public static String M_ID(Context context) {
                String M_ID = get(context).get("M_ID");
                M_ID = StringUtils.isEmpty(M_ID) ? "0" : M_ID;
                return M_ID;
            }

            /**
             * 获取渠道包ID
             */
            public static int PACKAGE_ID(Context context) {
                if (!get(context).containsKey("galvafen_channel")) {
                    return 1;
                }

                // Reads the field directly. When the key exists, the get call above has just
                // loaded it into assetPropConfig, because the empty fallback map has no keys.
                String[] temps = assetPropConfig.get("galvafen_channel").split("_");
                return DataFormatUtils.obj2Basis(temps[1], 1);
            }

            /**
             * 获取T_ID，默认"0"
             */
            public static String T_ID(Context context) {
                String T_ID = get(context).get("T_ID");
                T_ID = StringUtils.isEmpty(T_ID) ? "0" : T_ID;
                return T_ID;
            }

            /**
             * 获取Assets下指定的Prop配置信息<br/>
             *
             * @return Prop配置Map
             */
            private static Map<String, String> get(Context context) {
                // If loading fails, the field stays null, so the next call tries to load the file
                // again; this call answers an empty map, so each accessor gives its default.
                if (assetPropConfig == null) {
                    assetPropConfig = getAssetPropConfig(context, KEY);
                }
                return assetPropConfig != null ? assetPropConfig : new HashMap<String, String>();
            }
        }
    }

    /**
     * Density工具类<br/>
     */
    public static final class Density {

        public static int dip2px(Context context, float dpValue) {
            try {
                // Uses the application context's display metrics; any error makes the method
                // return 0.
                final float scale = Float.valueOf(context.getApplicationContext().getResources().getDisplayMetrics().density);
                // Adding 0.5 before truncating rounds to the nearest pixel: 10dp at density 2.75
                // gives 27.5 + 0.5 = 28.
                return (int) (dpValue * scale + 0.5f);
            } catch (Exception e) {
                LogUtils.e(e);
            }
            return 0;
        }

        public static int px2dip(Context context, float pxValue) {
            try {
                final float scale = Float.valueOf(context.getApplicationContext().getResources().getDisplayMetrics().density);
                // Rounds the same way: 28px at density 2.75 gives about 10.18 + 0.5, which
                // truncates to 10.
                return (int) (pxValue / scale + 0.5f);
            } catch (Exception e) {
                LogUtils.e(e);
            }
            return 0;
        }
    }

    /**
     * 联网判断<br/>
     * 是否有网络存在，并且是可用的正在连接的网络，这里的存在指的是即已经连接<br/>
     *
     * @return true表示链接正常; false表示链接异常
     */
    public static boolean isNetworkAvailable(Context context) {
        LogUtils.i("wifi权限：" + PermissionManager.getInstance().hasWifiPermission());
        // Without ACCESS_WIFI_STATE this answers false, even when a network is up.
        if (!PermissionManager.getInstance().hasWifiPermission()) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Only a CONNECTED active network counts; a network still connecting, or no active
        // network, gives false.
        if (networkInfo != null && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
            return true;
        }
        return false;
    }

    /**
     * 获取当前时间戳数值(10位)
     */
    public static long now() {
        // Seconds since the epoch, with the milliseconds truncated.
        return System.currentTimeMillis() / 1000;
    }
}
