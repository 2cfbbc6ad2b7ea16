package org.galdalin.kwjzew.view.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Scroller;
import android.widget.TextView;

import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.Result;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.PhoneTable;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.activity.ForwardPagesActivity;
import org.galdalin.kwjzew.activity.RingtonesBoxMainActivity;
import org.galdalin.kwjzew.activity.WebViewActivity;
import org.galdalin.kwjzew.data.db.DBRingtonesManager;
import org.galdalin.kwjzew.data.entity.Ringtone;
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
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.reflector.ForType;

import server.RingServer;

/** Each job from a row's toolbar, then from the full player's info tab, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RingtoneActionsTest.ScrollerFrames.class)
public class RingtoneActionsTest {
    /**
     * The host's part: Robolectric's clock stands still while the main looper works, so the
     * pull-to-refresh header's runnable, which posts itself until its Scroller ends, would run
     * forever. Each step of a running scroll lets one frame (16 ms) pass, as on a phone.
     */
    @Implements(Scroller.class)
    public static class ScrollerFrames {
        @RealObject
        Scroller real;

        @Implementation
        protected boolean computeScrollOffset() {
            boolean running = reflector(Direct.class, real).computeScrollOffset();
            if (running) {
                SystemClock.sleep(16);
            }
            return running;
        }

        @ForType(Scroller.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            boolean computeScrollOffset();
        }
    }

    RingtonesBoxMainActivity main;
    RingtonePlayerManager player;
    DBRingtonesManager db;
    Ringtone ringtone;
    final ProxySelector proxies = ProxySelector.getDefault();
    final CountDownLatch download = new CountDownLatch(1);

    /** The phone: storage mounted, every sound it is given plays, and a media store. */
    @Before
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        PhoneTable.register(MediaStore.AUTHORITY, "_data", "title", "mime_type", "artist", "is_ringtone", "is_notification", "is_alarm", "is_music");
        RingtonesBoxApplication.runtimeStorage.clear();
        AppRun.startServer();
        main = (RingtonesBoxMainActivity) AppRun.launchToRest(1000);
        player = RingtonePlayerManager.getRingtonePlayerManager();
        db = DBRingtonesManager.getDBRingtonesManager();
    }

    @After
    public void end() {
        download.countDown();
        ProxySelector.setDefault(proxies);
        player.stop();
        RingtonePlayerToolbar.getRingtonePlayerToolbar().fullPlayerPagesFragmentSoftReference = null;
    }

    static void settleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            AppRun.settle(10);
        }
        assertTrue(done.call());
    }

    /** The phone's network holds the ringtone's audio back until the test lets it through. */
    void holdDownload() {
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                try {
                    if (uri.getPath().startsWith("/audio/")) download.await();
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                return proxies.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException ioe) {
                proxies.connectFailed(uri, sa, ioe);
            }
        });
    }

    static boolean served(Ringtone ringtone) {
        return new File("stubs/server/audio", ringtone.getFullname() + ".mp3").isFile();
    }

    /**
     * Taps the home page's ringtone row after skipping some, so it plays with the toolbar on it;
     * first the page shows the server's ringtones in place of the ones bundled for a first start.
     */
    RingtoneViewHolder tapRow(final int rowsSkipped) throws Exception {
        int skip = rowsSkipped;
        BasePageFragment page = ((BasePagesFragment) main.getCurrentFragment()).getCurrentPageFragment();
        settleUntil(() -> page.pageItems.stream().filter(i -> i.getRingtone() != null).allMatch(i -> served(i.getRingtone()))
                && page.pageItems.stream().filter(i -> i.getRingtone() != null).count() > rowsSkipped);
        int pos = 0;
        while (page.pageItems.get(pos).getRingtone() == null || skip-- > 0) pos++;
        ringtone = page.pageItems.get(pos).getRingtone();
        page.recyclerView.scrollToPosition(pos);
        AppRun.settle(200);
        RingtoneViewHolder row = (RingtoneViewHolder) page.recyclerView.findViewHolderForAdapterPosition(pos);
        row.itemView.performClick();
        return row;
    }

    void tapRowUntilDownloaded(int skip) throws Exception {
        tapRow(skip);
        settleUntil(() -> player.isDownloadFinished());
        AppRun.settle(100);
    }

    Activity fullPlayer() throws Exception {
        main.findViewById(R.id.nav_fullplayer).performClick();
        return AppRun.next();
    }

    boolean called(String path, String rest) {
        synchronized (RingServer.calls()) {
            return RingServer.calls().stream().anyMatch(c -> c.contains(path + "?ringtoneid=" + ringtone.getFullname() + "&") && c.contains(rest));
        }
    }

    static int icon(ImageButton button) {
        return shadowOf(button.getDrawable()).getCreatedFromResId();
    }

    static String setting(String key) {
        return Settings.System.getString(RingtonesBoxApplication.getInstance().getContentResolver(), key);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void likeTogglesHistoryFeedbackAndIcon() throws Exception {
        RingtoneViewHolder row = tapRow(0);
        ImageButton like = (ImageButton) row.itemView.findViewById(R.id.toolbar_like);
        like.performClick();
        assertTrue(db.isExist(DBRingtonesManager.LikeHistory, ringtone));
        assertEquals(R.drawable.icon_toolbar_like_red, icon(like));
        settleUntil(() -> called("/apiv1/favourite", "&action=add&"));

        Activity full = fullPlayer();
        ImageButton fullLike = (ImageButton) full.findViewById(R.id.view_fullplayer_toolbar_like);
        assertEquals(R.drawable.icon_toolbar_like_red, icon(fullLike));
        fullLike.performClick();
        assertFalse(db.isExist(DBRingtonesManager.LikeHistory, ringtone));
        assertEquals(R.drawable.icon_toolbar_like, icon(fullLike));
        settleUntil(() -> called("/apiv1/favourite", "&action=delete&"));
    }

    @Test
    public void setChosenBeforeDownloadEndsHappensWhenItEnds() throws Exception {
        holdDownload();
        tapRow(1);
        main.findViewById(R.id.toolbar_set).performClick();
        main.findViewById(R.id.setringtone_call).performClick();
        assertEquals(main.getString(R.string.downloading_auto_set), toast());
        main.findViewById(R.id.view_setringtone_footer_cancel).performClick();
        settleUntil(() -> called("/apiv1/sync", "&type=1&"));
        assertFalse(db.isExist(DBRingtonesManager.SetCallHistory, ringtone));
        assertEquals("file:///system/media/audio/ringtones/Ring.ogg", setting(Settings.System.RINGTONE));

        download.countDown();
        settleUntil(() -> db.isExist(DBRingtonesManager.SetCallHistory, ringtone));
        assertEquals(main.getString(R.string.set_call_success), toast());
        String sound = setting(Settings.System.RINGTONE);
        assertTrue(sound.startsWith("content://media/"));
        assertEquals("file:///system/media/audio/alarms/Dawn.ogg", setting(Settings.System.ALARM_ALERT));

        main.findViewById(R.id.toolbar_set).performClick();
        main.findViewById(R.id.setringtone_alarm).performClick();
        assertEquals(main.getString(R.string.set_alarm_success), toast());
        assertTrue(db.isExist(DBRingtonesManager.SetAlarmHistory, ringtone));
        assertTrue(setting(Settings.System.ALARM_ALERT).startsWith("content://media/"));
        settleUntil(() -> called("/apiv1/sync", "&type=3&"));

        Activity full = fullPlayer();
        full.findViewById(R.id.view_fullplayer_toolbar_set).performClick();
        full.findViewById(R.id.setringtone_message).performClick();
        assertEquals(full.getString(R.string.set_message_success), toast());
        assertTrue(db.isExist(DBRingtonesManager.SetNotificationHistory, ringtone));
        sound = setting(Settings.System.NOTIFICATION_SOUND);
        assertTrue(sound.startsWith("content://media/"));
        assertEquals(sound, setting("sms_received_sound"));
        assertEquals(player.getCachePath() + "/" + player.getCacheName(), setting("mms_sound_file_path"));
    }

    @Test
    public void downloadCopiesTheRingtoneIntoTheDownloadFolder() throws Exception {
        holdDownload();
        tapRow(2);
        main.findViewById(R.id.toolbar_share).performClick();
        main.findViewById(R.id.ringtone_share_image_donwload_ringtone).performClick();
        assertEquals(main.getString(R.string.downloading_ringtone), toast());
        String folder = RingtoneDownloadManager.getRingtoneDownloadManager().getDownloadPath();
        assertTrue(folder.endsWith("/下载的铃声"));
        File saved = new File(folder, player.getCacheName());
        saved.delete();

        download.countDown();
        settleUntil(() -> db.isExist(DBRingtonesManager.DownloadHistory, ringtone));
        assertEquals(main.getString(R.string.download_ringtone_success, folder), toast());
        assertArrayEquals(Files.readAllBytes(new File(player.getCachePath(), player.getCacheName()).toPath()), Files.readAllBytes(saved.toPath()));

        saved.delete();
        db.remove(DBRingtonesManager.DownloadHistory, ringtone);
        Activity full = fullPlayer();
        full.findViewById(R.id.view_fullplayer_toolbar_share).performClick();
        full.findViewById(R.id.ringtone_share_image_donwload_ringtone).performClick();
        assertEquals(main.getString(R.string.download_ringtone_success, folder), toast());
        assertTrue(saved.isFile() && db.isExist(DBRingtonesManager.DownloadHistory, ringtone));
    }

    @Test
    public void shareHandsEachPlatformToThePhonesShare() throws Exception {
        tapRowUntilDownloaded(0);
        int[] platforms = {R.id.ringtone_share_image_weixin, R.id.ringtone_share_image_weixinfriends, R.id.ringtone_share_image_qzone,
                R.id.ringtone_share_image_qq, R.id.ringtone_share_image_sina, R.id.ringtone_share_image_message};
        String[] types = {"1004", "1005", "1003", "1002", "1000", "1011"};
        Activity full = null;
        for (Activity screen : new Activity[]{main, null}) {
            if (screen == null) screen = full = fullPlayer();
            for (int i = 0; i < platforms.length; i++) {
                screen.findViewById(full == null ? R.id.toolbar_share : R.id.view_fullplayer_toolbar_share).performClick();
                screen.findViewById(platforms[i]).performClick();
                Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
                Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
                assertEquals(Intent.ACTION_SEND, send.getAction());
                assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(ringtone.getFullname() + "?type=" + types[i])
                        || send.getStringExtra(Intent.EXTRA_TEXT).contains("fullname=" + ringtone.getFullname() + "&type=" + types[i]));
                AppRun.settle(700);
                assertNull(screen.findViewById(platforms[i]));
            }
            assertTrue(db.isExist(DBRingtonesManager.ShareHistory, ringtone));
            db.remove(DBRingtonesManager.ShareHistory, ringtone);
        }
        settleUntil(() -> RingServer.calls().stream().filter(c -> c.contains("/apiv1/share?ringtoneid=" + ringtone.getFullname() + "&")).count() == 12);
    }

    static View tag(Activity screen, String text) {
        ViewGroup tags = (ViewGroup) screen.findViewById(R.id.view_ringtone_info_tags_layout);
        for (int i = 0; i < tags.getChildCount(); i++) {
            if (text.equals(tags.getChildAt(i).getTag())) return tags.getChildAt(i);
        }
        return null;
    }

    /** The info sheet shows counts, source and tags; a tag opens its search; Report opens the report page, which posts. */
    @Test
    public void infoShowsTheRingtoneAndOpensTagsAndReport() throws Exception {
        tapRowUntilDownloaded(0);
        main.findViewById(R.id.toolbar_info).performClick();
        List<String> texts = AppRun.visibleTexts(main);
        assertTrue(texts.contains(String.valueOf(ringtone.getListen())) && texts.contains(String.valueOf(ringtone.getFavourite())));
        assertTrue(texts.contains(main.getString(R.string.ringtone_info_source, ringtone.getSource())));
        String first = ringtone.getTags().split(",")[0];
        for (String t : ringtone.getTags().split(",")) assertTrue(texts.contains(t));
        tag(main, first).performClick();
        Activity search = AppRun.next();
        assertTrue(search instanceof ForwardPagesActivity);
        assertEquals(first, ((TextView) search.findViewById(R.id.nav_title)).getText().toString());
        settleUntil(() -> AppRun.visibleTexts(search).contains(ringtone.getName()));

        Activity full = fullPlayer();
        full.findViewById(R.id.view_fullplayer_toolbar_info).performClick();
        assertTrue(AppRun.visibleTexts(full).contains(main.getString(R.string.ringtone_info_source, ringtone.getSource())));
        full.findViewById(R.id.view_ringtone_info_report).performClick();
        Activity report = AppRun.next();
        assertEquals(main.getString(R.string.ringtone_info_report), ((TextView) report.findViewById(R.id.nav_title)).getText().toString());
        AppRun.settle(500);
        report.findViewById(R.id.pageitem_report_confirm).performClick();
        assertEquals(main.getString(R.string.verify_email), toast());
        report.findViewById(R.id.pageitem_report_indecent).performClick();
        EditText email = (EditText) report.findViewById(R.id.pageitem_report_email);
        email.requestFocus();
        shadowOf(report).setCurrentFocus(email); // the host's part: Robolectric tells an activity's focus only so
        email.setText("me@example.org");
        report.findViewById(R.id.pageitem_report_confirm).performClick();
        assertEquals(main.getString(R.string.report_success), toast());
        settleUntil(() -> RingServer.calls().toString().contains("POST api.example/apiv1/report?"));
        String post = RingServer.calls().stream().filter(c -> c.startsWith("POST api.example/apiv1/report?")).findFirst().get();
        assertTrue(post.contains("ringtoneid=" + ringtone.getFullname()) && post.contains("reasonid=101") && post.contains("email=me%40example.org"));
    }

    @Test
    public void ringbackOrdersOnTheWebOrAsksTheBillingWhichAnswersUnpaid() throws Exception {
        tapRowUntilDownloaded(0);
        main.findViewById(R.id.toolbar_crbt).performClick();
        assertTrue(player.isPause());
        Activity web = AppRun.next();
        assertTrue(web instanceof WebViewActivity);
        assertTrue(web.getIntent().getStringExtra("WebViewUrl").endsWith("?w=" + ringtone.getName()));
        assertTrue(AppRun.visibleTexts(web).contains(main.getString(R.string.order_crbt)));

        Activity full = fullPlayer();
        full.findViewById(R.id.view_fullplayer_toolbar_crbt).performClick();
        settleUntil(() -> main.getString(R.string.set_crbt_tips).equals(toast()));
        AppRun.settle(500);
        assertEquals(main.getString(R.string.set_crbt_tips), toast());
        assertFalse(db.isExist(DBRingtonesManager.SetCrbtHistory, ringtone));
    }

    /** The billing as it answers a paid order: with a result. */
    @Implements(RingbackManagerInterface.class)
    public static class PaidRingback {
        @Implementation
        protected static void buyRingBack(android.content.Context context, String musicId, CMMusicCallback<Result> callback) {
            callback.operationResult(new Result("000000", "paid " + musicId));
        }
    }

    @Test
    @Config(shadows = {ScrollerFrames.class, PaidRingback.class})
    public void paidRingbackIsSetAndKept() throws Exception {
        tapRowUntilDownloaded(0);
        Activity full = fullPlayer();
        full.findViewById(R.id.view_fullplayer_toolbar_crbt).performClick();
        settleUntil(() -> db.isExist(DBRingtonesManager.SetCrbtHistory, ringtone));
        assertEquals(main.getString(R.string.set_crbt_success), toast());
    }
}
