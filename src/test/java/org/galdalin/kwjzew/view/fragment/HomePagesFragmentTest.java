/*
 * Robolectric tests that start the app against the local ring server and drive the home screen
 * through the Browse helpers. The first test checks the tab titles and the view holder kinds met
 * while scrolling the recommend page. It then checks that the hot list pages up to 30 distinct
 * rows in falling hot order, that a pull brings it back to 25, and what the second tab's first
 * page holds. The second test writes empty page sets into the JSON cache before launch and checks
 * that Home and Essence then hold zero page fragments.
 */
package org.galdalin.kwjzew.view.fragment;

import static org.galdalin.kwjzew.view.fragment.Browse.loaded;
import static org.galdalin.kwjzew.view.fragment.Browse.page;
import static org.galdalin.kwjzew.view.fragment.Browse.rows;
import static org.galdalin.kwjzew.view.fragment.Browse.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.data.db.DBJsonCacheManager;
import org.galdalin.kwjzew.activity.RingtonesBoxMainActivity;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomePagesFragmentTest {

    /** Home from the start: server page items in their holders; the hot list pages on scroll, once each page, and comes back on pull. */
    @Test
    public void homePagesShowItemsAndPageTheirList() throws Exception {
        // Started before launch so the requests the app makes while starting reach it.
        AppRun.startServer();
        RingtonesBoxMainActivity main = (RingtonesBoxMainActivity) AppRun.launchToRest(500);
        final HomePagesFragment home = (HomePagesFragment) main.getCurrentFragment();
        assertEquals(Arrays.asList("推荐", "最新", "最热彩铃"), Browse.tabTitles(home));
        final RingtonesLoadMorePageFragment recommend = page(home, 0);
        // The recommend tab's list is expected to be the one keyed home_hot.
        assertTrue(Browse.firstPage(recommend, "home_hot"));

        // The holder names met while scrolling; the containsAll below expects all seven kinds on
        // this one page and prints the set on failure.
        Set<String> holders = Browse.scrollThrough(recommend);
        assertTrue(holders.toString(), holders.containsAll(Arrays.asList("TopicViewHolder1002", "CategoryViewHolder1003",
                "PageTopicHeaderTextAndImageViewHolder", "RingtoneViewHolder", "PageTopicFooterViewHolder", "CategoryViewHolder2002", "PageHeaderViewHolder")));
        // Waits up to 20 seconds for 30 rows, then scrolls to the end again so the page could ask
        // for more; the checks below expect nothing to be added.
        assertTrue(until(() -> loaded(recommend, 30), 20000));
        Browse.scrollThrough(recommend);
        AppRun.settle(1000);
        List<Ringtone> list = rows(recommend);
        Set<Long> ids = new HashSet<>();
        // Ids go into a set, so a page loaded twice would leave fewer than 30 distinct ids; each
        // hot value must not exceed the previous one, and row 0 has nothing to compare.
        for (int i = 0; i < list.size(); i++) {
            ids.add(list.get(i).getFullname());
            assertTrue(i == 0 || list.get(i - 1).getHot() >= list.get(i).getHot());
        }
        assertEquals(30, ids.size());
        // The data service's own list must match the rows shown, and isFinished says no further
        // page is left.
        assertEquals(30, recommend.ringtonesDataService.ringtones.size());
        assertTrue(recommend.isFinished());

        // After the pull the 30 rows are replaced by 25, the size of a single fresh load.
        Browse.pull(recommend);
        assertTrue(until(() -> loaded(recommend, 25), 20000));
        assertEquals(25, recommend.ringtonesDataService.ringtones.size());

        // Clicking the second tab header switches the pager; page(home, 1) then gives its
        // fragment.
        home.smartTabLayoutHdicator.getTabAt(1).performClick();
        final RingtonesLoadMorePageFragment latest = page(home, 1);
        assertTrue(Browse.firstPage(latest, "home_new_list"));
        assertTrue(Browse.scrollThrough(latest).contains("TopicViewHolder1004"));
    }

    /** A page set cached from a server reply with no pages: Home and Essence open with no tabs instead of crashing. */
    @Test
    public void emptyCachedPageSetsLeaveHomeAndEssenceWithoutTabs() throws Exception {
        AppRun.startServer();
        // Both caches get a reply whose data array is empty, written before launch so the app
        // starts from page sets with no pages.
        DBJsonCacheManager.getDBJsonCacheManager().cacheJson("default_home_pages", "{\"status\":0,\"data\":[]}", true);
        DBJsonCacheManager.getDBJsonCacheManager().cacheJson("default_essence_pages", "{\"status\":0,\"data\":[]}", true);
        RingtonesBoxMainActivity main = (RingtonesBoxMainActivity) AppRun.launchToRest(500);
        assertEquals(0, main.getCurrentFragment().pageFragments.size());
        // The settle lets the fragment switch run before getCurrentFragment is read.
        main.findViewById(R.id.tab_essence).performClick();
        AppRun.settle(500);
        assertTrue(main.getCurrentFragment() instanceof EssencePagesFragment);
        assertEquals(0, main.getCurrentFragment().pageFragments.size());
    }
}
