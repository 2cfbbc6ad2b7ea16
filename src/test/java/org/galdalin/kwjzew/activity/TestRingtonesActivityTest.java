package org.galdalin.kwjzew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class TestRingtonesActivityTest {
    @Test
    public void listsRingtonesFromServerAndPlaysTappedOne() throws Exception {
        AppRun.startServer();
        AppRun.launchToRest(500);
        TestRingtonesActivity test = (TestRingtonesActivity) AppRun.start(new Intent(RingtonesBoxApplication.getInstance(), TestRingtonesActivity.class));
        for (int i = 0; i < 200 && test.ringtonesListView.getChildCount() == 0; i++) {
            AppRun.settle(10);
        }
        assertTrue(test.ringtonesListView.getChildCount() > 0);
        assertEquals(test.ringtones.get(0).get("name"), ((TextView) test.ringtonesListView.getChildAt(0).findViewById(R.id.title)).getText().toString());

        String url = (String) test.ringtones.get(0).get("url");
        assertTrue(url.matches("http://api\\.example/audio/\\d+\\.mp3"));
        // the host's media player knows the stream at that address
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(test, Uri.parse(url)), new ShadowMediaPlayer.MediaInfo(2000, 0));
        test.ringtonesListView.performItemClick(test.ringtonesListView.getChildAt(0), 0, 0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(test.mediaPlayer).getState());
    }
}
