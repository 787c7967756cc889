package com.galvafen.gamedata.log;

import com.galvafen.gamedata.GalvaFenGameData;
import com.galvafen.gamedata.utils.database.DataBaseUtil;
import com.galvafen.gamedata.utils.database.table.entity.TagsEntity;

import java.util.Vector;

/**
 * Saves tag records stamped with the current time. Once GalvaFenGameData reports initialisation
 * complete, records go straight into the database log table; before that they wait in an in-memory
 * Vector, which is exposed through get, remove and clear.
 */
public class TagsHolder {

    private Vector<TagsEntity> tContainer;
    private static TagsHolder instance;


    private TagsHolder(){
        tContainer = new Vector<TagsEntity>();
    }

    private void add(TagsEntity log){

        // Time in whole seconds, for example 1700000000999 ms becomes 1700000000.
        log.setTime(System.currentTimeMillis() / (long)1000);

        if (GalvaFenGameData.getInstance().isInitComplete()){
            //数据已完成初始化，可安全使用数据库插入api
            DataBaseUtil.getInstance().getLogs().insert(log);
        }else{
            //使用内存缓存，等待数据库初始化完毕后再批量注入该数据
            tContainer.add(log);
        }
    }

    public static synchronized TagsHolder ins(){
        if (instance == null){
            synchronized (Object.class){
                if (instance == null)
                    instance = new TagsHolder();
            }
        }
        return instance;
    }

    public void clear(){
        tContainer.clear();
    }

    /**
     * Returns the live Vector, not a copy, so any change the caller makes alters the buffer.
     */
    public Vector<TagsEntity> get(){
        return tContainer;
    }

    public void remove(int index){
        tContainer.remove(index);
    }

    public void save(int code){
        add(new TagsEntity(code,TagDict.getDict(code),false));
    }

    public void save(int code,String comment){
        add(new TagsEntity(code,comment));
    }
}
