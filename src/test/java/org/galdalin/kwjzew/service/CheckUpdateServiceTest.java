/*
 * Drives the update prompt from start to finish. The installed version name is forced through the
 * package manager shadow, the app launches and loads its config, and the main looper is run past
 * the update delay so the dialog appears. The don't-notify box stores the installed version with a
 * flag, and later simulated starts show that the prompt is held back only for that same version.
 * The helpers here are shared with the rate-dialog test.
 */
package org.galdalin.kwjzew.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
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
public class CheckUpdateServiceTest {
    /** The phone has this version installed; the server's config names 1.0. */
    static void installed(String version) throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        // Writes into Robolectric's own package record, so the app's later package-info lookups
        // see this version name.
        shadowOf(pm).getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = version;
    }

    static boolean shown(Activity activity, int id) {
        View view = activity.findViewById(id);
        // isShown also needs every ancestor to be visible, so a dismissed dialog counts as not
        // shown even if its view still exists.
        return view != null && view.isShown();
    }

    /** The config's rt_update_delay (10 s) passes. */
    static void afterDelay() {
        // Runs one second past the delay, so work posted for exactly the delay has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
    }

    /** The next start, as far as the config goes: a new process loads it again; the loads so far. */
    static int nextStart(int loadsBefore) throws Exception {
        NewProcessApp.newProcess();
        AWConfig.getInstance().initialization();
        // Waits until the config has loaded at least once more than it had before the restart.
        int loads = NewProcessApp.awaitConfig(loadsBefore + 1);
        assertTrue(loads > loadsBefore);
        return loads;
    }

    @Test
    public void newerVersionShowsUpdateDialogUntilDeclinedForThisVersion() throws Exception {
        installed("0.9");
        Activity main = AppRun.launchToRest(500);
        int loads = NewProcessApp.awaitConfig(1);
        assertTrue(loads >= 1);
        afterDelay();
        assertTrue(shown(main, R.id.view_update_version_description));
        assertEquals("最新版本：1.0", ((TextView) main.findViewById(R.id.view_update_version_description)).getText().toString());
        assertEquals("安装包大小：6.2M", ((TextView) main.findViewById(R.id.view_update_version_size)).getText().toString());

        ((CheckBox) main.findViewById(R.id.view_clear_history_dialog_dont_notif)).setChecked(true);
        // Checking the box stores at once, before any button is pressed, as installed version,
        // colon, flag; for example, 0.9 gives 0.9:true.
        assertEquals("0.9:true", SharedPreferencesManager.getInstance().getString("ShowUpdateDialogKey", null));
        main.findViewById(R.id.view_clear_history_dialog_ok).performClick();
        Intent market = shadowOf(main).getNextStartedActivity();
        assertEquals("market://details?id=org.galdalin.kwjzew", market.getDataString());
        AppRun.settle(500);
        assertFalse(shown(main, R.id.view_update_version_description));

        // The next start, same version: declined, no dialog.
        loads = nextStart(loads);
        afterDelay();
        assertFalse(shown(main, R.id.view_update_version_description));

        // Another installed version, still older: "don't notify" was for 0.9 only.
        installed("0.9.1");
        // The stored key names 0.9, which does not match 0.9.1, so the prompt is due again.
        nextStart(loads);
        afterDelay();
        assertTrue(shown(main, R.id.view_update_version_description));

        // A phone with no store app: OK still closes the dialog.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main.findViewById(R.id.view_clear_history_dialog_ok).performClick();
        AppRun.settle(500);
        assertFalse(shown(main, R.id.view_update_version_description));
    }
}
