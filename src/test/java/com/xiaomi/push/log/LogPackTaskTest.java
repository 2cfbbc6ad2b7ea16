/*
 * Robolectric test that writes two log files with back-dated modification times. It queues a c
 * built with a one-day range, followed by a probe task, and checks what the probe takes off the
 * queue: an element whose tag, prefix and flag match the c arguments. That element's zip must sit
 * under .logcache and hold only the log from inside the range.
 */
package com.xiaomi.push.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogPackTaskTest {
    /**
     * Each file holds its own name and gets a back-dated modification time, so only the timestamp
     * decides whether it falls in a range.
     */
    static void log(File dir, String name, long written) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(name.getBytes());
        }
        f.setLastModified(written);
    }

    @Test
    public void packsTheRangesLogsAndQueuesTheirUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File logs = new File(app.getExternalFilesDir(null), "MiPushLog");
        logs.mkdirs();
        long now = System.currentTimeMillis();
        // One hour old falls inside the range from 24 hours ago to now. Seven days old falls
        // outside it and must be left out of the zip.
        log(logs, "today.log", now - 3600000L);
        log(logs, "lastweek.log", now - 7 * 86400000L);

        final b queue = new b(app);
        final b.c[] queued = new b.c[1];
        final CountDownLatch reached = new CountDownLatch(1);
        queue.a.add(new c(queue, 2, new Date(now - 86400000L), new Date(now), "tag", "prefix", true));
        // Runs after the pack task: it sees what that task queued behind it.
        queue.a.add(queue.new Task() {
            public void b() {
                // The element polled here is the one queued behind the first, and the assertions
                // below read it from queued[0].
                queued[0] = (b.c) queue.a.poll();
            }

            public void c() {
                // The count-down lets the waiting test thread go on; if it never comes, the await
                // below fails after 10 seconds.
                reached.countDown();
            }
        });
        b.access$4100(queue, 0);
        // Blocks for at most 10 seconds, and false fails the test rather than hanging it.
        assertTrue(reached.await(10, TimeUnit.SECONDS));

        assertEquals("tag", queued[0].tag);
        assertEquals("prefix", queued[0].prefix);
        assertTrue(queued[0].uploadNow);
        // The zip's directory must be .logcache, a sibling of MiPushLog under the same external
        // files directory.
        assertEquals(new File(app.getExternalFilesDir(null), ".logcache"), queued[0].file.getParentFile());
        try (ZipFile zip = new ZipFile(queued[0].file)) {
            // Exactly one entry, today.log: the week-old file was left out because of its
            // modification time.
            assertEquals(1, zip.size());
            assertEquals("today.log", zip.entries().nextElement().getName());
        }
        // Nothing may remain after the probe's poll, so exactly one element was queued behind it.
        assertNull(queue.a.peek());
    }
}
