// Stand-in for the Xiaomi push SDK's log packer (com.xiaomi.push.log), not served: packs the log
// files (under <external files>/MiPushLog) last written within a date range into one zip file.
package com.xiaomi.push.log;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

class a {
    private int logType;

    void a(int logType) {
        this.logType = logType;
    }

    /** The packed file in dir, or null when no log file falls in the range or packing fails. */
    File a(Context context, Date from, Date to, File dir) {
        File[] logs = new File(context.getExternalFilesDir(null), "MiPushLog").listFiles();
        List<File> inRange = new ArrayList<File>();
        for (int i = 0; logs != null && i < logs.length; i++) {
            long written = logs[i].lastModified();
            if (logs[i].isFile() && written >= from.getTime() && written <= to.getTime()) {
                inRange.add(logs[i]);
            }
        }
        if (inRange.isEmpty()) {
            return null;
        }
        File out = new File(dir, "log_" + logType + "_" + from.getTime() + "_" + to.getTime() + ".zip");
        byte[] buffer = new byte[8192];
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(out))) {
            for (File log : inRange) {
                zip.putNextEntry(new ZipEntry(log.getName()));
                try (InputStream in = new FileInputStream(log)) {
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        zip.write(buffer, 0, n);
                    }
                }
                zip.closeEntry();
            }
        } catch (IOException e) {
            out.delete();
            return null;
        }
        return out;
    }
}
