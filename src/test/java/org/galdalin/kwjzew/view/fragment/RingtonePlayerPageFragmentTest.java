/*
 * Robolectric tests that drive the main activity's ringtone lists against RingServer. A tapped row
 * plays, pauses and resumes, and its file is downloaded and kept byte for byte. A failing playback
 * is tried once more, the full player steps through the list and cycles, and next passes over ad
 * rows and wraps. start launches the app, waits for the home_hot page and registers the
 * playing-cache path with ShadowMediaPlayer; each new player's shadow lands in media, which
 * settleUntilPlays polls before registering the kept copy too. end stops the player and drops the
 * toolbar's hold on the full player.
 */
package org.galdalin.kwjzew.view.fragment;

import static org.galdalin.kwjzew.view.fragment.Browse.settleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.numberprogressbar.NumberProgressBar;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.activity.RingtoneFullPlayerActivity;
import org.galdalin.kwjzew.activity.RingtonesBoxMainActivity;
import org.galdalin.kwjzew.data.db.DBRingtonesManager;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.enums.PageItemStyleTypeEnum;
import org.galdalin.kwjzew.manager.RingtonePlayerManager;
import org.galdalin.kwjzew.service.AWConfig;
import org.galdalin.kwjzew.view.RingtonePlayerToolbar;
import org.galdalin.kwjzew.view.adapter.PageStyleRingtoneViewHolder.RingtoneViewHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import server.RingServer;

@RunWith(RobolectricTestRunner.class)
public class RingtonePlayerPageFragmentTest {
    RingtonesBoxMainActivity main;
    RingtonePlayerManager player;
    /**
     * Shadow of the latest MediaPlayer the app created, filled by the create listener set in
     * start; it stays null until one is made, and ringtoneThatFailsToPlayIsTriedOnceMore swaps
     * that listener, so media is not updated there.
     */
    ShadowMediaPlayer media;

    /** The phone: its storage mounted, the app's process new (nothing handed between screens yet). */
    @Before
    public void start() throws Exception {
        RingtonesBoxApplication.runtimeStorage.clear();
        AppRun.startServer();
        main = (RingtonesBoxMainActivity) AppRun.launchToRest(1000);
        assertTrue(Browse.firstPage(Browse.page(main.getCurrentFragment(), 0), "home_hot"));
        player = RingtonePlayerManager.getRingtonePlayerManager();
        // ShadowMediaPlayer needs MediaInfo for a data source before it will prepare it, so the
        // playing-cache path is registered before any tap.
        playable(playingCache(player));
        ShadowMediaPlayer.setCreateListener((created, shadow) -> media = shadow);
    }

    @After
    public void end() {
        // Stopping playback and clearing the toolbar's full-player reference keep this test's
        // state from reaching the next, since both objects come from static getters.
        player.stop();
        RingtonePlayerToolbar.getRingtonePlayerToolbar().fullPlayerPagesFragmentSoftReference = null;
    }

    /** The host's media player knows the file the app downloads to and the copy it keeps. */
    static void playable(String path) {
        // Each source registered here is 6000 ms long and ready with no preparation delay; that
        // length is what the tests wait out when a ringtone must play to its end.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(6000, 0));
    }

    static String playingCache(RingtonePlayerManager player) {
        // The playing cache sits beside the cache folder: a cache path of /a/cache/ringtones gives
        // /a/cache/current_playing_cache/RingtonePlayingCache.
        return new File(player.getCachePath()).getParent() + "/current_playing_cache/RingtonePlayingCache";
    }

    static int icon(RingtoneViewHolder row) {
        // Gives the resource id the state icon's drawable was made from, so callers can compare it
        // with R.drawable.icon_play or icon_pause.
        return shadowOf(row.getStateImageView().getDrawable()).getCreatedFromResId();
    }

    /** Waits until the ringtone plays; the copy the app keeps of it is then playable too. */
    void settleUntilPlays(Ringtone ringtone) throws Exception {
        // All three must hold: the player is on this ringtone's URL, and the latest MediaPlayer
        // exists and is STARTED; media != null covers the time before the app makes one.
        settleUntil(() -> ringtone.getUrl().equals(player.getCurrentUrl()) && media != null && media.getState() == ShadowMediaPlayer.State.STARTED);
        // Gives the kept copy (cache path plus cache name) MediaInfo too, so a later play of it
        // can prepare.
        playable(player.getCachePath() + "/" + player.getCacheName());
    }

