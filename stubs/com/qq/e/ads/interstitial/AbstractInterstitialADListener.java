// Stand-in for the GDT ad SDK's interstitial ad listener (com.qq.e.ads.interstitial).
package com.qq.e.ads.interstitial;

public abstract class AbstractInterstitialADListener {
    public abstract void onADReceive();

    public abstract void onNoAD(int errorCode);
}
