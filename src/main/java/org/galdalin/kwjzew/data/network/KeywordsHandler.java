/*
 * Builds the keyword endpoint URL, which has no query values of its own, appends the app
 * parameters and starts the load for the listener.
 */
package org.galdalin.kwjzew.data.network;

import org.galdalin.kwjzew.data.BaseDataInterface;
import org.galdalin.kwjzew.utils.AWUtils;

public class KeywordsHandler extends BaseNetworkHandler {
	public void loadKeywordsForName(BaseDataInterface dataResponseListener) {
		String url = "http://api.example";
		url += String.format("/v2/keywords?");
		url += AWUtils.getAppParams();

		loadDataForUrl(url, dataResponseListener);
	}
}
