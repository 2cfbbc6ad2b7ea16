/*
 * Starts QdActivity directly, checks that its window has the no-title feature, sends a full back
 * key press, and expects the activity still not to be finishing.
 */
package org.galdalin.kwjzew.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Window;

import org.galdalin.kwjzew.AppRun;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class QdActivityTest {
    @Test
    public void opensWithoutTitleAndStaysOnBack() throws Exception {
        Activity qd = AppRun.start(new Intent(RuntimeEnvironment.getApplication(), QdActivity.class));
        assertTrue(qd.getWindow().hasFeature(Window.FEATURE_NO_TITLE));
        // Both down and up are sent, because Activity handles back on the key up by default;
        // settle then lets any posted finish run before the check.
        qd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        qd.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        AppRun.settle(100);
        assertFalse(qd.isFinishing());
    }
}
