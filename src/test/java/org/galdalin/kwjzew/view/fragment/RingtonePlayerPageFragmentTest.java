package org.galdalin.kwjzew.view.fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.view.animation.TranslateAnimation;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.activity.RingtonesBoxMainActivity;
import org.galdalin.kwjzew.data.db.DBRingtonesManager;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.manager.RingtonePlayerManager;
import org.galdalin.kwjzew.view.RingtonePlayerToolbar;
import org.galdalin.kwjzew.view.adapter.PageStyleRingtoneViewHolder.RingtoneViewHolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import server.RingServer;

@RunWith(RobolectricTestRunner.class)
public class RingtonePlayerPageFragmentTest {
    RingtonesBoxMainActivity main;
    RingtonePlayerManager player;

    /** The phone: its storage mounted, the app's process new (nothing handed between screens yet). */
    @Before
    public void start() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        RingtonesBoxApplication.runtimeStorage.clear();
        AppRun.startServer();
        main = (RingtonesBoxMainActivity) AppRun.launchToRest(1000);
        player = RingtonePlayerManager.getRingtonePlayerManager();
    }

    @After
    public void end() {
        player.stop();
        RingtonePlayerToolbar.getRingtonePlayerToolbar().fullPlayerPagesFragmentSoftReference = null;
    }

    /** The host's media player knows the file the app downloads to and the copy it keeps. */
    static void playable(String path, Ringtone ringtone) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(ringtone.getDuration() * 1000, 0));
    }

    static String playingCache(RingtonePlayerManager player) {
        return new File(player.getCachePath()).getParent() + "/current_playing_cache/RingtonePlayingCache";
    }

    static int icon(RingtoneViewHolder row) {
        return shadowOf(row.getStateImageView().getDrawable()).getCreatedFromResId();
    }

    static void settleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            AppRun.settle(10);
        }
        assertTrue(done.call());
    }

    @Test
    public void tapPlaysSecondPausesThirdResumes() throws Exception {
        BasePageFragment page = ((BasePagesFragment) main.getCurrentFragment()).getCurrentPageFragment();
        int pos = 0;
        while (page.pageItems.get(pos).getRingtone() == null) pos++;
        Ringtone ringtone = page.pageItems.get(pos).getRingtone();
        playable(playingCache(player), ringtone);
        page.recyclerView.scrollToPosition(pos);
        AppRun.settle(200);
        final RingtoneViewHolder row = (RingtoneViewHolder) page.recyclerView.findViewHolderForAdapterPosition(pos);

        row.itemView.performClick();
        View toolbar = (View) row.itemView.findViewById(R.id.toolbar_like).getParent();
        assertSame(row.getContentView(), toolbar.getParent());
        assertTrue(toolbar.getAnimation() instanceof TranslateAnimation);
        for (int id : new int[]{R.id.toolbar_like, R.id.toolbar_set, R.id.toolbar_crbt, R.id.toolbar_share, R.id.toolbar_info}) {
            assertTrue(row.itemView.findViewById(id).isShown());
        }
        settleUntil(() -> icon(row) == R.drawable.icon_pause);
        assertEquals(View.VISIBLE, row.getProgressView().getVisibility());
        File kept = new File(player.getCachePath(), player.getCacheName());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/audio", ringtone.getFullname() + ".mp3")), Files.readAllBytes(kept.toPath()));

        row.itemView.performClick();
        AppRun.settle(100);
        assertTrue(player.isPause());
        assertEquals(R.drawable.icon_play, icon(row));
        int ring = row.getProgressView().getProgress();
        assertTrue(ring > 0 && ring < 1000);

        row.itemView.performClick();
        AppRun.settle(100);
        assertTrue(!player.isPause() && !player.isStop());
        assertEquals(R.drawable.icon_pause, icon(row));
        settleUntil(() -> player.isStop());
        AppRun.settle(100);
        assertEquals(R.drawable.icon_play, icon(row));
        assertEquals(1000, row.getProgressView().getProgress());

        assertTrue(DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.ListenHistory, ringtone));
        settleUntil(() -> RingServer.calls().toString().contains("/apiv1/listen?ringtoneid=" + ringtone.getFullname() + "&"));
    }
}
