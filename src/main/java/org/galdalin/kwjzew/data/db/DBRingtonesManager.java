/*
 * Persists ringtone histories through xUtils DbUtils as RingtoneHistory rows, each keyed by a kind
 * string and the ringtone's fullname and carrying a Gson snapshot of the whole ringtone. The
 * single instance is built lazily and runs initDB once, and every operation opens DbUtils on the
 * application context. addHistory deletes the existing rows for the same kind and fullname before
 * saving, and queryHistories sorts on the row id descending; together these give the move-to-top
 * ordering. Each DbException is printed and swallowed, leaving false, 0 or an empty list as the
 * result.
 */
package org.galdalin.kwjzew.data.db;

import com.google.gson.Gson;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.entity.Ringtone;

/**
 * The user's ringtone histories, one list per kind. A ringtone is in a list at most once; adding it
 * again moves it to the top. Lists read newest first.
 */
public class DBRingtonesManager extends DBBaseManager {
    // The kinds double as list names (PageItem.name) and as the feedback flag.
    public static final String LikeHistory = "LikeHistory";
    public static final String ShareHistory = "ShareHistory";
    public static final String DownloadHistory = "DownloadHistory";
    public static final String ListenHistory = "ListenHistory";
    public static final String SetCallHistory = "SetCallHistory";
    public static final String SetNotificationHistory = "SetNotificationHistory";
    public static final String SetAlarmHistory = "SetAlarmHistory";
    public static final String SetCrbtHistory = "SetCrbtHistory";
    public static final String SetContactHistory = "SetContactHistory";

    /**
     * One row of a history: the ringtone as Gson JSON, its id, and when it was added.
     */
    public static class RingtoneHistory {
        /**
         * queryHistories orders by this id, not by time, so list order follows the order in which
         * rows were saved.
         */
        @Id
        private int id;
        private String kind;
        private long fullname;
        /**
         * A snapshot taken when the ringtone was added; later changes to the same ringtone are not
         * seen until it is added again.
         */
        private String json;
        private long time;

        public RingtoneHistory() {
        }
    }

    static private volatile DBRingtonesManager dbRingtonesManager = null;

    private DBRingtonesManager() {

    }

    static public DBRingtonesManager getDBRingtonesManager() {
        if (dbRingtonesManager == null) {
            synchronized (DBRingtonesManager.class) {
                if (dbRingtonesManager == null) {
                    dbRingtonesManager = new DBRingtonesManager();
                    dbRingtonesManager.initDB();
                }
            }
        }
        return dbRingtonesManager;
    }

    private Selector selectorFor(String kind, Ringtone ringtone) {
        return Selector.from(RingtoneHistory.class).where("kind", "=", kind).and("fullname", "=", ringtone.getFullname());
    }

    public void addHistory(String kind, Ringtone ringtone) {
        RingtoneHistory history = new RingtoneHistory();
        history.kind = kind;
        history.fullname = ringtone.getFullname();
        history.json = new Gson().toJson(ringtone);
        history.time = System.currentTimeMillis();
        // Deleting the old row first means the new row is saved with a fresh id and so sorts to
        // the top.
        remove(kind, ringtone);
        try {
            DbUtils.create(RingtonesBoxApplication.getInstance()).save(history);
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    /**
     * Any database error reads as not in the list.
     */
    public boolean isExist(String kind, Ringtone ringtone) {
        try {
            return DbUtils.create(RingtonesBoxApplication.getInstance()).findFirst(selectorFor(kind, ringtone)) != null;
        } catch (DbException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void remove(String kind, Ringtone ringtone) {
        delete(selectorFor(kind, ringtone));
    }

    public void removeAll(String kind) {
        // Removes only the given kind's rows; other histories stay.
        delete(Selector.from(RingtoneHistory.class).where("kind", "=", kind));
    }

    /**
     * Loads the matching rows and deletes them one at a time; an exception partway through stops
     * the loop, and rows not yet reached stay in the table.
     */
    private void delete(Selector selector) {
        DbUtils dbUtils = DbUtils.create(RingtonesBoxApplication.getInstance());
        try {
            List<RingtoneHistory> histories = dbUtils.findAll(selector);
            for (RingtoneHistory history : histories) {
                dbUtils.delete(history);
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
    }

    public int getHistoryCount(String kind) {
        try {
            // The long row count is narrowed to int.
            return (int) DbUtils.create(RingtonesBoxApplication.getInstance()).count(Selector.from(RingtoneHistory.class).where("kind", "=", kind));
        } catch (DbException e) {
            e.printStackTrace();
            return 0;
        }
    }

    /**
     * page counts from 0; a limit of -1 gives the whole list.
     */
    public ArrayList<Ringtone> queryHistories(String kind, int page, int limit) {
        ArrayList<Ringtone> ringtones = new ArrayList<>();
        Selector selector = Selector.from(RingtoneHistory.class).where("kind", "=", kind).orderBy("id", true);
        if (limit != -1) {
            // Example: page 2 with limit 20 gives offset 40, which returns the 41st to 60th newest
            // rows.
            selector.limit(limit).offset(page * limit);
        }
        try {
            List<RingtoneHistory> histories = DbUtils.create(RingtonesBoxApplication.getInstance()).findAll(selector);
            Gson gson = new Gson();
            for (RingtoneHistory history : histories) {
                // Each row's JSON is parsed into a new Ringtone; a DbException from findAll leaves
                // the list empty.
                ringtones.add(gson.fromJson(history.json, Ringtone.class));
            }
        } catch (DbException e) {
            e.printStackTrace();
        }
        return ringtones;
    }
}
