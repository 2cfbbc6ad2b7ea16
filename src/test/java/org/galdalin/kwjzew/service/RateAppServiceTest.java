/*
 * Checks the rating prompt. After launch and a config load, it stays hidden until the main looper
 * runs past rt_rate_delay, then shows its text. Checking don't-notify stores the version with a
 * flag, and after cancel a simulated restart brings no prompt. A second case shows that the rate
 * button still closes the dialog on a phone with no store app.
 */
package org.galdalin.kwjzew.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import java.time.Duration;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.NewProcessApp;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.data.SharedPreferencesManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = NewProcessApp.class)
public class RateAppServiceTest {
    /** The config's rt_rate_delay (60 s) passes. */
    static void afterDelay() {
        // Runs one second beyond the delay, so work posted for exactly 60 s has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
    }

    @Test
    public void rateDialogShowsAfterItsDelayUntilDeclined() throws Exception {
        Activity main = AppRun.launchToRest(500);
        int loads = NewProcessApp.awaitConfig(1);
        assertTrue(loads >= 1);
        // Before the delay the prompt must not be up, even though the config has loaded.
        assertFalse(CheckUpdateServiceTest.shown(main, R.id.view_dialog_rate_text));
        afterDelay();
        assertTrue(CheckUpdateServiceTest.shown(main, R.id.view_dialog_rate_text));
        assertEquals("喜欢铃声盒子吗？给我们打个分吧！", ((TextView) main.findViewById(R.id.view_dialog_rate_text)).getText().toString());

        ((CheckBox) main.findViewById(R.id.view_clear_history_dialog_dont_notif)).setChecked(true);
        // The value is stored as version, colon, flag, in the same form as the update prompt's
        // key.
        assertEquals("1.0:true", SharedPreferencesManager.getInstance().getString("ShowRateDialogKey", null));
        main.findViewById(R.id.view_clear_history_dialog_cancel).performClick();
        AppRun.settle(500);
        assertFalse(CheckUpdateServiceTest.shown(main, R.id.view_dialog_rate_text));

        CheckUpdateServiceTest.nextStart(loads);
        afterDelay();
        assertFalse(CheckUpdateServiceTest.shown(main, R.id.view_dialog_rate_text));
    }

    @Test
    public void rateOnPhoneWithoutStoreAppClosesDialog() throws Exception {
        Activity main = AppRun.launchToRest(500);
        NewProcessApp.awaitConfig(1);
        afterDelay();
        // Activity checks make the market intent unresolvable, so the OK tap must close the dialog
        // without a store to open.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.view_clear_history_dialog_ok).performClick();
        AppRun.settle(500);
        assertFalse(CheckUpdateServiceTest.shown(main, R.id.view_dialog_rate_text));
    }
}
