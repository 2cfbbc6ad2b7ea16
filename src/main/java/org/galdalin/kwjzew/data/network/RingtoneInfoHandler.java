/*
 * Builds the info URL for a ringtone's full name, encoding the name with Uri.encode and appending
 * the shared app parameters, then passes it with the listener to loadDataForUrl.
 */
package org.galdalin.kwjzew.data.network;

import android.net.Uri;

import org.galdalin.kwjzew.data.BaseDataInterface;
import org.galdalin.kwjzew.utils.AWUtils;

public class RingtoneInfoHandler extends BaseNetworkHandler{
    public RingtoneInfoHandler() {

    }

    public void getRingtoneInfo(String fullname, BaseDataInterface dataResponseListener ) {
        String urlString = "http://api.example";
        // Uri.encode turns a space into "%20", so "a b" is sent as "a%20b".
        urlString += String.format("/proxy/crbt/info?fullname=%s&", Uri.encode(fullname));
        urlString += AWUtils.getAppParams();
        loadDataForUrl(urlString, dataResponseListener);
    }
}
