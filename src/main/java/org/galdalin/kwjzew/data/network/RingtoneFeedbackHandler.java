/*
 * Builds query-string URLs for four kinds of ringtone feedback (listen, favourite, share and set)
 * and hands each one, with the caller's listener, to the inherited loadDataForUrl. Each method
 * first records its kind in feedbackType. It then appends the endpoint path and query,
 * URL-encoding only flag, and finally adds the shared AWUtils.getAppParams() string. The query
 * always ends in "&", so the app parameters join it as further fields.
 */
package org.galdalin.kwjzew.data.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.galdalin.kwjzew.data.BaseDataInterface;
import org.galdalin.kwjzew.utils.AWUtils;

public class RingtoneFeedbackHandler extends BaseNetworkHandler{
    /**
     * Holds the constant for the most recent call only; a handler reused for another kind of
     * feedback overwrites it.
     */
    public int feedbackType;
    public static final int LISTEN = 0;
    public static final int FAVORITE = 1;
    public static final int SHARE = 2;
    public static final int SET = 3;

    public RingtoneFeedbackHandler() {

    }

    public void feedbackListen(String ringtoneID, String flag, BaseDataInterface dataResponseListener ) {
        feedbackType = LISTEN;

        String urlString = "http://api.example";
        try {
            // Only flag goes through UTF-8 URL encoding, so a flag "a b" is sent as "a+b";
            // ringtoneID is inserted exactly as given.
            urlString += String.format("/apiv1/listen?ringtoneid=%s&flag=%s&", ringtoneID, URLEncoder.encode(flag, "UTF-8"));
            urlString += AWUtils.getAppParams();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        loadDataForUrl(urlString, dataResponseListener);
    }


    public void feedbackFavorite(String ringtoneID, String flag, String action, BaseDataInterface dataResponseListener ) {
        feedbackType = FAVORITE;

        String urlString = "http://api.example";
        try {
            // action is inserted unencoded as a third parameter, after the encoded flag.
            urlString += String.format("/apiv1/favourite?ringtoneid=%s&flag=%s&action=%s&", ringtoneID, URLEncoder.encode(flag, "UTF-8") , action);
            urlString += AWUtils.getAppParams();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        loadDataForUrl(urlString, dataResponseListener);
    }


    public void feedbackShare(String ringtoneID, String flag, BaseDataInterface dataResponseListener ) {
        feedbackType = SHARE;

        String urlString = "http://api.example";
        try {
            urlString += String.format("/apiv1/share?ringtoneid=%s&flag=%s&", ringtoneID, URLEncoder.encode(flag, "UTF-8"));
            urlString += AWUtils.getAppParams();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        loadDataForUrl(urlString, dataResponseListener);
    }


    public void feedbackSet(String ringtoneID, String flag, String type, BaseDataInterface dataResponseListener ) {
        feedbackType = SET;

        String urlString = "http://api.example";
        try {
            // Set feedback goes to the sync path and carries type unencoded as an extra parameter.
            urlString += String.format("/apiv1/sync?ringtoneid=%s&flag=%s&type=%s&", ringtoneID, URLEncoder.encode(flag, "UTF-8"), type);
            urlString += AWUtils.getAppParams();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        loadDataForUrl(urlString, dataResponseListener);
    }
}
