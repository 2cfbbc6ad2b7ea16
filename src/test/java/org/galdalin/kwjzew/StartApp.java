package org.galdalin.kwjzew;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start (README): the server stand-in and a phone with a media store and three contacts, then
 * the app from its launcher, following the activities it starts; each screen is saved under
 * target/screens and its visible texts printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        AppRun.startServer();
        PhoneTable.mediaStore();
        PhoneTable contacts = PhoneTable.contacts();
        contacts.add("display_name", "Alice Wang", "sort_key", "alice wang");
        contacts.add("display_name", "Bob Li", "sort_key", "bob li");
        contacts.add("display_name", "陈晨", "sort_key", "chen chen");
        int n = 0;
        for (Activity activity = AppRun.launch(); activity != null; activity = AppRun.next()) {
            AppRun.settle(3000);
            String name = ++n + "-" + activity.getClass().getSimpleName();
            AppRun.screenshot(activity, name);
            System.out.println("== " + name + ": " + AppRun.visibleTexts(activity));
        }
    }
}
