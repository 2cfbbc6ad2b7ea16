// Stand-in for the GDT ad SDK's interstitial ad: there is no ad service here, so loadAD answers
// that there is no ad, posted to the main thread as the real SDK answers asynchronously.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAD {
    /** The error code given with every "no ad" answer. */
    private static final int NO_AD = 501;

    private AbstractInterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
    }

    public void setADListener(AbstractInterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        final AbstractInterstitialADListener l = listener;
        if (l == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                l.onNoAD(NO_AD);
            }
        });
    }

    /** Never reached: no ad is ever received, so there is nothing to show. */
    public void show() {
    }
}
