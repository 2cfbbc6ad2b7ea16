package org.galdalin.kwjzew;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the server stand-in, then the app from its launcher, following the
 * activities it starts; each screen is saved under target/screens and its visible texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRun.startServer();
        int n = 0;
        for (Activity activity = AppRun.launch(); activity != null; activity = AppRun.next()) {
            AppRun.settle(3000);
            String name = ++n + "-" + activity.getClass().getSimpleName();
            AppRun.screenshot(activity, name);
            System.out.println("== " + name + ": " + AppRun.visibleTexts(activity));
        }
    }
}
