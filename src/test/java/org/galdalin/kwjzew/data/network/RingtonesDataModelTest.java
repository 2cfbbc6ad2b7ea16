/*
 * Checks RingtonesDataModel with its two sources. For a local history name, loadMore reads the
 * database at once, newest first and 25 per page, and reports finished after a short page;
 * resetPageInfo starts again from the first page and replaces the list. For server replies, a
 * reply is fed straight to didLoadSuccess. The shared listener fields capture the whole list, the
 * latest page and whether the finished call came.
 */
package org.galdalin.kwjzew.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.galdalin.kwjzew.data.db.DBRingtonesManager;
import org.galdalin.kwjzew.data.db.DBRingtonesManagerTest;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.data.listenter.RingtonesDataModelListenter;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RingtonesDataModelTest {
    ArrayList<Ringtone> all, page;
    boolean finished;
    final RingtonesDataModelListenter listenter = new RingtonesDataModelListenter() {
        public void didLoadRingtonesStart(RingtonesDataModel m) {}
        public void didLoadRingtonesSuccess(RingtonesDataModel m, ArrayList<Ringtone> r, ArrayList<Ringtone> d) {
            all = r;
            page = d;
        }
        public void didLoadRingtonesFail(RingtonesDataModel m, VolleyError e) {}
        public void didLoadRingtonesFinished(RingtonesDataModel m) {
            finished = true;
        }
    };

    @Test
    public void localHistoryIsPagedByLimit() {
        // Ids 1 to 30 are added in order, so the newest, 30, comes first.
        for (int i = 1; i <= 30; i++) {
            DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.ListenHistory, DBRingtonesManagerTest.ringtone(i));
        }
        RingtonesDataModel model = new RingtonesDataModel(listenter);
        model.name = DBRingtonesManager.ListenHistory;
        model.resetPageInfo();

        model.loadMore();
        assertEquals(25, page.size());
        assertEquals(30, page.get(0).getFullname());
        // At 25 per page, the first page runs from 30 down to 6 and the second holds 5 down to 1.
        assertEquals(6, page.get(24).getFullname());
        assertFalse(finished);

        model.loadMore();
        assertEquals(5, page.size());
        assertEquals(5, page.get(0).getFullname());
        assertEquals(30, all.size());
        // The second page holds only 5 of a possible 25, which is what makes the model report
        // finished and sets total to 30.
        assertTrue(finished);
        assertEquals(30, model.total);

        model.resetPageInfo();
        model.loadMore();
        // After a reset the next load replaces the list with the first page alone, so the list
        // holds 25 entries, not 55.
        assertEquals(25, all.size());
    }

    /** A server page joins the list on the main thread, where the list is read; a refresh that brings none empties it. */
    @Test
    public void serverPagesChangeTheListOnTheMainThread() throws Exception {
        RingtonesDataModel model = new RingtonesDataModel(listenter);
        reply(model, "[{\"fullname\":7,\"name\":\"Rain\"}]");
        // Right after the reply the list is still empty: the page joins it only when the main
        // looper runs.
        assertEquals(0, model.ringtones.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, all.size());

        model.resetPageInfo();
        // An empty reply after a reset must clear the list rather than leave the earlier page in
        // it.
        reply(model, "[]");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, all.size());
    }

    /**
     * Sets isLoading as a real request would, hands the model a reply with the given data and a
     * next page of -1, and then waits. The test thread does not run the main looper while it
     * waits, so isLoading must be cleared on another thread, and the list change is still queued
     * on the main looper when this returns.
     */
    static void reply(RingtonesDataModel model, String data) throws Exception {
        model.isLoading = true;
        model.didLoadSuccess(null, new JSONObject("{\"status\":0,\"info\":{\"total\":1},\"pagination\":{\"next_page\":-1,\"after\":1},\"data\":" + data + "}"));
        while (model.isLoading) {
            Thread.sleep(10);
        }
    }
}
