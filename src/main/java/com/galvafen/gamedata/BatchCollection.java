/*
 * Buffers batch events in memory and writes them, wrapped and encrypted, as one record into the
 * collection table that ReportData later uploads. Events arrive through addData and leave through
 * addDataToReport, which runs on three paths: when the buffer reaches 30 entries, on onPause, and
 * from a task every 60 seconds after a 60-second start delay. All three paths hold the instance
 * lock, and the buffer is cleared only when the write returned true.
 */
package com.galvafen.gamedata;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.utils.EconomicParamsUtil;
import com.galvafen.gamedata.utils.database.DataBaseUtil;
import com.galvafen.sdk.common.Constant;
import com.galvafen.sdk.common.encryption.AES;
import com.galvafen.sdk.common.encryption.Base64;
import com.galvafen.sdk.common.encryption.RSA;
import com.galvafen.sdk.common.manager.thread.ThreadPoolManager;
import com.galvafen.sdk.common.utils.LogUtils;
import com.galvafen.sdk.common.utils.StringUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.TimeUnit;

public class BatchCollection {

    private static BatchCollection batchCollection;

    public static BatchCollection getInstance() {
        if (batchCollection == null) {
            batchCollection = new BatchCollection();
        }
        return batchCollection;
    }

    /**
     * Size that triggers an immediate flush; with 29 entries buffered, the next add makes 30 and
     * writes all 30 in one record.
     */
    private final int MAXIMUM = 30;

    private Vector<Map<String, String>> dataList;

    public BatchCollection() {
        this.dataList = new Vector<>();
        //定时任务
        ThreadPoolManager.getInstance().scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // The buffer is cleared only after a successful write, so a failed flush keeps the
                // events for the next attempt. The lock keeps an add from landing between the two.
                synchronized (BatchCollection.this) {
                    if (addDataToReport()) {
                        dataList.clear();
                    }
                }
            }
        }, 60, 60, TimeUnit.SECONDS);
    }

    public synchronized void addData(Map<String, String> data) {
        // The routing key is dropped so it does not appear inside each entry of the batch payload.
        data.remove("galvafen_data_type");
        dataList.add(data);
        // If the write fails the buffer keeps its entries, and each further add retries the flush
        // with the larger list.
        if (dataList.size() >= MAXIMUM) {
            if (addDataToReport()) {
                dataList.clear();
            }
        }
    }

    public synchronized void onPause() {
        if (addDataToReport()) {
            dataList.clear();
        }
    }

    /**
     * Returns true only after the encrypted envelope is stored, and false on an empty buffer, an
     * empty encryption result or any exception, so callers keep the data. It takes no lock itself;
     * all three callers hold the instance lock.
     */
    public boolean addDataToReport() {
        try {
            if (dataList.size() == 0) {
                return false;
            }
            // The payload shape is {"common": base params, "data": [events]}, serialized to JSON.
            Map<String, Object> map = new HashMap<>();
            map.put("common", EconomicParamsUtil.batchBaseParam());
            map.put("data", dataList);
            String batchEvent = JSON.toJSONString(map);
            LogUtils.d("batchEvent:" + batchEvent);
            // A fresh key per batch encrypts the payload with AES, and that key travels
            // RSA-encrypted under "secret", so only the holder of the matching private key can
            // recover it.
            String secretKey = AES.getSecretKey(16);
            String data = aesEncryptBase64(batchEvent, secretKey);
            String secret = rsaEncryptBase64(secretKey);
            // Both helpers return an empty string when encryption throws, and that case stops the
            // write here.
            if (StringUtils.isEmpty(data, secret)) {
                return false;
            }
            Map<String, String> collectionMap = new HashMap<>();
            collectionMap.put("ic", "Tracks");
            collectionMap.put("secret", secret);
            collectionMap.put("data", data);
            // ReportData reads "url" to choose the endpoint and strips it before posting.
            collectionMap.put("url", Constant.DATA.URL.REPORT_GENEROUS);
            DataBaseUtil.getInstance().getCollection().addCollectionData(JSON.toJSONString(collectionMap));
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * AES-encrypts arg with mykey, Base64-encodes the bytes, and returns an empty string on any
     * exception.
     */
    public String aesEncryptBase64(String arg, String mykey) {
        String string = "";
        try {
            string = Base64.encode(AES.encryptByAES(arg, mykey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }

    /**
     * RSA-encrypts the platform-default bytes of arg with the embedded public key, Base64-encodes
     * the result, and returns an empty string on any exception.
     */
    public String rsaEncryptBase64(String arg) {
        String string = "";
        try {
            /**  接口公钥RSA-public-key   发送方 用来给密钥加密 再发送给服务器*/
            String publickey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA5Z5t/8sZI6c8zLnKHrBwGj" +
                    "30Ifb+Z124l2z1/ZheUn6XCFVz5cwVpv8TH8Ls91w8tXohFuSYbaaCp2SGoiNEyFKDuJhJ" +
                    "8KSBMNKri7Oo+a2xQggJi3JxYjbB/lbDNgAUgsDbQl9LHrXasdt1HViXRNVrS6imDYAud1" +
                    "DsuL5uxelbHtahLQNG73Z70RvTjzJZsc8JjetTmtc2SnnIvBPHdr6sOghq8WO0DrjDLrNR" +
                    "Txjo2powZCEvMbLYPArgx+RsLe2hT1X70p5JB81d6bJ0DxTzIBJjjv3sHCcfQjGESQKNO" +
                    "dGaMCVTxcz1NlwUJw0fTWJW4jjqF+wM8AmQdGOZRwIDAQAB";
            string = Base64.encode(RSA.encryptByRSAPublicKey(arg.getBytes(), publickey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return string;
    }
}
