/*
 * Gathers app-wide constants: ringtone type codes, page-cache keys, extra and preference key
 * names, service URL roots, store links and third-party ids. Most fields are compile-time
 * constants that are inlined where they are used. MAX_HEAP_SIZE and MarketName are computed when
 * the class first initializes.
 */
package org.galdalin.kwjzew;

import org.galdalin.kwjzew.utils.AppUtil;

public class AppConstants {
    public static final boolean DEBUG = true;

    public static final int isOpenCrbt = 0;
    /**
     * Evaluates to 1, so the two flags always differ by exactly one.
     */
    public static final int isOpenCrbt2 = isOpenCrbt + 1;

    /**
     * RINGTONE, NOTIFICATION and ALARM are distinct values 0, 1 and 2, so code that compares them
     * must keep them unique.
     */
    public static final int RINGTONE = 0;
    public static final int NOTIFICATION = 1;
    public static final int ALARM = 2;
    public static final int VERSION = 1;

    public static final String AppId = "org.galdalin.kwjzew";

    //页面缓存标识
    public static final String HomePagesCache = "default_home_pages";
    public static final String HomePageCache = "default_home_page";
    public static final String CategoriesCache = "default_categories";
    public static final String CategoryPagesCache = "default_category_pages";
    public static final String CategoryPageCache = "default_category_page";
    public static final String EssencePagesCache = "default_essence_pages";
    public static final String EssenceSectionPageCache = "default_essence_section_page";
    public static final String EssenceRankPageCache = "default_essence_rank_page";
    public static final String KeywordsCache = "default_keywords";

    public static final String WebViewUrl = "WebViewUrl";
    public static final String ShowUpdateDialogKey = "ShowUpdateDialogKey";
    public static final String ShowRateDialogKey = "ShowRateDialogKey";
    public static final String ActivityTitle = "ActivityTitle";

    /**
     * Gives "org.galdalin.kwjzew.mipush".
     */
    public static final String TAG = AppId + ".mipush";

    /**
     * maxMemory() returns a long. The int cast keeps only the low 32 bits, so a limit above
     * 2147483647 bytes would wrap to a wrong value.
     */
    private static final int MAX_HEAP_SIZE = (int) Runtime.getRuntime().maxMemory();

    /**
     * Each key's value equals its own name, so renaming a field does not change the stored key.
     */
    public static final String RKRingtoneForFullPlayer = "RKRingtoneForFullPlayer";
    public static final String RKRingtoneDataServiceForFullPlayer = "RKRingtoneDataServiceForFullPlayer";
    public static final String RKISCyclePlayer = "RKISCyclePlayer";
    public static final String RKActivityForFullPlayer = "RKActivityForFullPlayer";
    public static final String RKPagesNameForActivity = "RKPagesNameForActivity";
    public static final String RKCurrentFragmentForFullPlayer = "RKCurrentFragmentForFullPlayer";
    public static final String RKIsToolbarTouch = "RKIsToolbarTouch";
    public static final String RKRingtoneNeedLoadMoreForFullPlayer = "RKRingtoneNeedLoadMoreForFullPlayer";
    public static final String RKSetRingtonePath = "RKSetRingtonePath";
    public static final String RKCurrentSetRingtone = "RKCurrentSetRingtone";
    public static final String RKSuperPageItemForFullPlayer = "RKSuperPageItemForFullPlayer";

    /**
     * This is not a compile-time constant, so reading it runs class initialization.
     * RingtonesBoxApplication.getInstance() must already return a usable instance by the first
     * time this class is touched.
     */
    public static final String MarketName = AppUtil.getMetadata(RingtonesBoxApplication.getInstance(), "market");

    public static final String GDTID = "YOUR_GDT_APP_ID";

    public static final String GDTPOS_INTERTERISTAL = "YOUR_GDT_INTERSTITIAL_POS_ID";

    public static final String GDTPOS_SPLASH = "YOUR_GDT_SPLASH_POS_ID";
    public static final String GDTPOS ="YOUR_GDT_BANNER_POS_ID";

    public static final String SmartLinkURLRoot = "http://bj1.smartcover.linkapi.example";
    public static final String URLRoot = "http://cnring.ringapi.example";
    public static final String PushURLRoot = "http://picspush.ringapi.example";
    public static final String MessageURLRoot = "http://msgcenter.ringapi.example";

    /**
     * Both links spell out the package id literally instead of using AppId, so changing AppId
     * leaves them unchanged.
     */
    public static final String AppUrl = "market://details?id=org.galdalin.kwjzew";
    public static final String AppHttpUrl = "https://market.android.com/details?id=org.galdalin.kwjzew";

    public static final String APP_ID = "YOUR_MIPUSH_APP_ID";
    public static final String APP_KEY = "YOUR_MIPUSH_APP_KEY";

    public static final String AppName = "RT_RingtonesBox_Android";
    public static final String FlurryKey = "YOUR_FLURRY_API_KEY";
}
