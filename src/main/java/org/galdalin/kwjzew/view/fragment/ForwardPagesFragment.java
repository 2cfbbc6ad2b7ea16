/*
 * Builds a tabbed pager from the page list that the launching screen left in runtimeStorage.
 * onCreate reads that list and creates one fragment per page, and onCreateView then wires the
 * pager, the tab strip and the starting tab. Ringtone list pages load data only when marked
 * current: setting isCurrentPage, then calling loadPageItemsData and
 * buildRefreshAndLoadAutoRefresh, happens either on tab selection or for the initial tab. The
 * pager, page and fragment fields are inherited from BasePagesFragment and shared by both methods.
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

import java.util.ArrayList;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.entity.Category;
import org.galdalin.kwjzew.data.entity.Page;
import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.galdalin.kwjzew.view.adapter.PageFragmentPagerAdapter;

public class ForwardPagesFragment extends BasePagesFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Run in onCreate so pages and pageFragments are filled before onCreateView builds the
        // adapter that reads them.
        fillingData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View contentView = inflater.inflate(
                R.layout.fragment_forward_pages, container, false);

        viewPager = (ViewPager) contentView
                .findViewById(R.id.tab_loadmore_pages_content_viewpager);

        titleTextView = (TextView) contentView.findViewById(R.id.nav_title);
        // The navigation title starts as the home-tab string and is not changed to the forwarded
        // title here.
        titleTextView.setText(R.string.tab_home);

        // Back and full-player taps go to this fragment's own onClick.
        contentView.findViewById(R.id.nav_back).setOnClickListener(this);

        fullPlayerButton = (ImageButton) contentView
                .findViewById(R.id.nav_fullplayer);

        fullPlayerButton.setOnClickListener(this);


        // Count and items come from pageFragments while titles come from pages; indexes line up
        // because fillingData adds exactly one fragment and one title per page, in order.
        pageFragmentPagerAdapter = new PageFragmentPagerAdapter(
                getChildFragmentManager()) {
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

        // Keeps one page on each side of the current one alive in the pager.
        viewPager.setOffscreenPageLimit(1);

        smartTabLayoutHdicator = (SmartTabLayout) contentView
                .findViewById(R.id.tab_loadmore_pages_content_indicator);

        // With one to three pages, tabs are spread evenly, except that a single page hides the tab
        // strip and loads its list at once. More than three pages, or a null list, keeps the
        // strip's default layout.
        if (pages != null && pages.size() <= 3) {

            if (pages.size() == 1) {

                // Zero-by-zero layout params collapse the tab strip so no tab row is shown for a
                // lone page.
                smartTabLayoutHdicator.setLayoutParams(new LinearLayout.LayoutParams(0, 0));

                BasePageFragment loadMorePageFragment = pageFragments
                        .get(0);

                if (loadMorePageFragment instanceof RingtonesLoadMorePageFragment) {
                    ((RingtonesLoadMorePageFragment) loadMorePageFragment).isCurrentPage = true;
                    ((RingtonesLoadMorePageFragment) loadMorePageFragment).loadPageItemsData();
                    ((RingtonesLoadMorePageFragment) loadMorePageFragment).buildRefreshAndLoadAutoRefresh();
                }

            } else {
                smartTabLayoutHdicator.setDistributeEvenly(true);
            }
        }

        smartTabLayoutHdicator.setViewPager(viewPager);

        smartTabLayoutHdicator
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                    @Override
                    public void onPageScrolled(int position,
                                               float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {

                        // Records the selected tab in the inherited position field.
                        currentPagePositon = position;

                        // Every ringtone list is first unmarked so that only the newly selected
                        // one ends up current.
                        for (BasePageFragment loadMorePageFragment : pageFragments) {

                            if (loadMorePageFragment instanceof RingtonesLoadMorePageFragment) {
                                ((RingtonesLoadMorePageFragment) loadMorePageFragment).isCurrentPage = false;
                            }

                        }

                        BasePageFragment loadMorePageFragment = pageFragments
                                .get(position);

                        if (loadMorePageFragment instanceof RingtonesLoadMorePageFragment) {
                            ((RingtonesLoadMorePageFragment) loadMorePageFragment).isCurrentPage = true;
                            ((RingtonesLoadMorePageFragment) loadMorePageFragment).loadPageItemsData();
                            ((RingtonesLoadMorePageFragment) loadMorePageFragment).buildRefreshAndLoadAutoRefresh();
                        }
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }

                });

        // Starts on the first tab. The sort of the first item's category on the first page may
        // then move it: "hot" selects the second tab and "random" the third, but only if that many
        // pages exist. For example, "hot" with three pages opens the second tab, while "random"
        // with two pages stays on the first.
        viewPager.setCurrentItem(0);

        // The first page must have a non-null item list, since its size is read without a null
        // check.
        if (pages != null && pages.size() > 0 && pages.get(0).getSuperPageItems().size() > 0) {

            SuperPageItem superPageItem = pages.get(0).getSuperPageItems().get(0);

            Category category = superPageItem.getCategory();

            if (category != null && category.getSort() != null) {

                String sort = category.getSort();
                if ("new".equals(sort) && pages.size() >= 1) {
                    viewPager.setCurrentItem(0);
                } else if ("hot".equals(sort) && pages.size() >= 2) {
                    viewPager.setCurrentItem(1);
                } else if ("random".equals(sort) && pages.size() >= 3) {
                    viewPager.setCurrentItem(2);
                }
            }
        }


        // When the start stays on the first tab, its ringtone list is marked current and loaded
        // here directly.
        if (viewPager.getCurrentItem() == 0 && pageFragments.size() > 0) {

            BasePageFragment loadMorePageFragment = pageFragments
                    .get(0);

            if (loadMorePageFragment instanceof RingtonesLoadMorePageFragment) {
                ((RingtonesLoadMorePageFragment) loadMorePageFragment).isCurrentPage = true;
                ((RingtonesLoadMorePageFragment) loadMorePageFragment).loadPageItemsData();
                ((RingtonesLoadMorePageFragment) loadMorePageFragment).buildRefreshAndLoadAutoRefresh();
            }
        }


        return contentView;
    }

    /**
     * Reads the list stored under "RKPagesNameForActivity". Both lists are cleared first so a
     * repeated onCreate does not duplicate tabs. If nothing is stored, the lists keep their
     * previous contents.
     */
    private void fillingData() {

        pages = (ArrayList<Page>) RingtonesBoxApplication.runtimeStorage
                .get("RKPagesNameForActivity");

        if (pages != null) {
            pageFragments.clear();
            pageTitles.clear();

            for (int i = 0; i < pages.size(); i++) {

                Page page = pages.get(i);

                Gson gson = new Gson();

                // Each page is serialized with Gson and passed as JSON under "PageEntityString" in
                // the fragment's arguments.
                String pageString = gson.toJson(page);

                BasePageFragment pageFragment;

                // The fragment type is chosen by comparing the page title with localized strings.
                // Settings, contact-us, about-us and report titles get the settings fragment; the contact
                // title gets the contact fragment; every other title gets a load-more ringtone
                // list.
                if (page.getTitle().equals(getString(R.string.title_setting)) || page.getTitle().equals(getString(R.string.title_contact_us)) || page.getTitle().equals(getString(R.string.title_about_us))
                        || page.getTitle().equals(getString(R.string.ringtone_info_report))) {
                    pageFragment = new FixedSettingPageFragment();

                    // Settings, contact-us and report pages get the pageitem_bg background;
                    // about-us pages keep the fragment's default.
                    if (page.getTitle().equals(getString(R.string.title_setting)) || page.getTitle().equals(getString(R.string.title_contact_us)) ||
                            page.getTitle().equals(getString(R.string.ringtone_info_report))) {
                        ((FixedSettingPageFragment) pageFragment).backgroundColorID = R.color.pageitem_bg;
                    }
                } else if (page.getTitle().equals(getString(R.string.title_contact))) {
                    pageFragment = new FixedContactPageFragment();
                } else {
                    pageFragment = new RingtonesLoadMorePageFragment();
                }

                Bundle bundle = new Bundle();
                bundle.putString("PageEntityString", pageString);

                pageFragment.setArguments(bundle);

                pageFragments.add(pageFragment);
                // Titles are added in the same order as fragments, so pageTitles and pageFragments
                // stay index-aligned.
                pageTitles.add(String.format("%s", page.getTitle()));
            }
        }
    }

}
