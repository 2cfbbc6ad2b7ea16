/*
 * Shows the rank pages as swipeable tabs, one RingtonesLoadMorePageFragment per page in the set
 * named by "rt_pages_rank_flag". It can also splice web-view tabs in at positions given by the
 * "rt_insert_web_pages" setting. onCreate calls fillingData to fill the inherited pages,
 * pageFragments and pageTitles lists before onCreateView binds them to the adapter and the
 * SmartTabLayout. Selecting a tab refreshes that tab: ringtone pages are marked current, load
 * their data and auto-refresh, and web tabs reload their WebView.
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
import org.galdalin.kwjzew.view.adapter.PageFragmentPagerAdapter;

public class EssencePagesFragment extends BasePagesFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before onCreateView, because the adapter and the tab-strip sizing both read the
        // lists it fills.
        fillingData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_essence_pages, container, false);

        viewPager = (ViewPager) contentView.findViewById(R.id.tab_essence_content_viewpager);
        titleTextView = (TextView) contentView.findViewById(R.id.nav_title);
        titleTextView.setText(R.string.tab_essence);
        contentView.findViewById(R.id.nav_back).setVisibility(View.GONE);

        fullPlayerButton = (ImageButton) contentView.findViewById(R.id.nav_fullplayer);
        fullPlayerButton.setOnClickListener(this);

        // Titles are read from pages, so each inserted web tab also gets a placeholder Page at the
        // same index; without it, the titles would shift against the fragments.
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

        viewPager.setCurrentItem(0);

        smartTabLayoutHdicator = (SmartTabLayout) contentView.findViewById(R.id.tab_essence_content_indicator);
        // Counts inserted web tabs too: two or three tabs in total spread evenly, and one tab
        // hides the strip by giving it zero size.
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

                for (BasePageFragment loadMorePageFragment : pageFragments) {

                    // Only the selected web page is refreshed, below.
                    if (loadMorePageFragment instanceof RingtonesLoadMorePageFragment) {
                        ((RingtonesLoadMorePageFragment) loadMorePageFragment).isCurrentPage = false;
                    }
                }

                BasePageFragment loadMorePageFragment = pageFragments.get(position);

                // A ringtone page is loaded each time its tab is selected, while a web tab only
                // reloads its WebView.
                if (loadMorePageFragment instanceof RingtonesLoadMorePageFragment) {
                    ((RingtonesLoadMorePageFragment) loadMorePageFragment).isCurrentPage = true;
                    ((RingtonesLoadMorePageFragment) loadMorePageFragment).loadPageItemsData();
                    ((RingtonesLoadMorePageFragment) loadMorePageFragment).buildRefreshAndLoadAutoRefresh();
                } else if (loadMorePageFragment instanceof BasePageWebViewFragment) {
                    ((BasePageWebViewFragment) loadMorePageFragment).refreshWebView();
                }

                addScrollPageFlurryStatistics(String.valueOf(position));
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return contentView;
    }

    private void fillingData() {
        // The page set name defaults to "rank_v2", which matches the second entry of the default
        // insertion string.
        String ranePageName = AWConfig.getStringByName("rt_pages_rank_flag", "rank_v2");

        // If this returns null, no ringtone pages are built and the insertion loop below skips
        // every entry.
        pages = dataService.loadPagesForName(ranePageName, "default_essence_pages");

        if (pages != null) {

            pageFragments.clear();
            pageTitles.clear();

            for (int i = 0; i < pages.size(); i++) {
                Page page = pages.get(i);
                Gson gson = new Gson();
                String pageString = gson.toJson(page);
                BasePageFragment pageFragment = new RingtonesLoadMorePageFragment();

                // The first two pages get fixed cache names, and only the first is marked current
                // because the pager opens there.
                if (i == 0) {
                    pageFragment.pageCacheName = "default_essence_rank_page";
                    ((RingtonesLoadMorePageFragment) pageFragment).isCurrentPage = true;
                } else if (i == 1) {
                    pageFragment.pageCacheName = "default_essence_section_page";
                }

                Bundle bundle = new Bundle();
                bundle.putString("PageEntityString", pageString);
                pageFragment.setArguments(bundle);
                pageFragments.add(pageFragment);
                pageTitles.add(String.format("%s", page.getTitle()));
            }
        }

        // Each entry: pageName,insertIndex,url,title
        String insertWebPages = AWConfig.getStringByName("rt_insert_web_pages",
                "home_v2,2,http://pages.example/friend/22c319e691f60f1d,\u6700\u70ed\u5f69\u94c3;rank_v2,2,http://pages.example/friend/22c319e691f60f1d,\u6700\u70ed\u5f69\u94c3;");

        // Entries are separated by ';'. String.split drops the empty string after a trailing ';',
        // so the default yields two entries. An empty entry in the middle splits into one field
        // and fails the length check.
        String[] insertPages = insertWebPages.split("\\;");
        for (int i = 0; i < insertPages.length; i++) {
            // Fields are split on ',', so neither the URL nor the title can contain a comma.
            // Fields after the fourth are ignored.
            String[] pageArray = insertPages[i].split(",");
            // Entries with fewer than four fields, or with no page set loaded, are skipped before
            // the index is parsed, since && short-circuits. A non-numeric index throws
            // NumberFormatException. An index equal to pages.size() appends the page at the end.
            if (pageArray.length >= 4 && pages != null && Integer.valueOf(pageArray[1]) <= pages.size()) {
                // Only entries whose first field equals the loaded set name apply. For example,
                // with the default name "rank_v2" and five pages, the second entry passes (2 <= 5)
                // and places a web tab at index 2, moving the old pages 2–4 to 3–5.
                if (ranePageName.equals(pageArray[0])) {

                    // The web tab gets its URL and title through its arguments, not as a JSON
                    // Page.
                    BasePageFragment pageFragment = new BasePageWebViewFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("WebViewURLString", pageArray[2]);
                    bundle.putString("WebViewTitleString", pageArray[3]);
                    pageFragment.setArguments(bundle);
                    // Entries are applied in order, so each later index counts positions after the
                    // earlier insertions. The size check above also uses the list as it has grown
                    // so far.
                    int insertIndex = Integer.valueOf(pageArray[1]);
                    pageFragments.add(insertIndex, pageFragment);
                    pageTitles.add(insertIndex, String.format("%s", pageArray[3]));

                    // The placeholder carries only a title, which is all getPageTitle reads from
                    // it.
                    Page inserPage = new Page();
                    inserPage.setTitle(String.format("%s", pageArray[3]));
                    pages.add(insertIndex, inserPage);
                }

            }

        }
    }
}
