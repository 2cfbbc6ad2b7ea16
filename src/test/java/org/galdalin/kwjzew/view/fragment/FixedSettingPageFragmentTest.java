/*
 * Tests the settings page reached from Mine, on a tall screen so that every row is laid out. Setup
 * seeds the ringtone database with like, download and contact histories, writes three 1 KB files
 * into the player cache and makes one of them the system call ringtone, then opens settings. Each
 * test either reads the value text that follows a row title, or taps a row and checks the
 * resulting dialog, toast, started activity or files.
 */
package org.galdalin.kwjzew.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.NewProcessApp;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.activity.ForwardPagesActivity;
import org.galdalin.kwjzew.activity.WebViewActivity;
import org.galdalin.kwjzew.data.db.DBRingtonesManager;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.manager.RingtonePlayerManager;
import org.galdalin.kwjzew.utils.AWUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** A tall screen, so that all the settings rows are laid out. */
@RunWith(RobolectricTestRunner.class)
@Config(application = NewProcessApp.class, qualifiers = "h1500dp")
public class FixedSettingPageFragmentTest {
    /**
     * Each first part and second part are joined by a dash. The first file matches the contact
     * ringtone, the second becomes the call ringtone, and only the third should go when the cache
     * is cleared.
     */
    static final String[] CACHED = {"鸟鸣-林间清晨.mp3", "晨曦-清新钢琴.mp3", "胜利-通关号角.mp3"};
    DBRingtonesManager db = DBRingtonesManager.getDBRingtonesManager();
    File cache;
    Activity settings;

    /**
     * The phone has two liked ringtones, one downloaded, one set for a contact, three in the
     * ringtone cache (1 KB each), and one of them as its call ringtone; then Mine, settings.
     */
    @Before
    public void start() throws Exception {
        Activity main = AppRun.launchToRest(500);
        db.addHistory(DBRingtonesManager.LikeHistory, MinePagesFragmentTest.ringtone(10002, "小雨", "雨声轻吟"));
        db.addHistory(DBRingtonesManager.LikeHistory, MinePagesFragmentTest.ringtone(10004, "夏日", "冰爽汽水"));
        // The same ringtone is both liked and downloaded, so the like count stays 2 and the
        // download count is 1.
        db.addHistory(DBRingtonesManager.DownloadHistory, MinePagesFragmentTest.ringtone(10004, "夏日", "冰爽汽水"));
        Ringtone contact = MinePagesFragmentTest.ringtone(10018, "鸟鸣", "林间清晨");
        // The contact entry gets a URL, and the cache-clearing test expects its cached file to
        // survive.
        contact.setUrl("http://api.example/audio/10018.mp3");
        db.addHistory(DBRingtonesManager.SetContactHistory, contact);
        // The cache directory may not exist yet on a fresh test device, so it is created before
        // the files are written.
        cache = new File(RingtonePlayerManager.getRingtonePlayerManager().getCachePath());
        cache.mkdirs();
        for (String name : CACHED) {
            try (FileOutputStream out = new FileOutputStream(new File(cache, name))) {
                out.write(new byte[1024]);
            }
        }
        // The call ringtone setting holds a file URI into the cache, and MediaPlayer is given a
        // 2-second length for that source so the app can open it.
        String call = Uri.fromFile(new File(cache, CACHED[1])).toString();
        Settings.System.putString(main.getContentResolver(), Settings.System.RINGTONE, call);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(call), new ShadowMediaPlayer.MediaInfo(2000, 0));

