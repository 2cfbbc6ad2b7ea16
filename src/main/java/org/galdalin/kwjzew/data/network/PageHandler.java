/*
 * Builds the single-page URL for a page name and starts loading it for the given listener through
 * the base handler.
 */
package org.galdalin.kwjzew.data.network;

import android.net.Uri;

import org.galdalin.kwjzew.data.BaseDataInterface;
import org.galdalin.kwjzew.utils.AWUtils;

public class PageHandler extends BaseNetworkHandler {
	public void loadPageForName(String name, BaseDataInterface dataResponseListener) {
		String url = "http://api.example";
		// name is URL-encoded; the trailing "&" lets app params follow.
		url += String.format("/v2/page?name=%s&", Uri.encode(name));
		// Uri.encode turns a space into %20, so "top hits" is sent as "top%20hits" before these
		// parameters.
		url += AWUtils.getAppParams();

		loadDataForUrl(url, dataResponseListener);
	}
}
