/*
 * Shows the category pages as swipeable tabs, one RingtonesLoadMorePageFragment per page in the
 * page set named by the "rt_pages_category_flag" setting. onCreate calls fillingData, which fills
 * the inherited pages, pageFragments and pageTitles lists. onCreateView then binds those lists to
 * a pager adapter and a SmartTabLayout, so the lists must be filled before the view is built.
 * Selecting a tab marks only that fragment as current, starts its data load and auto-refresh, and
 * records a statistic for the position.
 */
package org.galdalin.kwjzew.view.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.data.entity.Page;
import org.galdalin.kwjzew.service.AWConfig;
import org.galdalin.kwjzew.utils.AWUtils;
import org.galdalin.kwjzew.view.adapter.PageFragmentPagerAdapter;

public class CategoriesPagesFragment extends BasePagesFragment {

    /**
     * 创建分类页
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs here rather than in onCreateView so the lists are already filled when the adapter
        // is created.
        fillingData();
    }

    /**
     * 动态生成 View布局
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_categories_pages, container, false);

        viewPager = (ViewPager) contentView.findViewById(R.id.tab_categories_content_viewpager);
        titleTextView = (TextView) contentView.findViewById(R.id.nav_title);
        titleTextView.setText(R.string.tab_categories);
        contentView.findViewById(R.id.nav_back).setVisibility(View.GONE);

        fullPlayerButton = (ImageButton) contentView.findViewById(R.id.nav_fullplayer);
        fullPlayerButton.setOnClickListener(this);
        AWUtils.highlightifyView(fullPlayerButton);

        // Items and count come from pageFragments and titles from pages; fillingData fills both in
        // the same loop, so position i in one matches position i in the other.
        pageFragmentPagerAdapter = new PageFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return pageFragments.get(i);
            }

            @Override
            public int getCount() {
                return pageFragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return pages.get(position).getTitle();
            }
        };

        viewPager.setAdapter(pageFragmentPagerAdapter);

        // Opens on the first tab, the one fillingData already marked as current.
        viewPager.setCurrentItem(0);

        smartTabLayoutHdicator = (SmartTabLayout) contentView.findViewById(R.id.tab_categories_content_indicator);
        // Sizes the tab strip by page count: one page (or none) shrinks it to zero size, which
        // hides it; two or three pages spread evenly across the width; more than three pages, or
        // no page list at all, keep the default layout.
        if (pages != null && pages.size() <= 3) {
            if (pages.size() <= 1) {
                smartTabLayoutHdicator.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            } else {
                smartTabLayoutHdicator.setDistributeEvenly(true);
            }
        }
        smartTabLayoutHdicator.setViewPager(viewPager);
        smartTabLayoutHdicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                currentPagePositon = position;

                // Clears the flag on every ringtone page first, so after the next step exactly one
                // page is marked as current.
                for (BasePageFragment loadMorePageFragment : pageFragments) {

                    if (loadMorePageFragment instanceof RingtonesLoadMorePageFragment) {
                        ((RingtonesLoadMorePageFragment) loadMorePageFragment).isCurrentPage = false;
                    }
                }

                BasePageFragment loadMorePageFragment = pageFragments.get(position);

                if (loadMorePageFragment instanceof RingtonesLoadMorePageFragment) {
                    ((RingtonesLoadMorePageFragment) loadMorePageFragment).isCurrentPage = true;
                    ((RingtonesLoadMorePageFragment) loadMorePageFragment).loadPageItemsData();
                    ((RingtonesLoadMorePageFragment) loadMorePageFragment).buildRefreshAndLoadAutoRefresh();

                    // With a single page there is no other tab to switch to, and pull-to-refresh
                    // is closed on it.
                    if (pageFragmentPagerAdapter.getCount() <= 1) {
                        ((RingtonesLoadMorePageFragment) loadMorePageFragment).closePullAndRefresh();
                    }
                }

                // The statistic records the tab position as text, for example "0" for the first
                // tab.
                addScrollPageFlurryStatistics(String.valueOf(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return contentView;
    }

    /**
     * 填充页面
     */
    private void fillingData() {
        // 获取页面名称
        String categoryPageName = AWConfig.getStringByName("rt_pages_category_flag", "commons_v1");

        // The configured name defaults to "commons_v1"; if no page list comes back, the fragment
        // lists are left as they were.
        pages = dataService.loadPagesForName(categoryPageName, "default_category_pages");

        if (pages != null) {

            // Clearing first keeps the lists from doubling if this runs again on the same
            // instance.
            pageFragments.clear();
            pageTitles.clear();

            for (int i = 0; i < pages.size(); i++) {
                Page page = pages.get(i);
                Gson gson = new Gson();
                String pageString = gson.toJson(page);
                BasePageFragment pageFragment = new RingtonesLoadMorePageFragment();

                // Only the first page gets the fixed cache name and starts out marked as current,
                // to match the pager opening at index 0.
                if (i == 0) {
                    pageFragment.pageCacheName = "default_category_page";
                    ((RingtonesLoadMorePageFragment) pageFragment).isCurrentPage = true;
                }

                Bundle bundle = new Bundle();
                // The page is serialized to JSON and handed to the child fragment under
                // "PageEntityString".
                bundle.putString("PageEntityString", pageString);
                pageFragment.setArguments(bundle);
                pageFragments.add(pageFragment);
                // The title is copied through "%s", so a null title becomes the text "null".
                pageTitles.add(String.format("%s", page.getTitle()));
            }
        }
    }
}
