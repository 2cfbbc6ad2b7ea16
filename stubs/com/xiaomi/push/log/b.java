// Stand-in for the Xiaomi push SDK's log task queue (com.xiaomi.push.log), not served: tasks run one
// at a time on a worker thread, b() then c(); each task's c() asks for the next (access$4100).
package com.xiaomi.push.log;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;

class b {
    final ConcurrentLinkedQueue<Task> a = new ConcurrentLinkedQueue<Task>();
    final Context context;
    private final Handler worker;

    b(Context context) {
        this.context = context;
        HandlerThread thread = new HandlerThread("push-log-queue");
        thread.start();
        worker = new Handler(thread.getLooper());
    }

    /** Runs the next queued task, if any, after delayMs. */
    static void access$4100(final b queue, int delayMs) {
        queue.worker.postDelayed(new Runnable() {
            @Override
            public void run() {
                Task task = queue.a.poll();
                if (task != null) {
                    task.b();
                    task.c();
                }
            }
        }, delayMs);
    }

    abstract class Task {
        public abstract void b();

        public abstract void c();
    }

    /** The packed log file's task: there is no log server here, so the file stays where it is. */
    class c extends Task {
        final String tag;
        final String prefix;
        final File file;
        final boolean uploadNow;

        c(String tag, String prefix, File file, boolean uploadNow) {
            this.tag = tag;
            this.prefix = prefix;
            this.file = file;
            this.uploadNow = uploadNow;
        }

        @Override
        public void b() {
        }

        @Override
        public void c() {
            access$4100(b.this, 0);
        }
    }
}
