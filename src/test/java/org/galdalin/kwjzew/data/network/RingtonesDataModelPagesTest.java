/*
 * Pages a server list through RingtonesDataModel the way the list's scroll does: it asks for more
 * whenever the model is neither loading nor finished, and runs the main looper in between. The
 * listener records each page's size and the ids that page brings. A page delivered twice would
 * show up as an extra size entry, and a skipped page as fewer ids. With the local server's 30
 * entries at 25 per page, the sizes must be 25 and then 5.
 */
package org.galdalin.kwjzew.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.data.listenter.RingtonesDataModelListenter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RingtonesDataModelPagesTest {
    final List<Integer> pages = new ArrayList<>();
    final Set<Long> ids = new HashSet<>();

    /** The first request asks page 1; asking again whenever the model is idle, as the list's scroll does, gets each page once. */
    @Test
    public void eachPageComesOnceInOrder() throws Exception {
        AppRun.startServer();
        RingtonesDataModel model = new RingtonesDataModel(new RingtonesDataModelListenter() {
            public void didLoadRingtonesStart(RingtonesDataModel m) {}
            public void didLoadRingtonesSuccess(RingtonesDataModel m, ArrayList<Ringtone> all, ArrayList<Ringtone> page) {
                pages.add(page.size());
                for (Ringtone r : page) {
                    ids.add(r.getFullname());
                }
            }
            public void didLoadRingtonesFail(RingtonesDataModel m, VolleyError e) {}
            public void didLoadRingtonesFinished(RingtonesDataModel m) {}
        });
        model.name = "home_hot";
        model.sort = "hot";

        model.loadMore();
        // The request's url is also the failure message, so a wrong page parameter is shown when
        // the check fails.
        assertTrue(model.dataHandler.request.getUrl(), model.dataHandler.request.getUrl().contains("&page=1&"));
        // Stops once the model reports finished, or after 20 seconds of wall time, so a load that
        // never finishes fails the asserts instead of hanging the test.
        for (long end = System.currentTimeMillis() + 20000; !model.isFinished && System.currentTimeMillis() < end; ) {
            if (!model.isLoading && !model.isFinished) {
                model.loadMore();
            }
            // Advancing the looper by 1 ms runs whatever the model has posted to the main thread,
            // including its delivery of a reply.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        }
        // A final settle lets any extra request made after the last page show up in the counts
        // below.
        AppRun.settle(500);

        assertEquals("[25, 5]", pages.toString());
        assertEquals(30, ids.size());
        assertEquals(30, model.ringtones.size());
    }
}
