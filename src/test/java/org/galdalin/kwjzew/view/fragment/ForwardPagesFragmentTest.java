/*
 * Checks that taps on Home and Essence rows open a ForwardPagesActivity with the right title,
 * tabs, selected tab and list. After each tap, opened takes the newly started activity, waits up
 * to 20 s for its current page to load rows, then compares the data service's name and sort.
 * Home's list must have its first page before rows are searched, since showRow looks only at
 * holders that are bound.
 */
package org.galdalin.kwjzew.view.fragment;

import static org.galdalin.kwjzew.view.fragment.Browse.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import java.util.Arrays;
import java.util.List;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.activity.ForwardPagesActivity;
import org.galdalin.kwjzew.activity.RingtonesBoxMainActivity;
import org.galdalin.kwjzew.view.adapter.PageStyleCategoryViewHolder;
import org.galdalin.kwjzew.view.adapter.PageStyleTopicViewHolder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ForwardPagesFragmentTest {

    /** Opens the ForwardPagesActivity the tap starts; checks its title and tabs and that its current page lists name by sort. */
    static RingtonesLoadMorePageFragment opened(String title, List<String> tabs, int current, String name, String sort) throws Exception {
        ForwardPagesActivity forward = (ForwardPagesActivity) AppRun.next();
        assertEquals(title, ((TextView) forward.findViewById(R.id.nav_title)).getText().toString());
        BasePagesFragment pages = forward.pagesFragment;
        assertEquals(tabs.size(), Browse.tabTitles(pages).size());
        // With a single tab only the count is compared, so that tab's strip text need not equal
        // the title passed in.
        assertTrue(tabs.size() == 1 || tabs.equals(Browse.tabTitles(pages)));
        assertEquals(current, pages.currentPagePositon);
        final RingtonesLoadMorePageFragment page = Browse.page(pages, current);
        // Allows up to 20 s of real time for loading to stop with at least one row; no exact count
        // is expected here.
        assertTrue(until(() -> !page.ringtonesDataService.isLoading && !Browse.rows(page).isEmpty(), 20000));
        assertEquals(name, page.ringtonesDataService.name);
        assertEquals(sort, page.ringtonesDataService.sort);
        return page;
    }

    /** From Home: a category, a topic, a header's "more"; from Essence: a rank list. */
    @Test
    public void tapsOpenTheirPages() throws Exception {
        AppRun.startServer();
        RingtonesBoxMainActivity main = (RingtonesBoxMainActivity) AppRun.launchToRest(500);
        final RingtonesLoadMorePageFragment home = Browse.page(main.getCurrentFragment(), 0);
        assertTrue(Browse.firstPage(home, "home_hot"));

        View categories = Browse.showRow(home, h -> h instanceof PageStyleCategoryViewHolder.CategoryViewHolder1003);
        // The 流行 cell in the category grid opens a page with three sort tabs, starting on the
        // second one, the hot sort.
        Browse.text(categories, "流行").performClick();
        opened("流行", Arrays.asList("最新", "最热", "随机"), 1, "pop", "hot");

        View topic = Browse.showRow(home, h -> h instanceof PageStyleTopicViewHolder.PageTopicHeaderTextAndImageViewHolder);
        topic.findViewById(R.id.pageitem_topicheader_image).performClick();
        RingtonesLoadMorePageFragment page = opened("钢琴时光", Arrays.asList("钢琴时光"), 0, "topic_piano", "hot");
        // The topic page's own list shows an image-only header holder, unlike the text-and-image
        // one on Home.
        assertTrue(Browse.showRow(page, h -> h instanceof PageStyleTopicViewHolder.PageTopicHeaderImageViewHolder) != null);

        // The row found is the one holding the section title 热门铃声; tapping it opens that same
        // home_hot list on its own.
        Browse.showRow(home, h -> Browse.text(h.itemView, "热门铃声") != null).performClick();
        opened("热门铃声", Arrays.asList("热门铃声"), 0, "home_hot", "hot");

        main.findViewById(R.id.tab_essence).performClick();
        AppRun.settle(500);
        final RingtonesLoadMorePageFragment rank = Browse.page(main.getCurrentFragment(), 0);
        assertTrue(Browse.firstPage(rank, "rank_total"));
        // Rank rows of type 1008 are told apart by the category name at their adapter position,
        // and only rank_new is tapped.
        Browse.showRow(rank, h -> h instanceof PageStyleCategoryViewHolder.CategoryViewHolder1008
                && "rank_new".equals(rank.pageItemRecyclerViewAdapter.getPageItems().get(h.getAdapterPosition()).getCategory().getName())).performClick();
        opened("新歌榜", Arrays.asList("新歌榜"), 0, "rank_new", "new");
    }
}
