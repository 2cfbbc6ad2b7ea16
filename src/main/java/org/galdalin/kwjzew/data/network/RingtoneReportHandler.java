/*
 * Sends a ringtone report as a post request. The URL carries only the report path and the shared
 * app parameters. The four report fields go in a map passed to the inherited postDataForUrl
 * together with the listener.
 */
package org.galdalin.kwjzew.data.network;

import java.util.HashMap;
import java.util.Map;

import org.galdalin.kwjzew.data.BaseDataInterface;
import org.galdalin.kwjzew.utils.AWUtils;

public class RingtoneReportHandler extends BaseNetworkHandler{
    public RingtoneReportHandler() {

    }

    public void reportRingtone(String ringtoneID, String reasonID, String reason, String email, BaseDataInterface dataResponseListener ) {
        String urlString = "http://api.example";
        // With no format arguments this is just the path; the trailing "?" makes the app
        // parameters the whole query string.
        urlString += String.format("/apiv1/report?");
        urlString += AWUtils.getAppParams();

        // HashMap accepts null values, so a null reason or email is stored as is.
        Map<String, String> params = new HashMap<>();
        params.put("ringtoneid", ringtoneID);
        params.put("reasonid", reasonID);
        params.put("reason", reason);
        params.put("email", email);

        postDataForUrl(urlString, params, dataResponseListener);
    }
}
