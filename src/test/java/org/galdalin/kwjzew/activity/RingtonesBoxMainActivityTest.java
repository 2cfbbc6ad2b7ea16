/*
 * Each test starts from a fresh launch. The server is started, then the app is followed from its
 * launcher until an activity stays, which must be a RingtonesBoxMainActivity. The tests cover the
 * initial tab, the five tab buttons and the double back press to exit.
 */
package org.galdalin.kwjzew.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.view.fragment.CategoriesPagesFragment;
import org.galdalin.kwjzew.view.fragment.EssencePagesFragment;
import org.galdalin.kwjzew.view.fragment.HomePagesFragment;
import org.galdalin.kwjzew.view.fragment.MinePagesFragment;
import org.galdalin.kwjzew.view.fragment.SearchFragment;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RingtonesBoxMainActivityTest {
    RingtonesBoxMainActivity main;

    @Before
    public void start() throws Exception {
        AppRun.startServer();
        // Each activity in the launch chain gets 500 ms of settling, and the cast fails if the
        // chain ends on any other activity.
        main = (RingtonesBoxMainActivity) AppRun.launchToRest(500);
    }

    @Test
    public void startReachesMainScreenWithHomeSelected() {
        // Position 2 is the home tab, the middle of the five buttons listed below.
        assertEquals(2, main.currentTabPosition);
        assertTrue(main.getCurrentFragment() instanceof HomePagesFragment);
        assertTrue(main.getCurrentFragment().isVisible());
    }

    @Test
    public void eachTabButtonShowsItsTab() {
        // buttons and tabs are parallel arrays: index i is both the expected currentTabPosition
        // and the fragment class for that button. For example, R.id.tab_essence at index 3 expects
        // EssencePagesFragment.
        int[] buttons = {R.id.tab_search, R.id.tab_categories, R.id.tab_home, R.id.tab_essence, R.id.tab_mine};
        Class<?>[] tabs = {SearchFragment.class, CategoriesPagesFragment.class, HomePagesFragment.class, EssencePagesFragment.class, MinePagesFragment.class};
        for (int i = 0; i < buttons.length; i++) {
            main.findViewById(buttons[i]).performClick();
            // The looper runs before the checks, so a tab switch done through posted work has
            // completed.
            AppRun.settle(200);
            assertEquals(i, main.currentTabPosition);
            // assertSame on classes demands the exact class, not a subclass.
            assertSame(tabs[i], main.getCurrentFragment().getClass());
            assertTrue(main.getCurrentFragment().isVisible());
        }
    }

    @Test
    public void backTwiceExits() {
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // The first back only shows the tip_exit toast and keeps the activity open.
        assertEquals(main.getString(R.string.tip_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second back, sent with no settling in between, must finish the activity.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }
}
