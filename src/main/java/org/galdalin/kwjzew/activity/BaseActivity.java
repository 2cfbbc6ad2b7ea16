/*
 * Base screen whose lifecycle hooks keep RingtonesBoxApplication.currentActivity pointing at the
 * resumed screen and pair the FlurryManager session start and end with onStart and onStop.
 */
package org.galdalin.kwjzew.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.manager.FlurryManager;

/**
 * Base of the app's screens: keeps the current activity for RingtonesBoxApplication and runs the
 * Flurry session while the screen is started.
 */
public class BaseActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        FlurryManager.onStartSession(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Set on every resume, so whichever screen resumed last is the one recorded.
        RingtonesBoxApplication.getInstance().currentActivity = this;
    }

    @Override
    protected void onPause() {
        // Clears the field only if it still refers to this screen, so a pause that lands after
        // another screen has already resumed leaves that other screen recorded.
        if (RingtonesBoxApplication.getInstance().currentActivity == this) {
            RingtonesBoxApplication.getInstance().currentActivity = null;
        }
        super.onPause();
    }

    @Override
    protected void onStop() {
        FlurryManager.onEndSession(this);
        super.onStop();
    }
}
