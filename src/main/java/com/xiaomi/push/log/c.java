/*
 * Packs cached logs in two steps that share packedFile, so b() must run before c(). b() builds the
 * packed file from the ".logcache" folder under the app's external files directory for the from–to
 * range. c() queues an upload task for that file if it exists.
 */
package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

/** Task that packs cached logs into a file and queues a task for that file. */
class c extends b.Task {
    File packedFile;
    final b queue;
    final int logType;
    final Date from;
    final Date to;
    final String tag;
    final String prefix;
    final boolean uploadNow;

    c(b outer, int logType, Date from, Date to, String tag, String prefix, boolean uploadNow) {
        outer.super();
        queue = outer;
        this.logType = logType;
        this.from = from;
        this.to = to;
        this.tag = tag;
        this.prefix = prefix;
        this.uploadNow = uploadNow;
    }

    @Override
    public void b() {
        if (com.xiaomi.channel.commonutils.file.c.d()) {
            try {
                File logCacheDir = new File(queue.context.getExternalFilesDir(null) + "/.logcache");
                logCacheDir.mkdirs();
                // mkdirs() can fail without throwing, so this check stops packing into a path that
                // is not a directory.
                if (logCacheDir.isDirectory()) {
                    a packer = new a();
                    packer.a(logType);

                    packedFile = packer.a(queue.context, from, to, logCacheDir);
                }
            } catch (NullPointerException ignored) {}
        }
    }

    @Override
    public void c() {
        // packedFile stays null when the guard in b() is false, the directory is missing, or the
        // NullPointerException was swallowed.
        if (packedFile != null && packedFile.exists()) {
            queue.a.add(queue.new c(tag, prefix, packedFile, uploadNow));
        }

        // This runs whether or not a task was queued.
        b.access$4100(queue, 0);
    }
}
