/*
 * Hosts the full-player pages fragment from its layout and stores it as pagesFragment, so the
 * inherited resetFullPlayerState reaches it.
 */
package org.galdalin.kwjzew.activity;

import android.content.Intent;
import android.os.Bundle;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.view.fragment.RingtoneFullPlayerPagesFragment;

public class RingtoneFullPlayerActivity extends BasePagesActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ringtone_fullplayer);

        pagesFragment = (RingtoneFullPlayerPagesFragment) getSupportFragmentManager().findFragmentById(R.id.ringtone_fullplayer_pages_fragment);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only super runs, so getIntent() still returns the launching intent and the fragment is
        // not told about the new one.
        super.onNewIntent(intent);
    }
}
