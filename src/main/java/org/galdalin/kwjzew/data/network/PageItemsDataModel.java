/*
 * Loads one page's sections as PageItem objects and reports to a PageItemsDataModelListenter.
 * loadPageForName cancels pending work and queues a request. On first use with a cache name, it
 * also parses the local cache or bundled default JSON. Both that path and the later network reply
 * in didLoadSuccess go through parsePageItem. It parses on a background thread with
 * PageItemDeserializer registered and then hands the list to the listener on the main thread. When
 * a cache name was given, the reply is also cached on a background thread.
 */
package org.galdalin.kwjzew.data.network;

import com.android.volley.VolleyError;
import com.arasthel.asyncjob.AsyncJob;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.orhanobut.logger.Logger;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdalin.kwjzew.data.BaseDataInterface;
import org.galdalin.kwjzew.data.db.DBJsonCacheManager;
import org.galdalin.kwjzew.data.entity.PageItem;
import org.galdalin.kwjzew.data.listenter.PageItemsDataModelListenter;
import org.galdalin.kwjzew.utils.AWUtils;

public class PageItemsDataModel extends BaseDataModel implements BaseDataInterface {
    /**
     * Written from the background parse job, so it can change after loadPageForName returns; read
     * it in the success callback rather than straight after loading.
     */
    public ArrayList<PageItem> pageItems;
    public PageItemsDataModelListenter listenter;
    /**
     * Remembered so didLoadSuccess writes the reply under the same name that was read from.
     */
    private String cacheFileName;

    public PageItemsDataModel(PageItemsDataModelListenter l) {
        this.dataHandler = new PageHandler();
        this.listenter = l;
    }

    /**
     * A null cacheFileName skips both the cache read and didLoadSuccess's cache write.
     */
    public void loadPageForName(String name, String cacheFileName) {
        cancel();
        ((PageHandler) this.dataHandler).loadPageForName(name, this);
        this.getRequestQueue().add(this.dataHandler.request);

        this.cacheFileName = cacheFileName;
        if (cacheFileName != null) {
            // Local data is read only while no items are held, so later reloads rely on the
            // network reply alone.
            if (pageItems == null) {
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

                    this.parsePageItem(jsonObject);
                }
            }
        }
    }

    private void parsePageItem(final JSONObject json) {
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                try {
                    // Expects status 0 and an inner data.data array that is not empty, e.g.
                    // {"status":0,"data":{"data":[{...}]}}. Missing keys throw JSONException,
                    // which is caught. A non-array inner data only logs. Exceptions from
                    // PageItemDeserializer are not JSONException and are not caught here.
                    if (json != null && json.getInt("status") == 0) {
                        final Gson gson = new GsonBuilder().registerTypeAdapter(PageItem.class, new PageItemDeserializer()).create();
                        JSONArray dataArray = null;
                        JSONObject dataJsonObject = json.getJSONObject("data");
                        if (dataJsonObject != null) {
                            Object itemObj = dataJsonObject.get("data");
                            if (itemObj instanceof JSONArray) {
                                dataArray = dataJsonObject.getJSONArray("data");
                            } else {
                                Logger.e("not array");
                            }
                        }
                        if (dataArray != null && dataArray.length() > 0) {
                            String jsonStr = dataArray.toString();
                            if (jsonStr != null && !"".equalsIgnoreCase(jsonStr)) {
                                Type listType = new TypeToken<ArrayList<PageItem>>() {
                                }.getType();
                                PageItemsDataModel.this.pageItems = gson.fromJson(jsonStr, listType);


                                if (PageItemsDataModel.this.listenter != null) {
                                    // Posted to the main thread because this code runs in the
                                    // background; the callback reads pageItems when it runs.
                                    AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                                        @Override
                                        public void doInUIThread() {
                                            listenter.didPageItemsLoadSuccess(PageItemsDataModel.this, PageItemsDataModel.this.pageItems);
                                        }
                                    });
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void didLoadStart(BaseNetworkHandler dataHandler) {
        if (listenter != null) {
            listenter.didPageItemsLoadStart(this);
        }
    }

    @Override
    public void didLoadSuccess(BaseNetworkHandler dataHandler, final JSONObject jsonObject) {
        try {
            if (jsonObject != null && jsonObject.getInt("status") == 0) {
                // parsePageItem returns at once, so the cache write below can start before parsing
                // finishes. Both read the same jsonObject.
                this.parsePageItem(jsonObject);

                if (cacheFileName != null) {
                    AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
                        @Override
                        public void doOnBackground() {
                            DBJsonCacheManager.getDBJsonCacheManager().cacheJson(cacheFileName, jsonObject.toString(), true);
                        }
                    });
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void didLoadFail(BaseNetworkHandler dataHandler, VolleyError error) {
        if (listenter != null) {
            listenter.didPageItemsLoadFail(this, error);
        }
    }
}
