/*
 * Reads channel settings packed into the installed APK as a properties file under a fixed META-INF
 * name prefix. initMETAContent scans the APK archive once and loads the first matching entry into
 * the singleton; getMETAInfo then returns selected keys from it. The lookup needs a prior
 * successful init call.
 */
package com.galvafen.sdk.common;

import android.content.Context;

import com.galvafen.sdk.common.utils.LogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class METAINFContent {

    private static METAINFContent instance;
    private boolean hasConfigFile = false;
    private Properties properties;
    private static final String META_INF_FILE_START = "META-INF/xychannel_";

    private METAINFContent(){
    }

    public static synchronized METAINFContent getInstance(){
        if(instance == null){
            instance = new METAINFContent();
        }
        return instance;
    }


    /**
     * Opens the APK itself as a zip. The scan ends at the first entry containing "../", and also
     * at the first prefix match that contains a dot, which then counts as no config file. An empty
     * entry still counts as found and returns true but loads no properties.
     */
    public boolean initMETAContent(Context context) {
        hasConfigFile = false;
        String sourcePath = context.getApplicationInfo().sourceDir;
        ZipFile zipFile = null;
        try {
            zipFile = new ZipFile(sourcePath);
            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();
            while (zipEntries.hasMoreElements()) {
                ZipEntry zipEntry = zipEntries.nextElement();
                String entryName = zipEntry.getName();
                if (entryName.contains("../")) {
                    break;
                }
                if (!entryName.startsWith(META_INF_FILE_START)) {
                    continue;
                }
                if (entryName.contains(".")) {
                    break;
                }
                hasConfigFile = true;
                if (zipEntry.getSize() > 0) {
                    BufferedReader br = new BufferedReader(new InputStreamReader(zipFile.getInputStream(zipEntry)));
                    properties = new Properties();
                    properties.load(br);
                    br.close();

                }
                break;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (zipFile != null) {
                    zipFile.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return hasConfigFile;
    }

    /**
     * Returns null when init found nothing or loaded no properties; otherwise each requested key
     * maps to its value, with "" for a key that is absent. Example: keys "a","b" with only a=1
     * loaded gives {a=1, b=""}.
     */
    public Map<String, String> getMETAInfo(String... keys){
        if (!hasConfigFile || properties == null || properties.isEmpty()){
            new ExceptionInInitializerError("has your initMETAContent() ?").printStackTrace();
            return null;
        }

        HashMap<String, String> result = new HashMap<String, String>();
        for (String key:keys) {
            LogUtils.d("METAINFContent->key:"+key+", value:"+properties.getProperty(key,""));
            result.put(key, properties.getProperty(key, ""));
        }

        return result;
    }
}
