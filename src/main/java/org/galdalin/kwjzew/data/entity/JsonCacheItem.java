/*
 * xUtils table row that pairs a cache name with the raw JSON text of a reply, stored unparsed.
 */
package org.galdalin.kwjzew.data.entity;

import com.lidroid.xutils.db.annotation.Id;

/**
 * A cached server reply (DBJsonCacheManager): one row per name.
 */
public class JsonCacheItem {
    /**
     * Table key only; no accessor exposes it, so rows are found by name.
     */
    @Id
    private int id;
    private String name;
    private String json;

    public JsonCacheItem() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
