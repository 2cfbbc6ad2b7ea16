package org.galdalin.kwjzew;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.lang.reflect.Field;

import org.galdalin.kwjzew.service.AWConfig;
import org.robolectric.RuntimeEnvironment;

/**
 * The host's part for a start as on a phone, used with @Config(application = NewProcessApp.class):
 * the server stand-in is up, reached as the HTTP and the HTTPS proxy and trusted, before the app
 * starts; and the app starts with its remote config holder empty, as a new process has it
 * (Robolectric keeps the app's static fields from test to test).
 */
public class NewProcessApp extends RingtonesBoxApplication {
    @Override
    public void onCreate() {
        try {
            AppRun.startServer();
            newProcess();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }

    /** The config holder as a new process finds it: nothing loaded, no request made. */
    public static void newProcess() throws Exception {
        Object[][] fresh = {{"configMaps", null}, {"isLoaded", false}, {"loadCount", 0}};
        for (Object[] f : fresh) {
            Field field = AWConfig.class.getDeclaredField((String) f[0]);
            field.setAccessible(true);
            field.set(null, f[1]);
        }
    }

    /** Runs the main looper until the app has broadcast its config update at least n times (30 s at most); the count. */
    public static int awaitConfig(int n) {
        int count = 0;
        for (int i = 0; i < 300 && count < n; i++) {
            AppRun.settle(100);
            count = 0;
            for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
                if (AWConfig.AWConfigUpdateAction.equals(intent.getAction())) {
                    count++;
                }
            }
        }
        return count;
    }
}
