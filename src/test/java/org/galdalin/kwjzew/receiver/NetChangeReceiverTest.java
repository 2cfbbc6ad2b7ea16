/*
 * Checks the network change receiver through the main screen. Each connectivity broadcast shows a
 * toast for the new state, and getting a network back reloads the list on the visible tab. The
 * network helper sets or clears the active network info, sends the broadcast, and then runs the
 * looper frame by frame. While the network is lost, the proxy port points at an unusable port, so
 * the second tab's list cannot load before the network returns.
 */
package org.galdalin.kwjzew.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.activity.RingtonesBoxMainActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NetChangeReceiverTest {
    @Before
    public void server() throws Exception {
        AppRun.startServer();
    }

    /**
     * Runs the main looper a task at a time, letting a frame (16 ms) of its clock pass after each:
     * the pull-to-refresh header's scroller posts itself until its time is up, and the clock
     * stands still while AppRun.settle works.
     */
    static void frames(long ms) throws InterruptedException {
        // The loop is bounded by wall time; SystemClock.sleep below moves only Robolectric's
        // clock, not real time.
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            if (!shadowOf(Looper.getMainLooper()).isIdle()) {
                shadowOf(Looper.getMainLooper()).runOneTask();
            } else {
                // With nothing queued, a short real sleep lets background work post its results.
                Thread.sleep(5);
            }
            SystemClock.sleep(16);
        }
    }

    static void network(Integer type) throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null type clears the active network; any other type installs a connected network of
        // that type.
        shadowOf(cm).setActiveNetworkInfo(type == null ? null : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        frames(300);
    }

    @Test
    public void networkChangesToastAndReloadTheVisibleList() throws Exception {
        String port = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1"); // the server can't be reached
        RingtonesBoxMainActivity main;
        try {
            main = (RingtonesBoxMainActivity) AppRun.launchToRest(500);
            ((ViewPager) main.findViewById(R.id.tab_home_content_viewpager)).setCurrentItem(1);
            network(null);
            assertEquals(main.getString(R.string.bad_network), ShadowToast.getTextOfLatestToast());
            // The entry that the second tab's list shows once loaded must be absent, since the
            // server could not be reached.
            assertFalse(AppRun.visibleTexts(main).contains("游戏新声"));
        } finally {
            // The port is restored in finally, so the rest of this test and later tests reach the
            // server even if a check above fails.
            System.setProperty("http.proxyPort", port);
        }
        network(ConnectivityManager.TYPE_WIFI);
        assertEquals(main.getString(R.string.wifi_network), ShadowToast.getTextOfLatestToast());
        // Waits up to 50 rounds of 100 ms frames for the reload to show the entry.
        for (int i = 0; i < 50 && !AppRun.visibleTexts(main).contains("游戏新声"); i++) {
            frames(100);
        }
        assertTrue(AppRun.visibleTexts(main).contains("游戏新声"));
        network(ConnectivityManager.TYPE_MOBILE);
        assertEquals(main.getString(R.string.moblie_network), ShadowToast.getTextOfLatestToast());
    }
}
