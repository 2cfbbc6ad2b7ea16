/*
 * Checks that primary external storage is mounted, gives its root path with a trailing separator,
 * and makes sure a directory exists.
 */
package org.galdalin.kwjzew.utils;

import android.os.Environment;

import java.io.File;

public class SDCardUtils {

    public static boolean isSDCardEnable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * SD卡根目录，以 "/" 结尾
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator;
    }

    /**
     * 目录不存在时创建；目录存在或创建成功时返回 true
     */
    public static boolean isFolderExists(String path) {
        File file = new File(path);
        if (!file.exists()) {
            // mkdirs also creates missing parents, and false here means creation failed. An
            // existing plain file at the path also returns true.
            return file.mkdirs();
        }
        return true;
    }
}
