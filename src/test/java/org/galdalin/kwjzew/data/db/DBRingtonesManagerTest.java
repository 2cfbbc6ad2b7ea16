/*
 * Exercises the ringtone history tables through the singleton manager: adding entries, paged
 * queries, counts, existence checks and removals, each per history kind. The ringtone helper
 * builds an entity from JSON whose fullname, name and url all derive from one id. The ids helper
 * joins fullnames with spaces so that order can be compared as one string. Other tests reuse the
 * ringtone helper to fill histories.
 */
package org.galdalin.kwjzew.data.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.ArrayList;

import org.galdalin.kwjzew.data.entity.Ringtone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBRingtonesManagerTest {
    /**
     * For id 3 this gives fullname 3, name n3 and a url ending in 3.mp3.
     */
    public static Ringtone ringtone(long id) {
        return new Gson().fromJson("{\"fullname\":" + id + ",\"name\":\"n" + id + "\",\"url\":\"http://a.example/" + id + ".mp3\"}", Ringtone.class);
    }

    static String ids(ArrayList<Ringtone> ringtones) {
        StringBuilder s = new StringBuilder();
        for (Ringtone r : ringtones) s.append(r.getFullname()).append(' ');
        return s.toString().trim();
    }

    @Test
    public void historiesAreNewestFirstWithoutDuplicatesAndPaged() {
        DBRingtonesManager db = DBRingtonesManager.getDBRingtonesManager();
        String like = DBRingtonesManager.LikeHistory;
        db.addHistory(like, ringtone(1));
        db.addHistory(like, ringtone(2));
        db.addHistory(like, ringtone(3));
        // Adding id 1 again moves it to the front instead of making a second entry, so the order
        // becomes 1 3 2 and the count stays 3.
        db.addHistory(like, ringtone(1));
        db.addHistory(DBRingtonesManager.ShareHistory, ringtone(2));

        assertEquals("1 3 2", ids(db.queryHistories(like, 0, -1)));
        assertEquals(3, db.getHistoryCount(like));
        // The second argument is a page index and the third a page size, with -1 meaning all. Page
        // 0 of size 2 gives 1 3, page 1 gives the remaining 2, and page 2 is empty.
        assertEquals("1 3", ids(db.queryHistories(like, 0, 2)));
        assertEquals("2", ids(db.queryHistories(like, 1, 2)));
        assertEquals("", ids(db.queryHistories(like, 2, 2)));
        assertEquals("n3", db.queryHistories(like, 0, -1).get(1).getName());
        assertEquals("http://a.example/3.mp3", db.queryHistories(like, 0, -1).get(1).getUrl());

        assertTrue(db.isExist(like, ringtone(3)));
        db.remove(like, ringtone(3));
        assertFalse(db.isExist(like, ringtone(3)));
        assertEquals("1 2", ids(db.queryHistories(like, 0, -1)));

        db.removeAll(like);
        assertEquals(0, db.getHistoryCount(like));
        // Clearing the like history leaves the share history's entry in place.
        assertEquals("2", ids(db.queryHistories(DBRingtonesManager.ShareHistory, 0, -1)));
    }
}
