/*
 * Robolectric tests of each ringtone action: like, set, download, share, info, report, ringback
 * and contacts, reached from a home row's toolbar and from the full player. start() makes every
 * sound playable and sets up the media store. It clears the server's call log, launches to the
 * home page and waits for its first page. end() releases the download latch, restores the proxy
 * selector, stops the player and drops the full player's fragment reference. Rows are tapped
 * through tapRow, sometimes with the audio download held on a latch by a proxy selector. Results
 * are read from the database, system settings, toasts, started intents and the server's recorded
 * calls.
 */
package org.galdalin.kwjzew.view.fragment;

import static org.galdalin.kwjzew.view.fragment.Browse.settleUntil;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.Result;

import java.io.File;
import java.io.IOException;
import java.net.*;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Predicate;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.PhoneTable;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.activity.*;
import org.galdalin.kwjzew.data.db.DBRingtonesManager;
import org.galdalin.kwjzew.data.entity.Page;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.enums.PageItemForwardTypeEnum;
import org.galdalin.kwjzew.manager.RingtoneDownloadManager;
import org.galdalin.kwjzew.manager.RingtonePlayerManager;
import org.galdalin.kwjzew.view.RingtonePlayerToolbar;
import org.galdalin.kwjzew.view.adapter.PageStyleRingtoneViewHolder.RingtoneViewHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import server.RingServer;

/** Each job from a row's toolbar and from the full player's info tab, from the app's start. */
@RunWith(RobolectricTestRunner.class)
public class RingtoneActionsTest {
    static final String RING = "file:///system/media/audio/ringtones/Ring.ogg";
    RingtonesBoxMainActivity main;
    RingtonePlayerManager player;
    DBRingtonesManager db;
    Ringtone ringtone;
    /**
     * Volatile because the create listener may assign it on a different thread from the one
     * polling in settleUntil.
     */
    volatile ShadowMediaPlayer media;
    /**
     * The selector in place before the test, kept so end() can restore it and the holding selector
     * can hand off to it.
     */
    final ProxySelector proxies = ProxySelector.getDefault();
    /**
     * Stays closed until a test or end() counts it down; each test instance has its own latch.
     */
    final CountDownLatch download = new CountDownLatch(1);

    /** The phone: storage mounted, a media store, and every sound it is given plays. */
    @Before
    public void start() throws Exception {
        // Every source reports a 2000 ms duration and no preparation delay, so any sound the app
        // plays can start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        // Keeps the shadow of the most recently created media player for tapRowUntilPlaying to
        // check.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> media = shadow);
        PhoneTable.mediaStore();
        // Cleared so values a previous test stored there, such as pages handed to an activity, do
        // not carry over.
        RingtonesBoxApplication.runtimeStorage.clear();
        AppRun.startServer();
        // Cleared after the server starts, so calls() and called() count only this test's
        // requests.
        RingServer.calls().clear();
        main = (RingtonesBoxMainActivity) AppRun.launchToRest(1000);
        player = RingtonePlayerManager.getRingtonePlayerManager();
        db = DBRingtonesManager.getDBRingtonesManager();
        assertTrue(Browse.firstPage(Browse.page(main.getCurrentFragment(), 0), "home_hot"));
    }

    @After
    public void end() {
        // Frees any thread still blocked in the holding selector before that selector is replaced.
        download.countDown();
        ProxySelector.setDefault(proxies);
        player.stop();
        // The toolbar is a shared instance; clearing its reference keeps one test's full player
        // fragment from reaching the next.
        RingtonePlayerToolbar.getRingtonePlayerToolbar().fullPlayerPagesFragmentSoftReference = null;
    }

