/*
 * Holds two Volley request queues for the whole app, one for list requests and one for all other
 * requests, so the two kinds of traffic do not share a queue. Both queues are built from the
 * application context on the first getInstance call, inside a lock on AWShareCenter's class
 * object.
 */
package org.galdalin.kwjzew.manager;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import org.galdalin.kwjzew.RingtonesBoxApplication;

public class VolleyRequestQueueManager {

    private static volatile VolleyRequestQueueManager instance;
    private RequestQueue otherRequestQueue,listRequestQueue;

    private VolleyRequestQueueManager() {
    }

    public static VolleyRequestQueueManager getInstance() {

        if (instance == null) {
            synchronized (AWShareCenter.class) {
                if (instance == null) {
                    instance = new VolleyRequestQueueManager();
                    instance.listRequestQueue = Volley.newRequestQueue(RingtonesBoxApplication.getInstance());
                    instance.otherRequestQueue = Volley.newRequestQueue(RingtonesBoxApplication.getInstance());
                }
            }
        }

        return instance;
    }

    public RequestQueue getListRequestQueue() {
        return listRequestQueue;
    }

    public RequestQueue getOtherRequestQueue() {
        return otherRequestQueue;
    }
}
