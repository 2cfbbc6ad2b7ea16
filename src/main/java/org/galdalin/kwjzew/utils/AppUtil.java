/*
 * Reads one string from the manifest's application meta-data bundle through the package manager,
 * and gives null when the package lookup fails.
 */
package org.galdalin.kwjzew.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppUtil {

    /**
     * 读取清单中 application 下的 meta-data 字符串，没有时返回 null
     */
    public static String getMetadata(Context context, String key) {
        String value = null;
        try {
            // The app looks itself up by its own package name, and GET_META_DATA is needed or the
            // metaData bundle is not filled in.
            value = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData
                    .getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return value;
    }
}
