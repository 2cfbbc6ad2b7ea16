/*
 * Checks that a launch loads the remote config, keeps its raw JSON in shared preferences and
 * serves its values through AWConfig. It then checks that a fresh process reads the kept copy
 * before any new reply and still fetches the config again.
 */
package org.galdalin.kwjzew.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.NewProcessApp;
import org.galdalin.kwjzew.data.SharedPreferencesManager;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = NewProcessApp.class)
public class AWConfigTest {
    static final String ABOUT = "铃声盒子：好听的铃声，一点就有。";

    @Test
    public void startLoadsConfigOverHttpsKeepsItAndBroadcasts() throws Exception {
        AppRun.launchToRest(500);
        int loads = NewProcessApp.awaitConfig(1);
        assertTrue(loads >= 1);
        // The whole reply is kept as one JSON string under ConfigCacheName, so parsing it gives
        // the same rt_about_us that the getter returns.
        String kept = SharedPreferencesManager.getInstance().getString("ConfigCacheName", null);
        assertEquals(ABOUT, new JSONObject(kept).getString("rt_about_us"));
        assertEquals(ABOUT, AWConfig.getStringByName("rt_about_us", null));

        // The next start reads the kept config before its own reply comes (replies arrive on the
        // main looper, which has not run since).
        NewProcessApp.newProcess();
        AWConfig.getInstance().initialization();
        assertEquals(ABOUT, AWConfig.getStringByName("rt_about_us", null));
        assertEquals(60000, AWConfig.getIntByName("rt_rate_delay", 0));
        // Only now may the new reply land, and the count must rise past the first launch's loads.
        assertTrue(NewProcessApp.awaitConfig(loads + 1) > loads);
    }
}
