/*
 * Callback contract a network handler reports to: load start, success with the parsed JSONObject,
 * or failure with the VolleyError.
 */
package org.galdalin.kwjzew.data;

import com.android.volley.VolleyError;

import org.json.JSONObject;
import org.galdalin.kwjzew.data.network.BaseNetworkHandler;

public interface BaseDataInterface {
    public void didLoadStart(BaseNetworkHandler baseNetworkHandler);
    public void didLoadSuccess(BaseNetworkHandler baseNetworkHandler,JSONObject result);
    public void didLoadFail(BaseNetworkHandler baseNetworkHandler,VolleyError volleyError);
}
