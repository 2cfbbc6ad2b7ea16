/*
 * Builds the two server URLs for ringtone lists, one by list name with flag and sort and one for
 * search text. The text inputs are URL-encoded as UTF-8 and followed by page, limit and the after
 * cursor. Both append AWUtils.getAppCryptogramParams() rather than the plain app parameters, then
 * pass the URL and listener to the inherited loadDataForUrl.
 */
package org.galdalin.kwjzew.data.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.galdalin.kwjzew.data.BaseDataInterface;
import org.galdalin.kwjzew.utils.AWUtils;

public class RingtonesHandler extends BaseNetworkHandler {

    public RingtonesHandler() {

    }

    public void loadRingtonesForName(String name, String flag, String sort, int page, int limit, long after, BaseDataInterface dataResponseListener ) {
        String urlString = "http://api.example";
        try {
            String encodeName = URLEncoder.encode(name, "UTF-8");
            String encodeFlag = URLEncoder.encode(flag, "UTF-8");
            String encodeSort = URLEncoder.encode(sort, "UTF-8");
            // Example: name "top hits", flag "", sort "new", page 1, limit 25, after 0 gives
            // "/v2/ringtones?name=top+hits&flag=&sort=new&page=1&limit=25&after=0&".
            String baseParams = String.format("/v2/ringtones?name=%s&flag=%s&sort=%s&page=%d&limit=%d&after=%d&", encodeName, encodeFlag, encodeSort, page, limit, after);
            urlString += baseParams;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        urlString += AWUtils.getAppCryptogramParams();
        loadDataForUrl(urlString, dataResponseListener);
    }


    public void loadRingtonesForKeyword(String keyword, int page, int limit, long after, boolean isKeyword, BaseDataInterface dataResponseListener ) {
        String urlString = "http://api.example";
        try {
            String encodeKeyword = URLEncoder.encode(keyword, "UTF-8");
            // The boolean is sent as a number. For example, q "love song" on page 2 with isKeyword
            // true gives "/v2/search?q=love+song&page=2&limit=25&after=0&iw=1&" when after is 0.
            int iw = 0;
            if (isKeyword) {
                iw = 1;
            }
            String baseParams = String.format("/v2/search?q=%s&page=%d&limit=%d&after=%d&iw=%d&", encodeKeyword, page, limit, after, iw);
            urlString += baseParams;
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        urlString += AWUtils.getAppCryptogramParams();
        loadDataForUrl(urlString, dataResponseListener);
    }
}
