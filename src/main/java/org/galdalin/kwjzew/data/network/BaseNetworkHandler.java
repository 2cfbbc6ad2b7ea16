/*
 * Turns a URL into a Volley request whose outcome goes to a BaseDataInterface, passing this
 * handler as the source so one listener can serve several handlers. GET replies are parsed by
 * JsonObjectRequest; POST replies arrive as text and are parsed here, so both paths hand the
 * listener a JSONObject. Building a new request replaces the stored one, so cancel reaches only
 * the latest request.
 */
package org.galdalin.kwjzew.data.network;

import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.galdalin.kwjzew.data.BaseDataInterface;

/**
 * Builds one request at a time into `request`; the caller adds it to a queue. The listener may be
 * null; otherwise it hears didLoadStart at once, then didLoadSuccess or didLoadFail.
 */
public class BaseNetworkHandler {
    public Request<?> request;

    public void loadDataForUrl(String url, final BaseDataInterface l) {
        request = new JsonObjectRequest(Request.Method.GET, url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (l != null) {
                    l.didLoadSuccess(BaseNetworkHandler.this, response);
                }
            }
        }, errorListener(l));
        if (l != null) {
            // Fires on the calling thread while the request is being built, before the caller has
            // queued it.
            l.didLoadStart(this);
        }
    }

    /**
     * The params go as a form body; the reply must be a JSON object.
     */
    public void postDataForUrl(String url, final Map<String, String> params, final BaseDataInterface l) {
        request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Without a listener the body is dropped unparsed.
                if (l == null) {
                    return;
                }
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(response);
                } catch (JSONException e) {
                    // A body that is not a JSON object, an empty one included, is reported as a
                    // ParseError failure instead of a success.
                    l.didLoadFail(BaseNetworkHandler.this, new ParseError(e));
                    return;
                }
                l.didLoadSuccess(BaseNetworkHandler.this, jsonObject);
            }
        }, errorListener(l)) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the request body.
                return params;
            }
        };
        if (l != null) {
            l.didLoadStart(this);
        }
    }

    private Response.ErrorListener errorListener(final BaseDataInterface l) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (l != null) {
                    l.didLoadFail(BaseNetworkHandler.this, error);
                }
            }
        };
    }

    /**
     * Does nothing before the first request is built; once Volley cancels a request it does not
     * deliver that request's response, so no listener callback follows.
     */
    public void cancel() {
        if (request != null) {
            request.cancel();
        }
    }
}
