/*
 * Loads the keyword list and reports progress to a KeywordsDataModelListenter. loadKeywords
 * cancels pending work and queues a new request. On first use it fills keywords from the local
 * cache or, failing that, from bundled default data. Each successful parse, from cache or network,
 * stores the list and calls didLoadKeywordsSuccess when a listener is set, so the listener can
 * hear success twice on the first load. Start and failure callbacks come from the handler through
 * didLoadStart and didLoadFail.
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
import org.galdalin.kwjzew.data.entity.Keyword;
import org.galdalin.kwjzew.data.listenter.KeywordsDataModelListenter;
import org.galdalin.kwjzew.utils.AWUtils;

public class KeywordsDataModel extends BaseDataModel implements BaseDataInterface {
	public ArrayList<Keyword> keywords;
	/**
	 * May be null; every callback checks it before use.
	 */
	public KeywordsDataModelListenter listenter;

	public KeywordsDataModel(KeywordsDataModelListenter l) {
		listenter = l;
		this.dataHandler = new KeywordsHandler();
	}

	public void loadKeywords() {
		cancel();
		((KeywordsHandler)this.dataHandler).loadKeywordsForName(this);
		this.getRequestQueue().add(this.dataHandler.request);

		// Only the first load reads local data; once keywords is set, later calls rely on the
		// network reply alone.
		if (keywords == null) {
			String pagesString = DBJsonCacheManager.getDBJsonCacheManager().getJsonFromCache("default_keywords");
			if (pagesString == null) {
				pagesString = AWUtils.getDefaultDataByName("default_keywords");
			}
			JSONObject jsonObject = null;
			if (pagesString!=null) {
				try {
					jsonObject = new JSONObject(pagesString);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				this.parseKeywords(jsonObject);
			}
		}
	}

	private void parseKeywords(JSONObject json) {
		try {
			// Needs status 0 and a non-empty data array; otherwise keywords keeps its prior value
			// and no success callback fires. A missing status or data key throws JSONException,
			// which is caught and printed.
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
						Type listType = new TypeToken<ArrayList<Keyword>>() {
						}.getType();
						this.keywords = gson.fromJson(jsonStr, listType);

						if (this.listenter != null) {
							this.listenter.didLoadKeywordsSuccess(this, this.keywords);
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void didLoadStart(BaseNetworkHandler dataHandler) {
		if (listenter != null) {
			listenter.didLoadKeywordsStart(this);
		}
	}

	@Override
	public void didLoadSuccess(BaseNetworkHandler dataHandler, JSONObject json) {
		try {
			if (json != null && json.getInt("status")==0) {
				this.parseKeywords(json);
				// Cached after parsing whenever status is 0, so the next first load starts from
				// this reply.
				DBJsonCacheManager.getDBJsonCacheManager().cacheJson("default_keywords", json.toString(), true);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void didLoadFail(BaseNetworkHandler dataHandler, VolleyError error) {
		if (listenter != null) {
			listenter.didLoadKeywordsFail(this, error);
		}
	}
}
