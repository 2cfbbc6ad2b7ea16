/*
 * Walks the Categories tab and then Essence's rank, section and web tabs against the test server.
 * Each paged list must load its first page under the expected data-service name and, once scrolled
 * to its end, must have bound the expected view-holder classes. The web tab is given a blank page
 * first, so a reload caused by switching tabs would show up as a different last URL.
 */
package org.galdalin.kwjzew.view.fragment;

import static org.galdalin.kwjzew.view.fragment.Browse.page;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Set;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.activity.RingtonesBoxMainActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CategoriesAndEssencePagesTest {

    /** Categories, then Essence's rank and section pages: server items in their holders, each page's list loaded without a swipe or on its tab; the web tab is not reloaded by other tabs. */
    @Test
    public void categoriesAndEssenceShowTheirPages() throws Exception {
        AppRun.startServer();
        RingtonesBoxMainActivity main = (RingtonesBoxMainActivity) AppRun.launchToRest(500);

        main.findViewById(R.id.tab_categories).performClick();
        AppRun.settle(500);
        final RingtonesLoadMorePageFragment all = page(main.getCurrentFragment(), 0);
        assertTrue(Browse.firstPage(all, "category_all"));
        // The categories list asks its data service for random order rather than a fixed sort.
        assertEquals("random", all.ringtonesDataService.sort);
        Set<String> holders = Browse.scrollThrough(all);
        // Holder class names are collected while scrolling, since rows off screen are never bound;
        // the set is printed if the check fails.
        assertTrue(holders.toString(), holders.containsAll(Arrays.asList("CategoryViewHolder1005", "CategoryViewHolder1006", "PageHeaderViewHolder", "RingtoneViewHolder")));

        main.findViewById(R.id.tab_essence).performClick();
        AppRun.settle(500);
        EssencePagesFragment essence = (EssencePagesFragment) main.getCurrentFragment();
        assertEquals(Arrays.asList("排行", "专题", "最热彩铃"), Browse.tabTitles(essence));
        final RingtonesLoadMorePageFragment rank = page(essence, 0);
        assertTrue(Browse.firstPage(rank, "rank_total"));
        holders = Browse.scrollThrough(rank);
        assertTrue(holders.toString(), holders.containsAll(Arrays.asList("CategoryViewHolder1008", "RingtoneViewHolder")));

        essence.smartTabLayoutHdicator.getTabAt(1).performClick();
        final RingtonesLoadMorePageFragment section = page(essence, 1);
        assertTrue(Browse.firstPage(section, "topic_all"));
        holders = Browse.scrollThrough(section);
        assertTrue(holders.toString(), holders.containsAll(Arrays.asList("PageTopicHeaderTextAndImageViewHolder", "PageTopicFooterViewHolder", "RingtoneViewHolder")));

        BasePageWebViewFragment web = (BasePageWebViewFragment) essence.pageFragments.get(2);
        web.webView.loadUrl("about:blank");
        essence.smartTabLayoutHdicator.getTabAt(0).performClick();
        AppRun.settle(500);
        assertEquals(0, essence.currentPagePositon);
        // The web view's last URL is still the blank page, so returning to tab 0 did not reload
        // the web tab.
        assertEquals("about:blank", shadowOf(web.webView).getLastLoadedUrl());
    }
}
