/*
 * Robolectric test of the home screen with no network. offline() switches the network by pointing
 * the HTTP proxy port at a closed port and clearing the shadow's active network. A fresh offline
 * start shows bundled sections, the bad_network toast, and the fail view on the empty second tab.
 * An online start then loads the server reply, and a later offline start shows that cached reply's
 * tabs and sections. The @After hook puts the network back online after every test.
 */
package org.galdalin.kwjzew.view.fragment;

import static org.galdalin.kwjzew.view.fragment.Browse.loaded;
import static org.galdalin.kwjzew.view.fragment.Browse.page;
import static org.galdalin.kwjzew.view.fragment.Browse.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.activity.RingtonesBoxMainActivity;
import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OfflineAndCacheTest {

    /** No network: the phone says so, and every connection (through the proxy setting) is refused. */
    static void offline(boolean off) throws Exception {
        // Online, the proxy port is the running server's own port.
        int port = AppRun.server.port();
        if (off) {
            // Binds a free port and closes it at once, leaving a port with nothing listening, so
            // connections through it are refused.
            try (ServerSocket closed = new ServerSocket(0)) {
                port = closed.getLocalPort();
            }
        }
        // Only the port is changed, so one property switches the app's HTTP traffic between the
        // server and the closed port.
        System.setProperty("http.proxyPort", String.valueOf(port));
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network reads as no connection; online installs a connected Wi-Fi
        // NetworkInfo.
        shadowOf(cm).setActiveNetworkInfo(off ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The titles of the section headers. */
    static List<String> sections(RingtonesLoadMorePageFragment page) {
        List<String> titles = new ArrayList<>();
        // Walks the adapter's items in order and keeps the titles of those whose local style type
        // is one of the two listed values, so headers come out top to bottom.
        for (SuperPageItem s : page.pageItemRecyclerViewAdapter.getPageItems()) {
            if (Arrays.asList("-2", "-5").contains(s.getLocalStyleType())) {
                titles.add(s.getPageItem().getTitle());
            }
        }
        return titles;
    }

    @After
    public void online() throws Exception {
        offline(false);
    }

    /** Fresh install offline: bundled data, the bad_network toast over it, the fail view on an empty page; later starts show the cached last reply. */
    @Test
    public void offlineShowsBundledDataThenTheCacheOfTheLastReply() throws Exception {
        AppRun.startServer();
        // The toast text to expect, read from the app's own string resource.
        final String badNetwork = RuntimeEnvironment.getApplication().getString(R.string.bad_network);
        offline(true);
        HomePagesFragment home = (HomePagesFragment) ((RingtonesBoxMainActivity) AppRun.launchToRest(500)).getCurrentFragment();
        assertEquals(Arrays.asList("推荐", "最新", "最热彩铃"), Browse.tabTitles(home));
        final RingtonesLoadMorePageFragment bundled = page(home, 0);
        // The bundled sections show even while the toast reports the bad network, and the fail
        // view stays hidden because the page has items.
        assertTrue(until(() -> badNetwork.equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(Arrays.asList("热门分类", "精选铃声", "心情", "推荐铃声"), sections(bundled));
        assertEquals(View.GONE, bundled.loadFailView.getVisibility());
        final RingtonesLoadMorePageFragment empty = page(home, 1);
        // The second tab has no bundled data, so it ends with the fail view shown and no items.
        assertTrue(until(() -> empty.loadFailView.getVisibility() == View.VISIBLE, 20000));
        assertTrue(empty.pageItems.isEmpty());

        offline(false);
        home = (HomePagesFragment) ((RingtonesBoxMainActivity) AppRun.launchToRest(500)).getCurrentFragment();
        final RingtonesLoadMorePageFragment replied = page(home, 0);
        // The reply counts as arrived at 25 rows plus a section the bundle lacks; the settle gives
        // it time to be cached before the next launch.
        assertTrue(until(() -> loaded(replied, 25) && sections(replied).contains("热门铃声"), 20000));
        AppRun.settle(1000);

        offline(true);
        // Reset so the toast check below sees only toasts from this launch.
        ShadowToast.reset();
        home = (HomePagesFragment) ((RingtonesBoxMainActivity) AppRun.launchToRest(500)).getCurrentFragment();
        // The second tab's title now comes from the cached reply, not the bundle.
        assertEquals(Arrays.asList("推荐", "新歌", "最热彩铃"), Browse.tabTitles(home));
        final RingtonesLoadMorePageFragment cached = page(home, 0);
        assertTrue(until(() -> badNetwork.equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(Arrays.asList("热门分类", "钢琴时光", "听雨", "热门铃声"), sections(cached));
        // The bundle's section is gone, so the cache took the place of the bundled data.
        assertFalse(sections(cached).contains("精选铃声"));
    }
}
