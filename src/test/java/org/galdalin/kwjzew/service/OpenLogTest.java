/*
 * Checks what one launch reports: the app id reaches RequestSender, Flurry gets a session plus its
 * OpenApp and Home events, and the ring server receives an open-log GET. Baselines are taken
 * first, so the checks count only what this launch adds.
 */
package org.galdalin.kwjzew.service;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.flurry.android.FlurryAgent;

import java.lang.reflect.Field;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.activity.RequestSender;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import server.RingServer;

@RunWith(RobolectricTestRunner.class)
public class OpenLogTest {
    @Before
    public void server() throws Exception {
        AppRun.startServer();
    }

    @Test
    public void startReportsOpenLogAppIdAndFlurryEvents() throws Exception {
        // RequestSender sends nothing; its instance shows that reportAppId got through to it.
        Field sender = RequestSender.class.getDeclaredField("instance");
        sender.setAccessible(true);
        // Clearing the static singleton by reflection means that a non-null value afterwards can
        // only come from this launch.
        sender.set(null, null);
        FlurryAgent.events.clear();
        int sessions = FlurryAgent.openSessions;
        int calls = RingServer.calls().size();

        AppRun.launchToRest(300);

        assertNotNull(sender.get(null));
        assertTrue(FlurryAgent.events.contains("OpenApp {OpenApp=local}"));
        assertTrue(FlurryAgent.events.contains("Home"));
        assertTrue(FlurryAgent.openSessions > sessions);
        // The open log may arrive after the launch settles, so the loop runs the looper up to 50
        // times, 100 ms each, before the final check.
        for (int i = 0; i < 50 && !openLogSince(calls); i++) {
            AppRun.settle(100);
        }
        assertTrue(openLogSince(calls));
    }

    static boolean openLogSince(int calls) {
        Object[] all = RingServer.calls().toArray();
        for (int i = calls; i < all.length; i++) {
            if (((String) all[i]).startsWith("GET api.example/apiv1/open?appname=")) return true;
        }
        return false;
    }
}