    /**
     * Taps a row while no ringtone is kept yet and the phone's network holds its audio back until
     * the test lets it through; waits until the player left from an earlier test is replaced.
     */
    void tapRowWhileDownloadHeld(int skip) throws Exception {
        player.clearRingtoneCache();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    // Only audio paths wait on the latch, so API calls still go through while the
                    // download is held.
                    if (uri.getPath().startsWith("/audio/")) download.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // After the wait the saved selector decides, and the connection goes on as usual.
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                proxies.connectFailed(uri, sa, ioe);
            }
        });
        tapRow(skip);
        // An unfinished download means the held download of this tap is now the player's.
        settleUntil(() -> !player.isDownloadFinished());
    }

    /** Taps a home row once the page shows the server's ringtones (not those bundled for a first start). */
    RingtoneViewHolder tapRow(int skip) throws Exception {
        BasePageFragment page = ((BasePagesFragment) main.getCurrentFragment()).getCurrentPageFragment();
        List<Integer> rows = new ArrayList<>();
        // Polls until every ringtone on the page has a matching <fullname>.mp3 in the server's
        // audio folder and more than skip ringtone rows exist; rows is rebuilt on each poll so its
        // indexes match the current items. With skip 1, at least two ringtone rows are needed and
        // the second is tapped.
        settleUntil(() -> {
            rows.clear();
            for (int i = 0; i < page.pageItems.size(); i++) {
                Ringtone r = page.pageItems.get(i).getRingtone();
                if (r != null && !new File("stubs/server/audio", r.getFullname() + ".mp3").isFile()) return false;
                if (r != null) rows.add(i);
            }
            return rows.size() > skip;
        });
        ringtone = page.pageItems.get(rows.get(skip)).getRingtone();
        // Scrolled into view and settled so the holder is bound; findViewHolderForAdapterPosition
        // gives null for a row that is not laid out.
        page.recyclerView.scrollToPosition(rows.get(skip));
        AppRun.settle(200);
        RingtoneViewHolder row = (RingtoneViewHolder) page.recyclerView.findViewHolderForAdapterPosition(rows.get(skip));
        row.itemView.performClick();
        return row;
    }

    void tapRowUntilPlaying() throws Exception {
        tapRow(0);
        // Playing means the latest media shadow reached STARTED and the player reports its
        // download finished.
        settleUntil(() -> media != null && media.getState() == ShadowMediaPlayer.State.STARTED && player.isDownloadFinished());
    }

    Activity fullPlayer() throws Exception {
        main.findViewById(R.id.nav_fullplayer).performClick();
        return AppRun.next();
    }

    static long calls(Predicate<String> call) {
        // The list is locked while it is streamed, because server threads may add calls to it at
        // the same time.
        synchronized (RingServer.calls()) {
            return RingServer.calls().stream().filter(call).count();
        }
    }

    boolean called(String path, String rest) {
        // Matches a request to path whose first query parameter is this ringtone's id, followed by
        // more parameters, with rest anywhere in it; for example /apiv1/favourite?ringtoneid=<id>&
        // together with &action=add&.
        return calls(c -> c.contains(path + "?ringtoneid=" + ringtone.getFullname() + "&") && c.contains(rest)) > 0;
    }

    static int icon(View button) {
        // The resource id the button's drawable was made from, which tells the like icons apart.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    static String setting(String key) {
        return Settings.System.getString(RuntimeEnvironment.getApplication().getContentResolver(), key);
    }

    void click(Activity screen, int... ids) {
        // Clicks the ids in order on one screen, for example a toolbar button and then an option
        // in the sheet it opens.
        for (int id : ids) screen.findViewById(id).performClick();
    }

    void toast(int text, Object... args) {
        assertEquals(main.getString(text, args), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void likeTogglesHistoryFeedbackAndIcon() throws Exception {
        View like = tapRow(0).itemView.findViewById(R.id.toolbar_like);
        like.performClick();
        // The history entry and the icon change at once, while the server call is awaited.
        assertTrue(db.isExist(DBRingtonesManager.LikeHistory, ringtone));
        assertEquals(R.drawable.icon_toolbar_like_red, icon(like));
        settleUntil(() -> called("/apiv1/favourite", "&action=add&"));

        // The full player shows the same liked state; tapping it there undoes the like and sends
        // action=delete.
        View fullLike = fullPlayer().findViewById(R.id.view_fullplayer_toolbar_like);
        assertEquals(R.drawable.icon_toolbar_like_red, icon(fullLike));
        fullLike.performClick();
        assertFalse(db.isExist(DBRingtonesManager.LikeHistory, ringtone));
        assertEquals(R.drawable.icon_toolbar_like, icon(fullLike));
        settleUntil(() -> called("/apiv1/favourite", "&action=delete&"));
    }

    @Test
    public void setChosenBeforeTheDownloadEndsHappensWhenItEnds() throws Exception {
        tapRowWhileDownloadHeld(1);
        click(main, R.id.toolbar_set, R.id.setringtone_call);
        // Choosing call while the download runs only gives the will-set toast; the type=1 sync is
        // already sent, but the history and the call sound stay unchanged.
        toast(R.string.downloading_auto_set);
        click(main, R.id.view_setringtone_footer_cancel);
        settleUntil(() -> called("/apiv1/sync", "&type=1&"));
        assertFalse(db.isExist(DBRingtonesManager.SetCallHistory, ringtone));
        assertEquals(RING, setting(Settings.System.RINGTONE));

        // Releasing the latch ends the download, and the chosen set then runs: history written,
        // success toast, call sound pointing at the media store, alarm left alone.
        download.countDown();
        settleUntil(() -> db.isExist(DBRingtonesManager.SetCallHistory, ringtone));
        toast(R.string.set_call_success);
        assertTrue(setting(Settings.System.RINGTONE).startsWith("content://media/"));
        assertFalse(setting(Settings.System.ALARM_ALERT).startsWith("content://media/"));

        // The file is now kept, so the alarm is set at once and sends type=3.
        click(main, R.id.toolbar_set, R.id.setringtone_alarm);
        toast(R.string.set_alarm_success);
        assertTrue(db.isExist(DBRingtonesManager.SetAlarmHistory, ringtone));
        assertTrue(setting(Settings.System.ALARM_ALERT).startsWith("content://media/"));
        settleUntil(() -> called("/apiv1/sync", "&type=3&"));

        // Setting the message sound from the full player writes the notification sound, copies it
        // to sms_received_sound, and stores the cached file's path as mms_sound_file_path.
        click(fullPlayer(), R.id.view_fullplayer_toolbar_set, R.id.setringtone_message);
        toast(R.string.set_message_success);
        assertTrue(db.isExist(DBRingtonesManager.SetNotificationHistory, ringtone));
        assertTrue(setting(Settings.System.NOTIFICATION_SOUND).startsWith("content://media/"));
        assertEquals(setting(Settings.System.NOTIFICATION_SOUND), setting("sms_received_sound"));
        assertEquals(player.getCachePath() + "/" + player.getCacheName(), setting("mms_sound_file_path"));
    }

    /** A phone whose alarm sound is unset: the call ringtone is set, and clearing the cache keeps its file. */
    @Test
    public void setAndClearCacheWithTheAlarmSoundUnset() throws Exception {
        Settings.System.putString(main.getContentResolver(), Settings.System.ALARM_ALERT, null);
        tapRowUntilPlaying();
        click(main, R.id.toolbar_set, R.id.setringtone_call);
        toast(R.string.set_call_success);
        assertTrue(setting(Settings.System.RINGTONE).startsWith("content://media/"));

        click(main, R.id.tab_mine);
        AppRun.settle(300);
        click(main, R.id.nav_setting);
        // The settings page is reached through the Mine tab's nav_setting button, and the
        // clear-cache row is found by its text.
        FixedSettingPageFragmentTest.tapRow(AppRun.next(), "清除缓存");
        assertEquals("清除缓存成功", ShadowToast.getTextOfLatestToast());
        assertTrue(new File(player.getCachePath(), player.getCacheName()).isFile());
    }

    @Test
    public void downloadCopiesTheRingtoneIntoTheDownloadFolder() throws Exception {
        tapRowWhileDownloadHeld(2);
        click(main, R.id.toolbar_share, R.id.ringtone_share_image_donwload_ringtone);
        toast(R.string.downloading_ringtone);
        String folder = RingtoneDownloadManager.getRingtoneDownloadManager().getDownloadPath();
        // Any earlier copy is deleted so the check below can only see a new file.
        assertTrue(folder.endsWith("/下载的铃声"));
        File saved = new File(folder, player.getCacheName());
        saved.delete();

        // Once released, the download ends, the history is recorded, and the copy matches the
        // cached file byte for byte.
        download.countDown();
        settleUntil(() -> db.isExist(DBRingtonesManager.DownloadHistory, ringtone));
        toast(R.string.download_ringtone_success, folder);
        assertArrayEquals(Files.readAllBytes(new File(player.getCachePath(), player.getCacheName()).toPath()), Files.readAllBytes(saved.toPath()));

        // Second round from the full player, with copy and history removed: the file is already
        // cached, so both come back together with the success toast.
        saved.delete();
        db.remove(DBRingtonesManager.DownloadHistory, ringtone);
        click(fullPlayer(), R.id.view_fullplayer_toolbar_share, R.id.ringtone_share_image_donwload_ringtone);
        toast(R.string.download_ringtone_success, folder);
        assertTrue(saved.isFile() && db.isExist(DBRingtonesManager.DownloadHistory, ringtone));
    }

    @Test
    public void shareHandsEachPlatformToThePhonesShare() throws Exception {
        tapRowUntilPlaying();
        // Parallel arrays: platforms[i] must give a share text that contains links[i] with the
        // ringtone id, for example fullname=<id>&type=1004 for the first.
        int[] platforms = {R.id.ringtone_share_image_weixin, R.id.ringtone_share_image_weixinfriends, R.id.ringtone_share_image_qzone,
                R.id.ringtone_share_image_qq, R.id.ringtone_share_image_sina, R.id.ringtone_share_image_message};
        String[] links = {"fullname=%d&type=1004", "fullname=%d&type=1005", "/s/%d?type=1003", "/s/%d?type=1002", "fullname=%d&type=1000", "fullname=%d&type=1011"};
        int[] shareButtons = {R.id.toolbar_share, R.id.view_fullplayer_toolbar_share};
        // All six platforms are shared from the row toolbar and again from the full player, twelve
        // shares in all, which matches the 12 share calls awaited at the end.
        for (int share : shareButtons) {
            Activity screen = share == R.id.toolbar_share ? main : fullPlayer();
            for (int i = 0; i < platforms.length; i++) {
                click(screen, share, platforms[i]);
                // Each share starts a chooser that wraps an ACTION_SEND intent; both actions are
                // checked as one joined string.
                Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_CHOOSER + Intent.ACTION_SEND, chooser.getAction() + send.getAction());
                assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(String.format(links[i], ringtone.getFullname())));
                AppRun.settle(700);
                // After the settle the share sheet is gone, so its platform button is no longer
                // found.
                assertNull(screen.findViewById(platforms[i]));
            }
            // The history is removed after each screen, so the second round has to write it again.
            assertTrue(db.isExist(DBRingtonesManager.ShareHistory, ringtone));
            db.remove(DBRingtonesManager.ShareHistory, ringtone);
        }
        settleUntil(() -> calls(c -> c.contains("/apiv1/share?ringtoneid=" + ringtone.getFullname() + "&")) == 12);
    }

    /** The info sheet shows counts, source and tags; a tag opens its search; Report opens the report page, which posts. */
    @Test
    public void infoShowsTheRingtoneAndOpensTagsAndReport() throws Exception {
        tapRowUntilPlaying();
        click(main, R.id.toolbar_info);
        List<String> texts = AppRun.visibleTexts(main);
        assertTrue(texts.contains(String.valueOf(ringtone.getListen())) && texts.contains(String.valueOf(ringtone.getFavourite())));
        assertTrue(texts.contains(main.getString(R.string.ringtone_info_source, ringtone.getSource())));
        // The comma-separated tags must give one view each, in the same order.
        String[] tags = ringtone.getTags().split(",");
        ViewGroup tagViews = (ViewGroup) main.findViewById(R.id.view_ringtone_info_tags_layout);
        assertEquals(tags.length, tagViews.getChildCount());
        assertEquals(tags[0], ((TextView) tagViews.getChildAt(0)).getText().toString());
        tagViews.getChildAt(0).performClick();
        // The tag starts ForwardPagesActivity titled with the tag; its pages are passed through
        // runtimeStorage, and the first item of the first page is a search forward for that tag.
        Intent search = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ForwardPagesActivity.class.getName() + tags[0], search.getComponent().getClassName() + search.getStringExtra("ActivityTitle"));
        Page page = ((List<Page>) RingtonesBoxApplication.runtimeStorage.get("RKPagesNameForActivity")).get(0);
        assertEquals(tags[0], page.getSuperPageItems().get(0).getPageItem().getName());
        assertEquals(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeToSearchList.getIndex()), page.getSuperPageItems().get(0).getPageItem().getForwardType());

        Activity full = fullPlayer();
        click(full, R.id.view_fullplayer_toolbar_info);
        assertTrue(AppRun.visibleTexts(full).contains(main.getString(R.string.ringtone_info_source, ringtone.getSource())));
        click(full, R.id.view_ringtone_info_report);
        Activity report = AppRun.next();
        assertEquals(main.getString(R.string.ringtone_info_report), ((TextView) report.findViewById(R.id.nav_title)).getText().toString());
        // Confirming before the form is filled shows verify_email.
        click(report, R.id.pageitem_report_confirm);
        toast(R.string.verify_email);
        click(report, R.id.pageitem_report_indecent);
        EditText email = (EditText) report.findViewById(R.id.pageitem_report_email);
        // Focus is set on both the view and the activity shadow before typing.
        email.requestFocus();
        shadowOf(report).setCurrentFocus(email); // the host's part: Robolectric tells an activity's focus only so
        email.setText("me@example.org");
        click(report, R.id.pageitem_report_confirm);
        toast(R.string.report_success);
        // The post must carry the ringtone id, the expected reason id and the URL-encoded email,
        // in which @ becomes %40.
        settleUntil(() -> calls(c -> c.startsWith("POST api.example/apiv1/report?") && c.contains("ringtoneid=" + ringtone.getFullname())
                && c.contains("reasonid=101") && c.contains("email=me%40example.org")) > 0);
    }

    @Test
    public void ringbackOrdersOnTheWebOrAsksTheBillingWhichAnswersUnpaid() throws Exception {
        tapRowUntilPlaying();
        // The row's ringback button pauses playback and opens a WebViewActivity whose URL ends in
        // w= and the URI-encoded ringtone name.
        click(main, R.id.toolbar_crbt);
        assertTrue(player.isPause());
        Activity web = AppRun.next();
        assertTrue(web.getIntent().getStringExtra("WebViewUrl").endsWith("?w=" + Uri.encode(ringtone.getName())));
        assertTrue(web instanceof WebViewActivity && AppRun.visibleTexts(web).contains(main.getString(R.string.order_crbt)));

        // Without the PaidRingback shadow only the tips toast shows, with no success toast and no
        // history entry.
        click(fullPlayer(), R.id.view_fullplayer_toolbar_crbt);
        settleUntil(() -> ShadowToast.showedToast(main.getString(R.string.set_crbt_tips)));
        AppRun.settle(500);
        assertFalse(ShadowToast.showedToast(main.getString(R.string.set_crbt_success)));
        assertFalse(db.isExist(DBRingtonesManager.SetCrbtHistory, ringtone));
    }

    /** The billing as it answers a paid order: with a result. */
    @Implements(RingbackManagerInterface.class)
    public static class PaidRingback {
        @Implementation
        protected static void buyRingBack(Context context, String musicId, CMMusicCallback<Result> callback) {
            // Answers at once with result code 000000 and a message naming the music id; the test
            // below expects the app to take this as paid.
            callback.operationResult(new Result("000000", "paid " + musicId));
        }
    }

    @Test
    @Config(shadows = PaidRingback.class)
    public void paidRingbackIsSetAndKept() throws Exception {
        tapRowUntilPlaying();
        click(fullPlayer(), R.id.view_fullplayer_toolbar_crbt);
        // With the paid shadow the ringback is recorded and the success toast is shown.
        settleUntil(() -> db.isExist(DBRingtonesManager.SetCrbtHistory, ringtone));
        assertTrue(ShadowToast.showedToast(main.getString(R.string.set_crbt_success)));
    }

    static View contactRow(Activity contacts, String name, int id) {
        RecyclerView list = (RecyclerView) contacts.findViewById(R.id.set_contact_rv);
        // Looks only at rows currently attached to the list and matches the name exactly; returns
        // null when no bound row has that name.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.pageitem_set_contact_user_name)).getText().toString())) return row.findViewById(id);
        }
        return null;
    }

    static boolean makeNormalShown(Activity contacts, String name) {
        return contactRow(contacts, name, R.id.pageitem_set_contact_normal_button).getVisibility() == View.VISIBLE;
    }

    static void type(Activity contacts, String query) {
        ((SearchView) contacts.findViewById(R.id.search_view)).setQuery(query, false);
        AppRun.settle(100);
    }

    /** The phone has three contacts, one of them with a ringtone of its own. */
    @Test
    public void contactsAreListedFilteredSetAndMadeNormal() throws Exception {
        PhoneTable contacts = PhoneTable.contacts();
        // add returns the new row's id, which is kept for Bob and for 陈晨, the only contact with a
        // ringtone of its own.
        contacts.add("display_name", "Alice Wang", "sort_key", "alice wang");
        long bob = contacts.add("display_name", "Bob Li", "sort_key", "bob li");
        long chen = contacts.add("display_name", "陈晨", "sort_key", "chen chen", "custom_ringtone", RING);
        tapRowUntilPlaying();
        click(main, R.id.toolbar_set, R.id.setringtone_contact);
        Activity screen = AppRun.next();
        // The current default is shown by its file name, Ring.ogg, and the make-normal button only
        // for the contact with its own ringtone.
        assertTrue(screen instanceof ContactSearchActivity && AppRun.visibleTexts(screen).contains("Ring.ogg"));
        assertTrue(makeNormalShown(screen, "陈晨") && !makeNormalShown(screen, "Alice Wang") && !makeNormalShown(screen, "Bob Li"));

        // Filtering on "bo" hides Alice; Bob's checkbox, ticked while the filter is on, stays
        // ticked after the query is cleared.
        type(screen, "bo");
        assertNull(contactRow(screen, "Alice Wang", R.id.pageitem_set_contact_user_name));
        contactRow(screen, "Bob Li", R.id.pageitem_set_contact_normal_checkbox).performClick();
        type(screen, "");
        assertTrue(((android.widget.Checkable) contactRow(screen, "Bob Li", R.id.pageitem_set_contact_normal_checkbox)).isChecked());
        click(screen, R.id.done);
        // Without WRITE_CONTACTS, done only shows the permission toast; once it is granted, Bob
        // gets a media store ringtone, the screen finishes, and contact and call histories are
        // both recorded.
        toast(R.string.not_set_contact_permission);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_CONTACTS);
        click(screen, R.id.done);
        toast(R.string.set_contact_success);
        assertTrue(screen.isFinishing() && contacts.get(bob, "custom_ringtone").startsWith("content://media/"));
        assertTrue(db.isExist(DBRingtonesManager.SetContactHistory, ringtone) && db.isExist(DBRingtonesManager.SetCallHistory, ringtone));

        // Reopened from the full player, the screen shows the cached file's name as current and
        // offers make-normal for Bob.
        click(fullPlayer(), R.id.view_fullplayer_toolbar_set, R.id.setringtone_contact);
        screen = AppRun.next();
        assertTrue(AppRun.visibleTexts(screen).contains(player.getCacheName()));
        assertTrue(makeNormalShown(screen, "Bob Li") && !makeNormalShown(screen, "Alice Wang"));
        // Make-normal clears Bob's ringtone and leaves 陈晨's RING value in place.
        contactRow(screen, "Bob Li", R.id.pageitem_set_contact_normal_button).performClick();
        toast(R.string.make_normal_success);
        assertFalse(makeNormalShown(screen, "Bob Li"));
        assertNull(contacts.get(bob, "custom_ringtone"));
        assertEquals(RING, contacts.get(chen, "custom_ringtone"));
    }
}
