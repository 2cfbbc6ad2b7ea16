/*
 * Fetches a JSON map of remote settings with Volley, keeps it in a static map, caches the raw JSON
 * in shared preferences, and serves typed lookups from it. initialization() starts the fetch on
 * the instance from getInstance(). A failed request queues a retry against a numbered fallback
 * host until the attempt counter passes five. A successful parse marks the config loaded and
 * broadcasts AWConfigUpdateAction to receivers. Lookups made before a fetch succeeds fall back to
 * the cached JSON, and each typed getter returns the caller's default when the key is missing or
 * holds an unhandled type.
 */
package org.galdalin.kwjzew.service;

import android.content.Intent;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.SharedPreferencesManager;
import org.galdalin.kwjzew.manager.VolleyRequestQueueManager;
import org.galdalin.kwjzew.utils.AWUtils;

public class AWConfig {

    /**
     * Action of the broadcast sent after a fetched config is parsed and stored; both dialog
     * receivers compare incoming intents against it.
     */
    public final static String AWConfigUpdateAction = "org.galdalin.kwjzew.awconfigupdate";

    /**
     * Shared-preferences key for the last successfully parsed JSON text, read back when no map is
     * in memory.
     */
    private final static String CacheName = "ConfigCacheName";

    private volatile static AWConfig instance = null;
    /**
     * Requests queued so far: 0 selects the primary host, n selects the host numbered n, and any
     * value above 5 stops further attempts.
     */
    private static int loadCount = 0;

    /**
     * Static so the static getters can read it without an instance; null until a fetch succeeds or
     * the cache is read.
     */
    private static Map<String, Object> configMaps;
    private static boolean isLoaded;
    RequestQueue requestQueue;


    private AWConfig() {
    }

    public static AWConfig getInstance() {
        if (instance == null) {
            synchronized (AWConfig.class) {
                if (instance == null) {
                    instance = new AWConfig();
                    // The queue is taken once, when the singleton is first built, and every later
                    // request from this class goes through it.
                    instance.requestQueue = VolleyRequestQueueManager.getInstance().getOtherRequestQueue();
                }
            }
        }
        return instance;
    }

    private void loadRemoteConfig() {
        loadRemoteConfigInBG();
    }

    public void initialization() {
        // isLoaded turns true only after a successful parse; loadCount is never reset, so calling
        // this after all retries failed queues nothing.
        if (!isLoaded) {
            loadRemoteConfig();
        }
    }

    private void loadRemoteConfigInBG() {

        // With the counter raised after each queued request, attempts run for counts 0 through 5,
        // six requests in all.
        if (loadCount > 5) return;
        if (isLoaded) return;

        String config_service_url = null;
        // The first attempt uses the unnumbered host; for example, loadCount 2 formats the host
        // name with the number 2.
        if(loadCount == 0){
            config_service_url = "https://conf.ringtones.example/conf?" + AWUtils.getAppParams();
        }else{
            config_service_url = String.format(Locale.US, "https://conf%d.ringtones.example/conf?%s",loadCount,AWUtils.getAppParams());
        }


        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET, config_service_url, (JSONObject) null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // An empty object is ignored: isLoaded stays false, nothing is broadcast and no
                // retry is queued.
                if (response != null && response.length() > 0 && response.toString() != null) {
                    String responseString = response.toString();
                    if (responseString != null) {
                        Gson gson = new Gson();
                        Type configType = new TypeToken<Map<String, Object>>() {
                        }.getType();
                        // Gson maps JSON numbers in an Object-typed map to Double, which is why
                        // the numeric getters test for Double.
                        Map<String, Object> configMaps = gson.fromJson(responseString, configType);
                        if (configMaps != null) {
                            // Assigns the static field, not the local map of the same name.
                            AWConfig.configMaps = configMaps;
                            AWConfig.isLoaded = true;
                            // Stores the raw text so getValueByName can serve values from it
                            // whenever the in-memory map is still null.
                            SharedPreferencesManager.getInstance().updateString(CacheName, responseString);

                            Intent updateIntent = new Intent(AWConfig.AWConfigUpdateAction);
                            RingtonesBoxApplication.getInstance().sendBroadcast(updateIntent);
                        }
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // retry against the next config host
                loadRemoteConfigInBG();
            }
        }
        );

        requestQueue.add(request);
        // Raised after queueing; the error callback runs later and so sees the new count.
        loadCount++;
    }

    private static Object getValueByName(String name) {
        Object value = null;

        // The cache is read only when no map is in memory; once a map exists, it answers every
        // lookup.
        if (configMaps == null) {
            String cacheString = SharedPreferencesManager.getInstance().getString(CacheName, null);
            if (cacheString != null) {
                Gson gson = new Gson();
                Type configType = new TypeToken<Map<String, Object>>() {
                }.getType();
                Map<String, Object> configMaps = gson.fromJson(cacheString, configType);
                if (configMaps != null) {
                    AWConfig.configMaps = configMaps;
                }
            }
        }

        if (configMaps != null) {
            // Null when the key is missing or when neither memory nor cache produced a map.
            value = configMaps.get(name);
        }
        return value;
    }

    public static String getStringByName(String name, String defaultValue) {
        Object object = getValueByName(name);
        // Exact class match: a number or boolean stored under the key yields the default rather
        // than its text form.
        if (object != null && object.getClass().equals(String.class)) {
            defaultValue = (String) object;
        }
        return defaultValue;
    }

    public static int getIntByName(String name, int defaultValue) {
        try {
            Object object = getValueByName(name);
            if (object != null) {
                if (object.getClass().equals(Integer.class)) {
                    defaultValue = (Integer) object;
                } else if (object.getClass().equals(Double.class)) {
                    // JSON numbers arrive as Double; the cast truncates toward zero, so 12.9
                    // becomes 12, and values past int range clamp to Integer.MAX_VALUE.
                    defaultValue = (int) ((Double) object).doubleValue();
                }
            }
        } catch (Exception exception) {

        }
        return defaultValue;
    }

    public static float getFloatByName(String name, float defaultValue) {
        try {
            Object object = getValueByName(name);
            if (object != null) {
                if (object.getClass().equals(Float.class)) {
                    defaultValue = (Float) object;
                } else if (object.getClass().equals(Double.class)) {
                    // The Double branch covers numbers Gson parsed, so 0.75 becomes 0.75f; any
                    // other type keeps the default.
                    defaultValue = (float) ((Double) object).doubleValue();
                }
            }
        } catch (Exception exception) {
        }
        return defaultValue;
    }
}
