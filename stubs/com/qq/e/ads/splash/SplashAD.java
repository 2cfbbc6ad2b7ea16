// Stand-in for the GDT ad SDK's splash ad: there is no ad service here, so every request answers
// that there is no ad, posted to the main thread as the real SDK answers asynchronously.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

public class SplashAD {
    /** The error code given with every "no ad" answer. */
    private static final int NO_AD = 501;

    public SplashAD(Activity activity, ViewGroup container, String appId, String posId, final SplashADListener listener, int fetchDelay) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onNoAD(NO_AD);
            }
        });
    }
}