    @Test
    public void tapPlaysSecondPausesThirdResumes() throws Exception {
        BasePageFragment page = ((BasePagesFragment) main.getCurrentFragment()).getCurrentPageFragment();
        // The loop skips items with no ringtone to reach the first ringtone row.
        int pos = 0;
        while (page.pageItems.get(pos).getRingtone() == null) pos++;
        Ringtone ringtone = page.pageItems.get(pos).getRingtone();
        page.recyclerView.scrollToPosition(pos);
        // Lets the scroll lay the row out; before that, findViewHolderForAdapterPosition can
        // return null.
        AppRun.settle(200);
        final RingtoneViewHolder row = (RingtoneViewHolder) page.recyclerView.findViewHolderForAdapterPosition(pos);

        // First tap: the row gets the action toolbar (the like button's parent), attached to its
        // content view and sliding in with a TranslateAnimation, and playback starts.
        row.itemView.performClick();
        View toolbar = (View) row.itemView.findViewById(R.id.toolbar_like).getParent();
        assertSame(row.getContentView(), toolbar.getParent());
        assertTrue(toolbar.getAnimation() instanceof TranslateAnimation);
        for (int id : new int[]{R.id.toolbar_like, R.id.toolbar_set, R.id.toolbar_crbt, R.id.toolbar_share, R.id.toolbar_info}) {
            assertTrue(row.itemView.findViewById(id).isShown());
        }
        // The state icon turns to pause once playing; by then the kept file must equal, byte for
        // byte, the served file under stubs/server/audio.
        settleUntil(() -> icon(row) == R.drawable.icon_pause);
        assertEquals(View.VISIBLE, row.getProgressView().getVisibility());
        File kept = new File(player.getCachePath(), player.getCacheName());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/audio", ringtone.getFullname() + ".mp3")), Files.readAllBytes(kept.toPath()));

        // Waits for some progress so the pause lands mid-play; the ring runs from 0 to 1000, so a
        // paused value sits strictly between.
        settleUntil(() -> row.getProgressView().getProgress() > 0);
        row.itemView.performClick();
        AppRun.settle(100);
        assertTrue(player.isPause());
        assertEquals(R.drawable.icon_play, icon(row));
        int ring = row.getProgressView().getProgress();
        assertTrue(ring > 0 && ring < 1000);

        // Third tap resumes; the 6000 ms ringtone then plays to its end, leaving the play icon and
        // a full ring of 1000.
        row.itemView.performClick();
        AppRun.settle(100);
        assertTrue(!player.isPause() && !player.isStop());
        assertEquals(R.drawable.icon_pause, icon(row));
        settleUntil(() -> player.isStop());
        AppRun.settle(100);
        assertEquals(R.drawable.icon_play, icon(row));
        assertEquals(1000, row.getProgressView().getProgress());

        // A finished play is stored in the ListenHistory table and reported to /apiv1/listen; the
        // trailing & keeps ringtoneid=12 from matching a call for 123.
        assertTrue(DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.ListenHistory, ringtone));
        settleUntil(() -> RingServer.calls().toString().contains("/apiv1/listen?ringtoneid=" + ringtone.getFullname() + "&"));
    }

    /** Taps the home page's ringtone row after the first n, a row no other test taps. */
    Ringtone tapRingtone(int n) throws Exception {
        BasePageFragment page = ((BasePagesFragment) main.getCurrentFragment()).getCurrentPageFragment();
        // The short-circuit makes n count only ringtone rows: with ringtones at 2, 3 and 4 and n =
        // 1, pos 2 uses up n and the loop stops at 3, the second ringtone row.
        int pos = 0;
        while (page.pageItems.get(pos).getRingtone() == null || n-- > 0) pos++;
        page.recyclerView.scrollToPosition(pos);
        AppRun.settle(200);
        page.recyclerView.findViewHolderForAdapterPosition(pos).itemView.performClick();
        return page.pageItems.get(pos).getRingtone();
    }

    @Test
    public void ringtoneSentWithoutLengthPlaysAndIsKept() throws Exception {
        // A static switch on RingServer, set for this test's reply without a length and reset in
        // finally so later tests get the default.
        RingServer.chunked = true;
        try {
            Ringtone ringtone = tapRingtone(1);
            settleUntilPlays(ringtone);
            // The kept file is compared only once the player reports its download finished, not
            // merely once playback has begun.
            settleUntil(() -> player.isDownloadFinished());
            File kept = new File(player.getCachePath(), player.getCacheName());
            assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/audio", ringtone.getFullname() + ".mp3")), Files.readAllBytes(kept.toPath()));
        } finally {
            RingServer.chunked = false;
        }
    }

    @Test
    public void ringtoneThatFailsToPlayIsTriedOnceMore() throws Exception {
        // A 6000 ms source that raises MEDIA_ERROR_UNKNOWN 100 ms in; registering it for the
        // playing cache replaces the playable info start gave that path.
        ShadowMediaPlayer.MediaInfo failing = new ShadowMediaPlayer.MediaInfo(6000, 0);
        failing.scheduleErrorAtOffset(100, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(playingCache(player)), failing);
        AtomicInteger players = new AtomicInteger();
        // Counts created players instead of recording media, so settleUntilPlays cannot be used in
        // this test.
        ShadowMediaPlayer.setCreateListener((created, shadow) -> players.incrementAndGet());
        tapRingtone(2);
        // The kept copy gets the failing info too, so a second try from either path also errors.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player.getCachePath() + "/" + player.getCacheName()), failing);
        AppRun.settle(4000);
        // Two players means the first try and exactly one more; after both fail, the current row's
        // icon is back to play.
        assertEquals(2, players.get());
        assertEquals(R.drawable.icon_play, icon(RingtonePlayerToolbar.getRingtonePlayerToolbar().currentRingtoneViewHolder));
    }

    @Test
    public void playerButtonOpensFullPlayerThatStepsThroughTheList() throws Exception {
        // With nothing played yet, the full-player button only toasts not_play_ringtone and opens
        // no activity.
        main.findViewById(R.id.nav_fullplayer).performClick();
        assertEquals(main.getString(R.string.not_play_ringtone), ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.next());

        final BasePageFragment page = ((BasePagesFragment) main.getCurrentFragment()).getCurrentPageFragment();
        // Scrolls to the end so more items load, then waits until the item before last holds a
        // ringtone.
        page.recyclerView.smoothScrollToPosition(page.pageItems.size() - 1);
        settleUntil(() -> page.pageItems.get(page.pageItems.size() - 2).getRingtone() != null);
        // Walks back to the start of the ringtone run ending at size - 2: with ringtones at 30 to
        // 38 of 40 items and none at 29, pos is 30 and row 32 is tapped, leaving a row below it
        // for next.
        int pos = page.pageItems.size() - 2;
        while (page.pageItems.get(pos - 1).getRingtone() != null) pos--;
        page.recyclerView.scrollToPosition(pos + 2);
        AppRun.settle(200);
        final Ringtone tapped = page.pageItems.get(pos + 2).getRingtone();
        page.recyclerView.findViewHolderForAdapterPosition(pos + 2).itemView.performClick();
        settleUntilPlays(tapped);

        main.findViewById(R.id.nav_fullplayer).performClick();
        RingtoneFullPlayerActivity full = (RingtoneFullPlayerActivity) AppRun.next();
        List<String> info = AppRun.visibleTexts(full);
        // The full player shows the name and the first comma-separated tag.
        assertTrue(info.contains(tapped.getName()) && info.contains(tapped.getTags().split(",")[0]));
        assertTrue(full.findViewById(R.id.view_fullplayer_toolbar_like).isShown());
        RingtoneFullPlayerPagesFragment pages = (RingtoneFullPlayerPagesFragment) full.pagesFragment;
        // Page 1 holds a list in which toolbar.currentPosition points at the tapped ringtone, and
        // that list is scrolled past its top.
        pages.viewPager.setCurrentItem(1);
        AppRun.settle(300);
        BasePageFragment list = pages.pageFragments.get(1);
        RingtonePlayerToolbar toolbar = RingtonePlayerToolbar.getRingtonePlayerToolbar();
        int at = toolbar.currentPosition;
        assertEquals(tapped.getFullname(), list.pageItems.get(at).getRingtone().getFullname());
        assertTrue(((LinearLayoutManager) list.recyclerView.getLayoutManager()).findFirstVisibleItemPosition() > 0);

        // next and previous put the toolbar on the row they play, in the list as it is scrolled
        final Ringtone below = list.pageItems.get(at + 1).getRingtone();
        // Rows are captured before each click, because next and previous move the toolbar to the
        // new row at once, before any settle.
        View belowRow = list.recyclerView.getLayoutManager().findViewByPosition(at + 1);
        full.findViewById(R.id.fragment_fullplayer_next).performClick();
        assertSame(belowRow, toolbar.currentRingtoneViewHolder.itemView);
        settleUntilPlays(below);
        View tappedRow = list.recyclerView.getLayoutManager().findViewByPosition(at);
        full.findViewById(R.id.fragment_fullplayer_previous).performClick();
        assertSame(tappedRow, toolbar.currentRingtoneViewHolder.itemView);
        settleUntilPlays(tapped);

        Button playAndPause = (Button) full.findViewById(R.id.fragment_fullplayer_playandpause);
        playAndPause.performClick();
        assertTrue(player.isPause());
        // Index 1 of getCompoundDrawables is the top drawable, which swaps to the play icon on
        // pause.
        assertEquals(R.drawable.icon_fullplayer_play, shadowOf(playAndPause.getCompoundDrawables()[1]).getCreatedFromResId());
        assertTrue(((NumberProgressBar) full.findViewById(R.id.fragment_fullplayer_progress)).getProgress() > 0);
        TextView title = (TextView) full.findViewById(R.id.view_fullplayer_title);
        // Waits until the title shows the tapped ringtone's name.
        settleUntil(() -> tapped.getName().equals(title.getText().toString()));

        // cycle: at the end of a ringtone the next one plays
        full.findViewById(R.id.fragment_fullplayer_cycle).performClick();
        // The first cycle tap toasts tip_cycle; resuming then lets the tapped ringtone run out,
        // after which below starts on its own.
        assertEquals(full.getString(R.string.tip_cycle), ShadowToast.getTextOfLatestToast());
        playAndPause.performClick();
        assertEquals(R.drawable.icon_fullplayer_pause, shadowOf(playAndPause.getCompoundDrawables()[1]).getCreatedFromResId());
        settleUntilPlays(below);
        // A second tap returns to single play, toasting tip_single.
        full.findViewById(R.id.fragment_fullplayer_cycle).performClick();
        assertEquals(full.getString(R.string.tip_single), ShadowToast.getTextOfLatestToast());
    }

    /** With native ads shown (the app's default), next passes over an ad row, and on the list's last row wraps to its first ringtone. */
    @Test
    public void nextPassesAdRowsAndWrapsToTheFirst() throws Exception {
        // configMaps is a private static map on AWConfig; the test waits up to 10 s until it is
        // set, then forces rt_show_gdt_native to 1.0.
        Field field = AWConfig.class.getDeclaredField("configMaps");
        field.setAccessible(true);
        assertTrue(Browse.until(() -> field.get(null) != null, 10000));
        Map<String, Object> config = (Map<String, Object>) field.get(null);
        // put returns the earlier value, which the finally block puts back.
        Object shown = config.put("rt_show_gdt_native", 1.0);
        try {
            nextOnAListWithAds();
        } finally {
            config.put("rt_show_gdt_native", shown);
            // the kept ringtones go, as the other tests' phone has none
            player.clearRingtoneCacheByIgnoreArray(new ArrayList<String>());
        }
    }

    void nextOnAListWithAds() throws Exception {
        // Tab 1 is a load-more list whose first page is home_new_list.
        main.getCurrentFragment().smartTabLayoutHdicator.getTabAt(1).performClick();
        RingtonesLoadMorePageFragment page = Browse.page(main.getCurrentFragment(), 1);
        assertTrue(Browse.firstPage(page, "home_new_list"));
        Browse.pull(page);
        String ad = String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionNativeAdsMini.getIndex());
        // Ad rows are told apart by their local style type, compared as a string with the
        // native-ad-mini index; waits up to 20 s for 25 loaded rows with at least one ad.
        assertTrue(Browse.until(() -> Browse.loaded(page, 25) && page.pageItems.stream().anyMatch(r -> ad.equals(r.getLocalStyleType())), 20000));
        // Scrolls until every page is in and no load is running, so the list's end is final.
        Browse.scrollThrough(page);
        assertTrue(Browse.until(() -> page.isFinished() && !page.ringtonesDataService.isLoading, 20000));
        // From the end, finds the last ringtone row whose local style still equals its page item's
        // style, then the nearest ad row above it.
        int last = page.pageItems.size() - 1;
        while (page.pageItems.get(last).getRingtone() == null || !page.pageItems.get(last).getLocalStyleType().equals(page.pageItems.get(last).getPageItem().getStyle())) last--;
        int adRow = last;
        while (!ad.equals(page.pageItems.get(adRow).getLocalStyleType())) adRow--;
        // Tapping the row just above the ad, next must skip the ad and play the row just below it.
        tapAndNext(page, adRow - 1, page.pageItems.get(adRow + 1).getRingtone());
        // From the last row, next wraps to the list's first ringtone.
        tapAndNext(page, last, Browse.rows(page).get(0));
    }

    void tapAndNext(RingtonesLoadMorePageFragment page, int row, Ringtone next) throws Exception {
        page.recyclerView.scrollToPosition(row);
        AppRun.settle(300);
        page.recyclerView.findViewHolderForAdapterPosition(row).itemView.performClick();
        settleUntilPlays(page.pageItems.get(row).getRingtone());
        // Calls playNextRingtone on the toolbar directly rather than through a button.
        RingtonePlayerToolbar.getRingtonePlayerToolbar().playNextRingtone();
        settleUntilPlays(next);
    }
}
