/*
 * Fetches details for one ringtone and reports them to an optional listener. getRingtoneInfo calls
 * the inherited cancel(), has a RingtoneInfoHandler build the request with this model as the
 * response listener, and queues it. The start and failure callbacks are forwarded to the listener.
 * A successful response is parsed here: a zero "status" makes the "data" object go through Gson
 * into a RingtoneInfo, which is passed to didLoadRingtoneInfoSuccess. JSON errors are wrapped in a
 * ParseError and reported through the failure callback.
 */
package org.galdalin.kwjzew.data.network;

import com.android.volley.ParseError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import org.json.JSONException;
import org.json.JSONObject;
import org.galdalin.kwjzew.data.BaseDataInterface;
import org.galdalin.kwjzew.data.entity.RingtoneInfo;
import org.galdalin.kwjzew.data.listenter.RingtoneInfoDataModelListenter;

public class RingtoneInfoDataModel extends BaseDataModel implements BaseDataInterface {

    /**
     * May be null; every notification checks it before use.
     */
    private RingtoneInfoDataModelListenter listenter;

    public RingtoneInfoDataModel(RingtoneInfoDataModelListenter modelListenter) {
        listenter = modelListenter;
        dataHandler = new RingtoneInfoHandler();
    }

    public void getRingtoneInfo(String fullname) {
        cancel();
        ((RingtoneInfoHandler)dataHandler).getRingtoneInfo(fullname, this);
        getRequestQueue().add(dataHandler.request);
    }

    private void parseRingtoneInfo(JSONObject responseJSON) {
        try {
            // A null response or a non-zero status ends here without any callback, so the listener
            // sees the start but neither success nor failure.
            if (responseJSON != null && responseJSON.getInt("status") == 0) {
                Gson gson = new Gson();
                Object objectDict = responseJSON.get("data");
                // The "data" value is turned back into JSON text so that Gson can map it onto
                // RingtoneInfo.
                String jsonString = objectDict.toString();
                if (jsonString != null && !"".equalsIgnoreCase(jsonString)) {
                    Type ringtoneInfoType = new TypeToken<RingtoneInfo>(){}.getType();
                    RingtoneInfo ringtoneInfo = gson.fromJson(jsonString, ringtoneInfoType);
                    if (listenter != null) {
                        listenter.didLoadRingtoneInfoSuccess(this, ringtoneInfo);
                    }
                }
            }
        } catch (JSONException e) {
            // A missing "status" or "data" key, or a non-integer status, lands here and is
            // reported as a ParseError.
            e.printStackTrace();
            if (listenter != null) {
                listenter.didLoadRingtoneInfoFail(this, new ParseError(e));
            }
        }
    }



    @Override
    public void didLoadStart(BaseNetworkHandler loader) {
        if (listenter != null) {
            listenter.didLoadRingtoneInfoStart(this);
        }
    }

    @Override
    public void didLoadSuccess(BaseNetworkHandler loader, JSONObject response) {
        parseRingtoneInfo(response);
    }

    @Override
    public void didLoadFail(BaseNetworkHandler loader, VolleyError err) {
        if (listenter != null) {
            listenter.didLoadRingtoneInfoFail(this, err);
        }
    }
}
