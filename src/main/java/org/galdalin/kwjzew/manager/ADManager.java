/*
 * Shows ads through the com.qq.e ad SDK from one lazily created shared instance. A splash ad is
 * built straight into a caller's container with the caller's listener. An interstitial ad is kept
 * in a field, rebuilt when the application's current activity changes, then loaded and shown once
 * it arrives. Both kinds read their app and slot keys from AWConfig by name, falling back to fixed
 * defaults when a name isn't configured.
 */
package org.galdalin.kwjzew.manager;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.qq.e.ads.interstitial.AbstractInterstitialADListener;
import com.qq.e.ads.interstitial.InterstitialAD;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.service.AWConfig;

public class ADManager
{
    /**
     * volatile so the double-checked lock in getInstance hands other threads a fully constructed
     * instance.
     */
    private volatile static ADManager adManagerInstance;
    
    private SplashAD splashAD;
    private InterstitialAD interstitialAD;
    private Activity interstitialActivity;
    
    private ADManager()
    {
    }
    
    public static ADManager getInstance()
    {
        if (adManagerInstance == null)
        {
            synchronized (ADManager.class)
            {
                // Checked again under the lock so two threads that both saw null on the first
                // check still create only one instance.
                if (adManagerInstance == null)
                {
                    adManagerInstance = new ADManager();
                }
            }
        }
        return adManagerInstance;
    }
    
    public void GDTSplashAD(Activity activity, ViewGroup viewGroup, SplashADListener splashADListener)
    {
        String gdtAPPKey = AWConfig.getStringByName("rt_gdt_app_key", "YOUR_GDT_APP_ID");
        String gdtSplashKey = AWConfig.getStringByName("rt_gdt_launch_key", "YOUR_GDT_SPLASH_ID");
        // Builds the splash ad with the caller's container and listener and replaces any earlier
        // splashAD; nothing in this class calls show on it.
        splashAD = new SplashAD(activity, viewGroup, gdtAPPKey, gdtSplashKey, splashADListener, 2000);
    }
    
    /**
     * Bound to the activity that is current at the call, and built again at a later call once
     * another activity is current, so an ad is never shown on a finished activity.
     */
    private InterstitialAD getInterstitialAD()
    {
        if (this.interstitialAD == null || this.interstitialActivity != RingtonesBoxApplication.getInstance().getCurrentActivity())
        {
            String gdtAPPKey = AWConfig.getStringByName("rt_gdt_app_key", "YOUR_GDT_APP_ID");
            String gdtInterstitialKey = AWConfig.getStringByName("rt_gdt_alert_key", "YOUR_GDT_INTERSTITIAL_ID");
            // The activity is stored next to the ad so the next call can tell by identity whether
            // the current activity changed.
            this.interstitialActivity = RingtonesBoxApplication.getInstance().getCurrentActivity();
            this.interstitialAD = new InterstitialAD(this.interstitialActivity, gdtAPPKey, gdtInterstitialKey);
        }
        return this.interstitialAD;
    }
    
    public void showInterstitialAD()
    {
        // A new listener is set on every call, replacing the one from the previous call.
        getInterstitialAD().setADListener(new AbstractInterstitialADListener()
        {
            @Override
            public void onADReceive()
            {
                // Shows the interstitialAD field as it is when the ad arrives, not a local
                // captured at the call.
                interstitialAD.show();
            }
            
            @Override
            public void onNoAD(int errorCode)
            {
                // A failed load is only logged with the SDK's error code; nothing is retried or
                // passed back to the caller.
                Log.i("AD_DEMO", "LoadInterstitialAd Fail:" + errorCode);
            }
        });
        
        // The listener is attached before loading starts, so the receive callback finds it in
        // place.
        interstitialAD.loadAD();
    }
}