        main.findViewById(R.id.tab_mine).performClick();
        AppRun.settle(300);
        main.findViewById(R.id.nav_setting).performClick();
        settings = AppRun.next();
        assertTrue(settings instanceof ForwardPagesActivity);
    }

    /** Taps the list row holding this title. */
    static void tapRow(Activity activity, String title) {
        View row = Browse.text(activity.getWindow().getDecorView(), title);
        assertNotNull(title, row);
        // Climbs from the matched text view up to the list's direct child, which is the whole row,
        // and clicks that.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        AppRun.settle(300);
    }

    static String after(List<String> texts, String title) {
        // Gives the text right after the title in visible order, where the row shows its value. A
        // missing title gives index -1 + 1 = 0, which is the first text.
        return texts.get(texts.indexOf(title) + 1);
    }

    @Test
    public void showsCountsCacheSizeAndVersion() {
        List<String> texts = AppRun.visibleTexts(settings);
        assertEquals("2", after(texts, "清空喜欢记录"));
        assertEquals("1", after(texts, "清空下载记录"));
        assertEquals("0", after(texts, "清空分享记录"));
        // Three 1024-byte files sum to 3072 bytes, which is shown as 3.0KB.
        assertEquals("3.0KB", after(texts, "清除缓存"));
        assertEquals("1.0", after(texts, "检查更新"));
    }

    @Test
    public void clearRowAsksThenEmptiesItsHistory() {
        tapRow(settings, "清空喜欢记录");
        assertNotNull(Browse.text(settings.getWindow().getDecorView(), "确定要清空喜欢的铃声吗？"));
        // The count is still 2 after the tap, so the row only asks; the OK button does the
        // clearing.
        assertEquals(2, db.getHistoryCount(DBRingtonesManager.LikeHistory));
        settings.findViewById(R.id.view_clear_history_dialog_ok).performClick();
        AppRun.settle(500);
        assertEquals("清空喜欢记录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(0, db.getHistoryCount(DBRingtonesManager.LikeHistory));
        // Clearing likes leaves the download history at 1, although ringtone 10004 sits in both.
        assertEquals(1, db.getHistoryCount(DBRingtonesManager.DownloadHistory));
        assertEquals("0", after(AppRun.visibleTexts(settings), "清空喜欢记录"));
    }

    @Test
    public void clearCacheKeepsContactRingtonesAndCurrentDefaults() {
        tapRow(settings, "清除缓存");
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(cache, CACHED[0]).exists());
        assertTrue(new File(cache, CACHED[1]).exists());
        assertFalse(new File(cache, CACHED[2]).exists());
    }

    @Test
    public void rateOpensTheMarket() {
        tapRow(settings, "给我们评分");
        Intent market = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=org.galdalin.kwjzew", market.getDataString());
    }

    @Test
    public void rateWithNoStoreAppStaysOnSettings() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        tapRow(settings, "给我们评分");
        // With activity checks on, the market intent has no handler, so nothing is recorded as
        // started and the settings page stays.
        assertNull(shadowOf(settings).getNextStartedActivity());
    }

    @Test
    public void feedbackOpensTheFeedbackPage() throws Exception {
        tapRow(settings, "意见反馈");
        Activity web = AppRun.next();
        assertTrue(web instanceof WebViewActivity);
        assertEquals(AWUtils.getFeedbackUrl(), web.getIntent().getStringExtra("WebViewUrl"));
        assertTrue(AppRun.visibleTexts(web).contains("意见反馈"));
    }

    @Test
    public void contactUsShowsItsRowsWithConfigTexts() throws Exception {
        tapRow(settings, "联系我们");
        Activity contact = AppRun.next();
        List<String> texts = AppRun.visibleTexts(contact);
        assertTrue(texts.toString(), texts.containsAll(List.of("内容合作", "内容合作QQ：800001", "内容合作邮箱", "商务合作",
                "商务合作QQ", "商务合作邮箱", "版权投诉", "版权投诉邮箱：report@ringtones.example")));
    }

    @Test
    public void aboutUsShowsItsText() throws Exception {
        tapRow(settings, "关于我们");
        Activity about = AppRun.next();
        AppRun.settle(500);
        assertTrue(AppRun.visibleTexts(about).contains("铃声盒子：好听的铃声，一点就有。"));
        // Every child fragment is checked, so even a paged list that is not shown would fail the
        // test.
        for (Fragment page : ((ForwardPagesActivity) about).pagesFragment.getChildFragmentManager().getFragments()) {
            assertFalse(page instanceof RingtonesLoadMorePageFragment);
        }
    }
}
