package com.xiaomi.push.log;

import java.io.File;
import java.util.Date;

/** Task that packs cached logs into a file and queues a task for that file. */
class c extends b.b_2 {
    File a;
    final b h;
    final int b_3;
    final Date c_2;
    final Date d;
    final String e;
    final String f;
    final boolean g;

    /**
     * Captures what the pack step needs; the tag, prefix and upload flag are only passed on to the
     * queued task.
     */
    c(b outer, int logType, Date date, Date date2, String tag, String prefix, boolean uploadNow) {
        outer.super();
        h = outer;
        this.b_3 = logType;
        this.c_2 = date;
        this.d = date2;
        this.e = tag;
        this.f = prefix;
        this.g = uploadNow;
    }

    @Override
    public void b() {
        if (com.xiaomi.channel.commonutils.file.c.d()) {
            // A NullPointerException while packing leaves a null, so c() queues nothing for this
            // run.
            try {
                File logCacheDir = new File((h.b_3).getExternalFilesDir(null) + "/.logcache");
                logCacheDir.mkdirs();
                if (logCacheDir.isDirectory()) {
                    a packer = new a();
                    packer.a(this.b_3);

                    // Stored in a field because c() reads it after b() has run.
                    this.a = packer.a(h.b_3, this.c_2, this.d, logCacheDir);
                }
            } catch (NullPointerException ignored) {}
        }
    }

    @Override
    public void c() {
        File file = this.a;
        // Queues only when packing produced a file that still exists.
        if ((file != null) && file.exists()) {
            h.a.add(h.new c(this.e, this.f, this.a, this.g));
        }

        // Called whether or not a task was queued.
        b.access$4100(h, 0);
    }
}
