/*
 * Loads the category list. Each call cancels pending work, queues a fresh request and returns the
 * list already held, filling it from the local JSON cache on first use. The network reply arrives
 * later through didLoadSuccess, which replaces the categories field and rewrites the cache.
 * Nothing notifies the caller, so callers must read the public field again to see fresh data. Both
 * paths share parseCategories, which needs status 0 and a non-empty data array.
 */
package org.galdalin.kwjzew.data.network;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdalin.kwjzew.data.BaseDataInterface;
import org.galdalin.kwjzew.data.db.DBJsonCacheManager;
import org.galdalin.kwjzew.data.entity.Category;
import org.galdalin.kwjzew.enums.CategoriesTypeEnum;

public class CategoriesDataModel extends BaseDataModel implements BaseDataInterface {
    /**
     * Null until a cache read or a reply parses successfully; a later failed parse leaves the
     * previous list in place.
     */
    public ArrayList<Category> categories;
    public boolean isLoading;

    public CategoriesDataModel() {
        this.dataHandler = new CategoriesHandler();
    }

    /**
     * Returns at once, before the queued request completes, so the first call with an empty cache
     * returns null. Unlike the pages and keywords models, no bundled default data is consulted.
     */
    public ArrayList<Category> loadCategoriesForName(String name, String sort, CategoriesTypeEnum type, boolean isImmediate) {
        cancel();
        ((CategoriesHandler)this.dataHandler).loadCategoriesForName(name, sort, type, this);
        this.getRequestQueue().add(this.dataHandler.request);

        if (categories == null) {
            String categoriesString = DBJsonCacheManager.getDBJsonCacheManager().getJsonFromCache("default_categories");

            if (categoriesString != null) {
                JSONObject jsonObject = null;
                try {
                    // A malformed cached string leaves jsonObject null, which parseCategories then
                    // ignores.
                    jsonObject = new JSONObject(categoriesString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                this.parseCategories(jsonObject);
            }
        }

        return categories;
    }

    private void parseCategories(JSONObject json) {
        try {
            // Example: {"status":0,"data":[{...},{...}]} yields a two-item list. A missing status
            // or data key throws JSONException, which is caught below. A non-zero status or an
            // object-valued data leaves categories unchanged.
            if (json != null && json.getInt("status")==0) {
                Gson gson = new Gson();
                JSONArray dataArray = null;
                Object itemObj = json.get("data");
                if (itemObj instanceof JSONArray) {
                    dataArray = json.getJSONArray("data");
                } else {
                    Logger.e("not array");
                }
                if (dataArray != null && dataArray.length() > 0) {
                    String jsonStr = dataArray.toString();
                    if (jsonStr != null && !"".equalsIgnoreCase(jsonStr)) {
                        Type listType = new TypeToken<ArrayList<Category>>() {
                        }.getType();
                        this.categories = gson.fromJson(jsonStr, listType);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didLoadStart(BaseNetworkHandler dataHandler) {

    }

    @Override
    public void didLoadSuccess(BaseNetworkHandler dataHandler, JSONObject json) {
        try {
            if (json != null && json.getInt("status")==0) {
                this.parseCategories(json);
                // The raw reply is cached whenever status is 0, even if data was not an array and
                // parsing changed nothing.
                DBJsonCacheManager.getDBJsonCacheManager().cacheJson("default_categories", json.toString(), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didLoadFail(BaseNetworkHandler dataHandler, VolleyError error) {

    }
}
