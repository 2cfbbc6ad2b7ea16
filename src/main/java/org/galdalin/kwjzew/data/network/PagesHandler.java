/*
 * Builds the pages-list URL from the Uri-encoded name with a trailing & for the app parameters,
 * then starts the load for the listener.
 */
package org.galdalin.kwjzew.data.network;

import android.net.Uri;

import org.galdalin.kwjzew.data.BaseDataInterface;
import org.galdalin.kwjzew.utils.AWUtils;

public class PagesHandler extends BaseNetworkHandler {
	public void loadPagesForName(String name, BaseDataInterface dataResponseListener) {
		String url = "http://api.example";
		url += String.format("/v2/pages?name=%s&", Uri.encode(name));
		url += AWUtils.getAppParams();

		loadDataForUrl(url, dataResponseListener);
	}
}
