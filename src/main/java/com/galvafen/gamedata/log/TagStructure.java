package com.galvafen.gamedata.log;

import com.alibaba.fastjson.JSON;
import com.galvafen.gamedata.BatchCollection;
import com.galvafen.gamedata.utils.EconomicParamsUtil;
import com.galvafen.gamedata.utils.database.DataBaseUtil;
import com.galvafen.gamedata.utils.database.table.TableTags;
import com.galvafen.gamedata.utils.database.table.entity.TagsEntity;
import com.galvafen.sdk.common.encryption.AES;
import com.galvafen.sdk.common.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Turns every stored tag row into one encrypted upload body and remembers which rows went into it.
 * prepare reads all rows and builds a JSON object with common parameters and one map per row. It
 * encrypts that JSON with a fresh AES key, encrypts the key with RSA, and appends each row's
 * primary id to queryTagId. clearBuffer must follow a successful send of that body, since it
 * deletes exactly those ids from the table and then resets the list.
 */
public class TagStructure {

    /**
     * Primary ids of the rows in the last prepared body, each followed by a comma, for example
     * "3,7,".
     */
    private StringBuilder queryTagId ;
    private static TagStructure instance;
    private TableTags dbLog;

    private TagStructure(){
        queryTagId = new StringBuilder();
        dbLog = DataBaseUtil.getInstance().getLogs();
    }

    private void clearReportedIds(){
        queryTagId.delete(0,queryTagId.length());
    }

    /**
     * Strips the trailing comma in place, turning "3,7," into "3,7". Because it edits the buffer,
     * a second call would cut off a digit, so clearBuffer resets the buffer right after.
     */
    private String dataReportedIds(){
        if (queryTagId.length() > 1){
            queryTagId.deleteCharAt(queryTagId.length() - 1);
            return queryTagId.toString();
        }
        return queryTagId.toString();
    }

    public static synchronized TagStructure get(){
        if (instance == null){
            synchronized (Object.class){
                if (instance == null)
                    instance = new TagStructure();
            }
        }
        return instance;
    }

    void clearBuffer(){
        dbLog.clearBuffer(dataReportedIds());
        clearReportedIds();
    }

    @SuppressWarnings("unchecked")
    Map<String,String> prepare(){

        try {
            // A failed send leaves its ids here; its rows are read again below, so start afresh.
            clearReportedIds();
            Map<String,String> msgBody = new HashMap<String,String>();

            // Every stored row is read on each run, so the upload grows with the number of unsent
            // rows.
            Vector<TagsEntity> all = dbLog.queryAllTags();

            if (all.isEmpty()){
                return msgBody;
            }

            List<Map<String,String>> msgSending = new ArrayList<Map<String,String>>();

            for(TagsEntity log : all){

                Map<String,String> temp = new HashMap<String,String>();
                temp.put("event_code", String.valueOf(log.getCode()));
                temp.put("event_des", String.valueOf(log.getComment()));
                temp.put("event_show", String.valueOf(log.getDisplay()));
                temp.put("ts", String.valueOf(log.getTime()));
                temp.put("log_id", log.getUuid());

                temp.put("cat","App");
                temp.put("act","Monitor");

                msgSending.add(temp);

                queryTagId.append(log.getPrimary());
                queryTagId.append(",");
            }

            Map<String,Object> tempMap = new HashMap<String,Object>();
            tempMap.put("common", EconomicParamsUtil.batchBaseParam());
            tempMap.put("data", msgSending);

            String info = JSON.toJSONString(tempMap);
            LogUtils.d("structure:"+info);

            //3.AES
            String aesKey = AES.getSecretKey(16);
            String data = BatchCollection.getInstance().aesEncryptBase64(info,aesKey);

            //4.RSA
            String secret = BatchCollection.getInstance().rsaEncryptBase64(aesKey);

            msgBody.put("ic","Tracks");
            msgBody.put("data",data);
            msgBody.put("secret",secret);

            return msgBody;
        }catch (Exception e){
            e.printStackTrace();
            return new HashMap<String,String>();
        }
    }
}
