/*
 * Builds the category query URL from name, sort and the type's index, then hands it with the
 * listener to the base handler's loadDataForUrl.
 */
package org.galdalin.kwjzew.data.network;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.galdalin.kwjzew.data.BaseDataInterface;
import org.galdalin.kwjzew.enums.CategoriesTypeEnum;
import org.galdalin.kwjzew.utils.AWUtils;

public class CategoriesHandler extends BaseNetworkHandler {
    public void loadCategoriesForName(String name, String sort, CategoriesTypeEnum type, BaseDataInterface dataResponseListener) {
        String url = "http://api.example";
        try {
            // URLEncoder uses form encoding, so a name "pop rock" is sent as "pop+rock". The
            // trailing & lets the app parameters follow.
            url += String.format("/v2/categories?name=%s&sort=%s&isvisible=%d&", URLEncoder.encode(name, "UTF-8"), URLEncoder.encode(sort, "UTF-8"), type.getIndex());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        url += AWUtils.getAppParams();
        loadDataForUrl(url, dataResponseListener);
    }
}
