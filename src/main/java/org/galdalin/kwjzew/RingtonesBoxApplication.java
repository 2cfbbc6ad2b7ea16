package org.galdalin.kwjzew;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

public class RingtonesBoxApplication extends Application {
    private static RingtonesBoxApplication instance;

    /**
     * Objects handed from one screen to the next under the RK* keys; a key may hold null.
     */
    public static Map<String, Object> runtimeStorage = new HashMap<String, Object>();

    public static RingtonesBoxApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
