/*
 * Builds the home tab as a swipeable set of page fragments. onCreate fills the shared pages,
 * pageFragments and pageTitles lists from a page set chosen by a config flag, then splices in
 * web-view pages described by a second config string. onCreateView binds those lists to a
 * ViewPager and a SmartTabLayout strip. Selecting a tab marks only that load-more page as current
 * and reloads it, or refreshes a web page, and then logs the position through
 * addScrollPageFlurryStatistics.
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

public class HomePagesFragment extends BasePagesFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fillingData runs here, before onCreateView, so the adapter created there finds the lists
        // already filled; it clears pageFragments and pageTitles before adding to them.
        fillingData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_home_pages,container, false);

        // ViewPager And Pages
        this.viewPager = (ViewPager) contentView.findViewById(R.id.tab_home_content_viewpager);

        this.titleTextView = (TextView) contentView.findViewById(R.id.nav_title);
        this.titleTextView.setText(R.string.tab_home);

        View backButton = contentView.findViewById(R.id.nav_back);
        backButton.setVisibility(View.GONE);

        this.fullPlayerButton = (ImageButton) contentView.findViewById(R.id.nav_fullplayer);
        this.fullPlayerButton.setOnClickListener(this);

        // Items and count come from pageFragments but titles come from pages, not pageTitles; the
        // two stay index-aligned because fillingData inserts each web page into both lists at the
        // same index.
        this.pageFragmentPagerAdapter = new PageFragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                return pageFragments.get(i);
            }

            @Override
            public int getCount() {
                return pageFragments.size();
            }

            @Override
            public CharSequence  getPageTitle (int position){
                return pages.get(position).getTitle();
            }
        };

        this.viewPager.setAdapter(this.pageFragmentPagerAdapter);
        this.viewPager.setCurrentItem(0);

        this.smartTabLayoutHdicator = (SmartTabLayout) contentView.findViewById(R.id.tab_home_content_indicator);
        // Tab strip sizing is based on the count after web pages are inserted. With one page or
        // none, the indicator is collapsed to a 0 by 0 layout so no strip shows. With two or three
        // pages the tabs share the width evenly, and with four or more the library's default
        // layout is kept. When pages is null, neither branch runs.
        if (pages != null && pages.size() <= 3) {
            if (pages.size() <= 1) {
                smartTabLayoutHdicator.setLayoutParams(new LinearLayout.LayoutParams(0, 0));
            }
            else {
                smartTabLayoutHdicator.setDistributeEvenly(true);
            }
        }
        this.smartTabLayoutHdicator.setViewPager(this.viewPager);
        this.smartTabLayoutHdicator.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
            @Override
            public void onPageSelected(int position) {
                // Records the selected index in the field held by BasePagesFragment.
                currentPagePositon = position;

                // Only the selected web page is refreshed, below.
                for (BasePageFragment loadMorePageFragment:pageFragments) {
                    // The current flag is cleared on every load-more page first, so after a
                    // selection at most one of them carries isCurrentPage set to true.
                    if (loadMorePageFragment instanceof RingtonesLoadMorePageFragment) {
                        ((RingtonesLoadMorePageFragment)loadMorePageFragment).isCurrentPage = false;
                    }
                }
                
                BasePageFragment loadMorePageFragment = pageFragments.get(position);
                // A load-more page reloads its items and then rebuilds its refresh views with auto
                // refresh; a web page only reloads its WebView. Any other fragment type gets just
                // the statistics call.
                if (loadMorePageFragment instanceof  RingtonesLoadMorePageFragment) {
                    ((RingtonesLoadMorePageFragment)loadMorePageFragment).isCurrentPage = true;
                    
                    ((RingtonesLoadMorePageFragment)loadMorePageFragment).loadPageItemsData();
                    ((RingtonesLoadMorePageFragment)loadMorePageFragment).buildRefreshAndLoadAutoRefresh();
                }
                else if(loadMorePageFragment instanceof BasePageWebViewFragment) {
                    ((BasePageWebViewFragment)loadMorePageFragment).refreshWebView();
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
        // The config value names the page set to load, with home_v2 as the default; the same name
        // is matched against each web-page entry below, so only entries for this set are inserted.
        String homePageName = AWConfig.getStringByName("rt_pages_home_flag", "home_v2");
        pages = dataService.loadPagesForName(homePageName,"default_home_pages");
        if (pages != null) {
            pageFragments.clear();
            pageTitles.clear();
            for (int i = 0; i < pages.size(); i++) {
                Page page = pages.get(i);
                Gson gson = new Gson();
                // Each Page travels to its fragment as a JSON string in the arguments Bundle under
                // PageEntityString.
                String pageString = gson.toJson(page);
                
                RingtonesLoadMorePageFragment loadMorePageFragment = new RingtonesLoadMorePageFragment();
                // Only the first page gets a cache name and starts marked current, matching the
                // ViewPager opening at item 0.
                if(i == 0){
                   loadMorePageFragment.pageCacheName = "default_home_page";
                   loadMorePageFragment.isCurrentPage = true;
                } 
                
                Bundle args = new Bundle();
                args.putString("PageEntityString",pageString);
                loadMorePageFragment.setArguments(args);
                
                pageFragments.add(loadMorePageFragment);
                pageTitles.add(String.format("%s",page.getTitle()));

            }
        }
        // v2 web pages: "pageName,insertIndex,url,title;" entries inserted into the matching page list
        String insertWebPages = AWConfig.getStringByName("rt_insert_web_pages","home_v2,2,http://webpages.example/friend/0000000000000000,最热彩铃;rank_v2,2,http://webpages.example/friend/0000000000000000,最热彩铃;");
        // Entries are separated by semicolons, and each entry has the form
        // pageName,index,url,title. Java's split drops trailing empty strings, so the final
        // semicolon adds no empty entry. The default string yields two entries, one for home_v2
        // and one for rank_v2.
        String[] webPages = insertWebPages.split("\\;");
        for (int i = 0; i < webPages.length; i++) {
            String[] pageArray = webPages[i].split(",");
            // Entries with fewer than four fields, or with no page set loaded, are skipped. An
            // index equal to pages.size() appends at the end. Because pages grows with each insert,
            // later entries are checked against the enlarged size.
            if (pageArray.length >= 4 && pages != null && Integer.valueOf(pageArray[1]) <= pages.size()) {
                // For example, if home_v2 loads three pages, the home_v2 entry with index 2 passes
                // the check 2 <= 3 and puts the web page at position 2, which moves the old third
                // page to position 3. The rank_v2 entry fails this name check and is not inserted.
                if (homePageName.equals(pageArray[0])) {
                    BasePageFragment basePageFragment = new BasePageWebViewFragment();
                    Bundle args = new Bundle();
                    args.putString("WebViewURLString",pageArray[2]);
                    args.putString("WebViewTitleString",pageArray[3]);
                    basePageFragment.setArguments(args);


                    // The same index is used for pageFragments, pageTitles and pages to keep all
                    // three aligned. A non-numeric index makes Integer.valueOf throw. The
                    // placeholder Page holds only the title, which is what getPageTitle reads.
                    int index = Integer.valueOf(pageArray[1]);
                    this.pageFragments.add(index, basePageFragment);
                    this.pageTitles.add(index,String.format("%s", pageArray[3]));
                    
                    Page inserPage  = new Page();
                    inserPage.setTitle(String.format("%s", pageArray[3]));
                    pages.add(index,inserPage);

                }
            }
        }
        
    }


}
