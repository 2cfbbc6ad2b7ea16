// Stand-in for the GDT ad SDK's native ad data (com.qq.e.ads.nativ); no instance is ever made,
// since the stand-in NativeAD never has an ad.
package com.qq.e.ads.nativ;

import android.view.View;

public interface NativeADDataRef {
    void onClicked(View view);

    void onExposured(View view);

    boolean isAPP();

    String getImgUrl();

    String getIconUrl();

    String getTitle();

    String getDesc();

    int getAPPScore();

    int getAPPStatus();

    int getProgress();
}
