/*
 * Submits ringtone reports through one RingtoneReportHandler. reportRingtone calls the inherited
 * cancel(), has the handler build the post request with this model as listener, and queues the
 * handler's request. The three callbacks are empty, so the result of a report is not passed on.
 */
package org.galdalin.kwjzew.data.network;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.galdalin.kwjzew.data.BaseDataInterface;

public class RingtoneReportModel extends BaseDataModel implements BaseDataInterface {
    /**
     * Predefined values for the reasonID argument of reportRingtone.
     */
    public static final String INDECENT = "101";
    public static final String COPYRIGHT = "301";

    public RingtoneReportModel() {
        dataHandler = new RingtoneReportHandler();
    }

    public void reportRingtone(String ringtoneID, String reasonID, String reason, String email) {
        cancel();
        ((RingtoneReportHandler)dataHandler).reportRingtone(ringtoneID, reasonID, reason, email, this);
        getRequestQueue().add(dataHandler.request);
    }


    @Override
    public void didLoadStart(BaseNetworkHandler loader) {

    }

    @Override
    public void didLoadSuccess(BaseNetworkHandler loader, JSONObject response) {

    }

    @Override
    public void didLoadFail(BaseNetworkHandler loader, VolleyError err) {

    }
}
