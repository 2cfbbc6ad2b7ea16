/*
 * Caches raw JSON strings in the database as JsonCacheItem rows looked up by name. A lazily
 * created singleton runs initDB when it is first built. cacheJson stores a string, optionally
 * deleting the first existing row with that name first, and getJsonFromCache returns the stored
 * string or null.
 */
package org.galdalin.kwjzew.data.db;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.entity.JsonCacheItem;

public class DBJsonCacheManager extends DBBaseManager{
    static private volatile DBJsonCacheManager dbJsonCacheManager = null;

    private DBJsonCacheManager(){

    }

    /**
     * initDB runs inside the lock, only in the thread that creates the instance.
     */
    static public DBJsonCacheManager getDBJsonCacheManager(){
        if(dbJsonCacheManager == null){
            synchronized (DBJsonCacheManager.class){
                if(dbJsonCacheManager == null){
                    dbJsonCacheManager = new DBJsonCacheManager();
                    dbJsonCacheManager.initDB();
                }
            }
        }
        return dbJsonCacheManager;
    }

    public void cacheJson(String name,String json,boolean isRewrite){
        JsonCacheItem jsonCacheItem = new JsonCacheItem();
        jsonCacheItem.setName(name);
        jsonCacheItem.setJson(json);
        DbUtils dbUtils = DbUtils.create(RingtonesBoxApplication.getInstance());
        try {
            // Without isRewrite the new row is added beside any earlier ones, so a name can match
            // several rows and reads return whichever findFirst yields.
            if(isRewrite) {
                JsonCacheItem oldItem = dbUtils.findFirst(Selector.from(JsonCacheItem.class).where("name", "=", name));
                if(oldItem != null){
                    dbUtils.delete(oldItem);
                }
            }
            dbUtils.save(jsonCacheItem);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public String getJsonFromCache(String name){
        DbUtils dbUtils = DbUtils.create(RingtonesBoxApplication.getInstance());
        JsonCacheItem jsonCacheItem = null;
        try {
            jsonCacheItem = dbUtils.findFirst(Selector.from(JsonCacheItem.class).where("name", "=", name));
        } catch (DbException e) {
            e.printStackTrace();
        }

        // null covers both a missing row and a failed query.
        return jsonCacheItem!=null?jsonCacheItem.getJson():null;
    }
}
