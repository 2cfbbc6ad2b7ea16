/*
 * Loads a list of Page entries for a name. loadPagesForName records the cache name, cancels
 * pending work, queues a request and returns the list already held. On first use it fills that
 * list from the local cache or bundled default JSON. The reply arrives later in didLoadSuccess,
 * which reparses into pages and rewrites the cache under the same name. No listener is notified,
 * so the fresh list appears only in a later call's return value.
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
import org.galdalin.kwjzew.data.entity.Page;
import org.galdalin.kwjzew.utils.AWUtils;

public class PagesDataModel extends BaseDataModel implements BaseDataInterface {
    private ArrayList<Page> pages;
    private String cacheFileName;

    public PagesDataModel() {
        this.dataHandler = new PagesHandler();
    }

    public ArrayList<Page> loadPagesForName(String name, String cacheFileName) {
        // Stored first so a reply handled by didLoadSuccess is cached under this name.
        this.cacheFileName = cacheFileName;
        cancel();
        ((PagesHandler) this.dataHandler).loadPagesForName(name, this);
        this.getRequestQueue().add(this.dataHandler.request);

        // Local data is read only while pages is null: the first call returns cached or default
        // data, later calls the last successfully parsed list.
        if (pages == null) {
            String pagesString = DBJsonCacheManager.getDBJsonCacheManager().getJsonFromCache(this.cacheFileName);
            if (pagesString == null) {
                pagesString = AWUtils.getDefaultDataByName(this.cacheFileName);
            }

            JSONObject jsonObject = null;
            if (pagesString != null) {
                try {
                    jsonObject = new JSONObject(pagesString);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                this.parsePages(jsonObject);
            }
        }
        return pages;
    }

    private void parsePages(JSONObject json) {
        Gson gson = new Gson();
        try {
            // Needs status 0 and a non-empty data array; e.g. {"status":0,"data":[{...}]} gives
            // one Page, otherwise pages keeps its old value. Missing keys throw JSONException,
            // caught below.
            if (json != null && json.getInt("status")==0) {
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
                        Type listType = new TypeToken<ArrayList<Page>>() {
                        }.getType();
                        this.pages = gson.fromJson(jsonStr, listType);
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
                this.parsePages(json);
                // Written whenever status is 0, even if data was not an array and pages did not
                // change.
                DBJsonCacheManager.getDBJsonCacheManager().cacheJson(cacheFileName, json.toString(), true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didLoadFail(BaseNetworkHandler dataHandler, VolleyError error) {

    }
}
