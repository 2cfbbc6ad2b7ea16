/*
 * Drives the ringtone test screen against the local server. It waits for the screen's list to
 * fill, then checks that the first row shows the first entry's name. It then taps that row and
 * follows the media player from the tap until it starts, and on to its end when the activity is
 * destroyed. The player is read from the activity's field only after the click, so the test relies
 * on the click creating or assigning it.
 */
package org.galdalin.kwjzew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.TextView;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.view.fragment.Browse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TestRingtonesActivityTest {
    @Test
    public void listsRingtonesFromServerAndPlaysTappedOne() throws Exception {
        AppRun.startServer();
        AppRun.launchToRest(500);
        TestRingtonesActivity test = (TestRingtonesActivity) AppRun.start(new Intent(RingtonesBoxApplication.getInstance(), TestRingtonesActivity.class));
        // The list fills only after the server's reply arrives, so this polls up to 200 times and
        // settles 10 ms each time, about two seconds in all.
        for (int i = 0; i < 200 && test.ringtonesListView.getChildCount() == 0; i++) {
            AppRun.settle(10);
        }
        assertTrue(test.ringtonesListView.getChildCount() > 0);
        assertEquals(test.ringtones.get(0).get("name"), ((TextView) test.ringtonesListView.getChildAt(0).findViewById(R.id.title)).getText().toString());

        String url = (String) test.ringtones.get(0).get("url");
        assertTrue(url.matches("http://api\\.example/audio/\\d+\\.mp3"));
        // the host's media player knows the stream at that address, and takes a second to prepare it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(test, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(2000, 1000));
        // The click must not move the clock. If the click prepared the player itself, it would use
        // up the one-second preparation delay registered above, so equal times show that
        // preparation happens later.
        long tap = SystemClock.uptimeMillis();
        test.ringtonesListView.performItemClick(test.ringtonesListView.getChildAt(0), 0, 0);
        assertEquals(tap, SystemClock.uptimeMillis());
        MediaPlayer player = test.mediaPlayer;
        // Waits until the shadow player reaches STARTED, which needs its one-second preparation to
        // finish and then a start call.
        Browse.settleUntil(() -> shadowOf(player).getState() == ShadowMediaPlayer.State.STARTED);
        // leaving the screen ends the player
        ShadowInstrumentation.getInstrumentation().callActivityOnDestroy(test);
        // END is the state a released player reaches, so destroying the activity must release the
        // player it held.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
