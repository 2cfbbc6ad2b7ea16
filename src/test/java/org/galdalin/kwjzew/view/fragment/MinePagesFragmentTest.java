/*
 * Robolectric tests of the Mine tab. Each test starts the server and the app in start() and opens
 * the tab through mineTab(). They check that the current call, message and alarm sounds are shown,
 * with a not-set text for the alarm. They check that the change button opens a
 * ForwardPagesActivity whose recommend list follows the server's hot order, next to the history
 * tabs. They also check that the history tabs list only rows written to the database before the
 * tab opens.
 */
package org.galdalin.kwjzew.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.List;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.activity.ForwardPagesActivity;
import org.galdalin.kwjzew.data.db.DBRingtonesManager;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MinePagesFragmentTest {
    /**
     * Set once per test in start(); mineTab and the tests read their views from it.
     */
    Activity main;

    @Before
    public void start() throws Exception {
        AppRun.startServer();
        main = AppRun.launchToRest(500);
    }

    /**
     * Settles 500 ms after the click so the tab's pages are laid out, then returns the same
     * activity so calls can be chained.
     */
    Activity mineTab() {
        main.findViewById(R.id.tab_mine).performClick();
        AppRun.settle(500);
        return main;
    }

    /** A ringtone as the app keeps it: the server's "Title-Description" name split in two. */
    static Ringtone ringtone(long id, String name, String description) {
        // Parses JSON through Gson the way a server reply would be read; name and description are
        // spliced in unescaped, so they must hold no quotes. For example, ringtone(10002, "小雨",
        // "雨声轻吟") gives fullname 10002 with duration 2.
        return new Gson().fromJson("{\"fullname\":" + id + ",\"name\":\"" + name + "\",\"description\":\"" + description + "\",\"duration\":2}", Ringtone.class);
    }

    @Test
    public void showsCurrentRingtonesOrNotSet() {
        // The phone has call and message sounds, but no alarm sound.
        Settings.System.putString(main.getContentResolver(), Settings.System.ALARM_ALERT, null);
        // Each label must be paired with its value: Ring and Tick are the phone's call and message
        // sounds, and the alarm label comes with the not-set text because ALARM_ALERT was cleared.
        List<String> texts = AppRun.visibleTexts(mineTab());
        assertTrue(texts.toString(), texts.containsAll(List.of("来电铃声", "Ring", "短信铃声", "Tick", "闹钟铃声", "还没有设置闹钟铃声")));
    }

    @Test
    public void changeOpensRecommendedHotListAndHistories() throws Exception {
        mineTab().findViewById(R.id.pageitem_current_ringtone_change_button).performClick();
        // AppRun.next gives the activity the click started; the settle lets its pages load before
        // they are read.
        Activity change = AppRun.next();
        AppRun.settle(1500);
        assertTrue(change instanceof ForwardPagesActivity);
        assertEquals("更换来电铃声", ((TextView) change.findViewById(R.id.nav_title)).getText().toString());
        List<String> texts = AppRun.visibleTexts(change);
        assertTrue(texts.toString(), texts.containsAll(List.of("推荐", "我喜欢", "我分享", "我下载", "试听过", "设过来电", "设过短信", "设过闹钟")));
        // auto_weekly_sync by hot: the server's hottest first.
        int first = texts.indexOf("晨曦"), second = texts.indexOf("鸟鸣"), third = texts.indexOf("起床");
        // A missing title gives -1 and fails the check; otherwise the three must appear in this
        // order among the on-screen texts.
        assertTrue(texts.toString(), first >= 0 && first < second && second < third);
    }

    @Test
    public void historyTabsComeFromTheDatabase() {
        DBRingtonesManager db = DBRingtonesManager.getDBRingtonesManager();
        // Two likes, added 10002 before 10004, and one listen.
        db.addHistory(DBRingtonesManager.LikeHistory, ringtone(10002, "小雨", "雨声轻吟"));
        db.addHistory(DBRingtonesManager.LikeHistory, ringtone(10004, "夏日", "冰爽汽水"));
        db.addHistory(DBRingtonesManager.ListenHistory, ringtone(10003, "星空", "夜晚八音盒"));
        mineTab();
        ((ViewPager) main.findViewById(R.id.tab_mine_content_viewpager)).setCurrentItem(1, false);
        AppRun.settle(1000);
        List<String> texts = AppRun.visibleTexts(main);
        // On page 1 the later like (夏日) is shown before the earlier one (小雨), so the newest comes
        // first, and the listen entry is not there.
        assertTrue(texts.toString(), texts.indexOf("夏日") >= 0 && texts.indexOf("夏日") < texts.indexOf("小雨"));
        assertFalse(texts.toString(), texts.contains("星空"));

        ((ViewPager) main.findViewById(R.id.tab_mine_content_viewpager)).setCurrentItem(4, false);
        AppRun.settle(1000);
        texts = AppRun.visibleTexts(main);
        assertTrue(texts.toString(), texts.contains("星空"));
        assertFalse(texts.toString(), texts.contains("小雨"));
    }
}
