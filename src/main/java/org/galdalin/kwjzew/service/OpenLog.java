/*
 * Single shared handler that fires a GET carrying the common app parameters and no listener, so
 * its reply and any error are ignored.
 */
package org.galdalin.kwjzew.service;

import org.galdalin.kwjzew.data.network.BaseNetworkHandler;
import org.galdalin.kwjzew.manager.VolleyRequestQueueManager;
import org.galdalin.kwjzew.utils.AWUtils;

/**
 * Sends the "app opened" log when the main screen starts.
 */
public class OpenLog extends BaseNetworkHandler {
    private static volatile OpenLog openLog;

    public static OpenLog getInstance() {
        if (openLog == null) {
            synchronized (OpenLog.class) {
                if (openLog == null) {
                    openLog = new OpenLog();
                }
            }
        }
        return openLog;
    }

    public void sendOpenLog() {
        this.loadDataForUrl(String.format("http://api.example/apiv1/open?%s", AWUtils.getAppParams()), null);
        // Building the request sends nothing; adding it to the list queue here is what sends it.
        VolleyRequestQueueManager.getInstance().getListRequestQueue().add(this.request);
    }
}
