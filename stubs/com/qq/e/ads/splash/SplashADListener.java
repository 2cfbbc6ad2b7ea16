// Stand-in for the GDT ad SDK's splash ad listener (com.qq.e.ads.splash), not served by any registry.
package com.qq.e.ads.splash;

public interface SplashADListener {
    void onADDismissed();

    void onNoAD(int errorCode);

    void onADPresent();

    void onADClicked();
}
