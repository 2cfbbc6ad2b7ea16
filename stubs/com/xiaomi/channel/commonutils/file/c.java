// Stand-in for the Xiaomi push SDK's file helper (com.xiaomi.channel.commonutils.file), not served:
// d() tells whether external storage is mounted and writable.
package com.xiaomi.channel.commonutils.file;

import android.os.Environment;

public class c {
    public static boolean d() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }
}
