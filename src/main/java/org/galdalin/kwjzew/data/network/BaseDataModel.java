/*
 * Base for the network data models. Each subclass puts its own handler in dataHandler and queues
 * that handler's request on one lazily fetched Volley queue shared by every model. cancel runs
 * before each reload and again at collection.
 */
package org.galdalin.kwjzew.data.network;

import com.android.volley.RequestQueue;

import org.galdalin.kwjzew.manager.VolleyRequestQueueManager;

/**
 * 功能说明：数据处理Base
 */
public class BaseDataModel {
    protected BaseNetworkHandler dataHandler;
    /**
     * Static, so every model instance reuses the queue obtained on the first getRequestQueue call.
     */
    private static RequestQueue requestQueue;

    protected static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = VolleyRequestQueueManager.getInstance().getListRequestQueue();
        }
        return requestQueue;
    }

    /**
     * 取消队列
     */
    public void cancel() {
        // Any exception while cancelling is swallowed, so cancel never throws to callers or to
        // finalize.
        try {
            if (dataHandler != null) {
                dataHandler.cancel();
            }
            if (requestQueue != null) {
                requestQueue.cancelAll(new Object());
            }
        } catch (Exception e) {
        }
    }

    @Override
    protected void finalize() throws Throwable {
        try {
            cancel();
            dataHandler = null;
        } finally {
            super.finalize();
        }
    }
}
