/*
 * Builds the mine tab. onCreate assembles an in-memory page list: one page of call, notification
 * and alarm current-ringtone sections, followed by eight history pages, each wrapped in a
 * fragment. onCreateView binds these fragments to a ViewPager and a SmartTabLayout strip. The page
 * whose title matches the current-ringtone string gets a FixedPageFragment, which is kept in
 * currentRingtonePageFragment; onResume and didTabChange ask its adapter to rebind its rows. The
 * header's back button is reused as a settings button that opens ForwardPagesActivity, with the
 * pages passed through RingtonesBoxApplication.runtimeStorage.
 */
package org.galdalin.kwjzew.view.fragment;

import android.content.Intent;
import android.media.RingtoneManager;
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
import org.galdalin.kwjzew.activity.ForwardPagesActivity;
import org.galdalin.kwjzew.data.db.DBRingtonesManager;
import org.galdalin.kwjzew.data.entity.Page;
import org.galdalin.kwjzew.data.entity.PageItem;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.galdalin.kwjzew.enums.PageItemForwardTypeEnum;
import org.galdalin.kwjzew.enums.PageItemStyleTypeEnum;
import org.galdalin.kwjzew.manager.PageItemForwardManager;
import org.galdalin.kwjzew.view.adapter.PageFragmentPagerAdapter;

public class MinePagesFragment extends BasePagesFragment {

    /**
     * Holds the nav_back view from the layout, which onCreateView repurposes as the settings
     * button.
     */
    ImageButton settingButton;

    /**
     * Set by fillingData when a page's title matches the current-ringtone string; it stays null if
     * no page matches.
     */
    FixedPageFragment currentRingtonePageFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // fillingData calls getActivity() and getResources(), which need the fragment to be
        // attached, as it is by onCreate.
        fillingData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_mine_pages, container, false);

        // ViewPager And Pages
        this.viewPager = (ViewPager) contentView.findViewById(R.id.tab_mine_content_viewpager);

        this.titleTextView = (TextView) contentView.findViewById(R.id.nav_title);
        this.titleTextView.setText(R.string.tab_mine);

        // The back button gets a setting icon, and its id is changed to nav_setting, which is the
        // id onClick switches on. Because the listener reads the id at click time, calling setId
        // after setOnClickListener still routes clicks to the nav_setting case.
        this.settingButton = (ImageButton) contentView.findViewById(R.id.nav_back);
        this.settingButton.setOnClickListener(this);
        this.settingButton.setImageResource(R.drawable.icon_setting);
        this.settingButton.setId(R.id.nav_setting);


        this.fullPlayerButton = (ImageButton) contentView.findViewById(R.id.nav_fullplayer);
        this.fullPlayerButton.setOnClickListener(this);

        // Here pages and pageFragments are filled in one loop with no insertions, so the title at
        // each position belongs to the fragment at that position.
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
            public CharSequence getPageTitle(int position){
                return pages.get(position).getTitle();
            }
        };

        this.viewPager.setAdapter(this.pageFragmentPagerAdapter);
        this.viewPager.setCurrentItem(0);


        this.smartTabLayoutHdicator = (SmartTabLayout) contentView.findViewById(R.id.tab_mine_content_indicator);
        // There is no null check on pages here. With the nine pages that buildPages returns,
        // neither branch runs, so the strip keeps the library's default layout.
        if (pages.size() <= 3) {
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
                currentPagePositon = position;

                // This tab builds no web pages, so only load-more pages react to a selection; the
                // FixedPageFragment page gets just the statistics call.
                for (BasePageFragment loadMorePageFragment:pageFragments) {
                    if (loadMorePageFragment instanceof RingtonesLoadMorePageFragment) {
                        ((RingtonesLoadMorePageFragment)loadMorePageFragment).isCurrentPage = false;
                    }
                }

                BasePageFragment ringtonesLoadMorePageFragment = pageFragments.get(position);
                if (ringtonesLoadMorePageFragment instanceof RingtonesLoadMorePageFragment) {
                    ((RingtonesLoadMorePageFragment) ringtonesLoadMorePageFragment).isCurrentPage = true;

                    ((RingtonesLoadMorePageFragment) ringtonesLoadMorePageFragment).loadPageItemsData();
                    ((RingtonesLoadMorePageFragment) ringtonesLoadMorePageFragment).buildRefreshAndLoadAutoRefresh();
                }

                addScrollPageFlurryStatistics(String.valueOf(position));
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        return contentView;
    }
    

    @Override
    public void onResume() {
        super.onResume();

        // Both checks are needed because the fragment is null when no page matched the title, and
        // its adapter field can still be null.
        if (this.currentRingtonePageFragment != null && this.currentRingtonePageFragment.pageItemRecyclerViewAdapter != null) {
            this.currentRingtonePageFragment.pageItemRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);

        switch (v.getId()) {
            case R.id.nav_setting: {
                // The title is passed as a mutable StringBuffer and read back with String.valueOf
                // after the lookup. Any text left in the buffer by the lookup therefore becomes
                // the ActivityTitle extra.
                StringBuffer activityTitle = new StringBuffer(getResources().getString(R.string.title_setting));
                ArrayList<Page> pages = PageItemForwardManager.getPageByForwardType(PageItemForwardTypeEnum.PageItemForwardTypeToSetting,activityTitle);
                // The activity opens only when the lookup returns at least one page, but the
                // Setting statistics event is logged either way.
                if (pages != null && pages.size() > 0) {
                    Intent intent= new Intent();
                    intent.setClass(getActivity(), ForwardPagesActivity.class);
                    intent.putExtra("ActivityTitle",String.valueOf(activityTitle));
                    
                    // The page list does not go into the Intent. It is stored in runtimeStorage
                    // under RKPagesNameForActivity before startActivity, so the key is set when
                    // the new activity starts.
                    RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity",pages);
                    startActivity(intent);
                }

                addActionFlurryStatistics("Setting");

            }
            break;
        default:
            break;
    }
}
    
    private void fillingData() {
        this.pages = buildPages();
        if (this.pages != null) {
            pageFragments.clear();
            pageTitles.clear();
            for (int i = 0; i < pages.size(); i++) {
                Page page = pages.get(i);
                Gson gson = new Gson();
                String pageString = gson.toJson(page);

                BasePageFragment pageFragment;
                // buildPages gives its first page a title from the same string resource, so that
                // page becomes the FixedPageFragment. If more than one page matched, the field
                // would keep the last one.
                if (page.getTitle().equals(getActivity().getResources().getString(R.string.mine_current_ringtone))) {
                    pageFragment = new FixedPageFragment();
                    this.currentRingtonePageFragment = (FixedPageFragment)pageFragment;
                    // The background color is assigned here, before the fragment is handed to the
                    // pager.
                    this.currentRingtonePageFragment.backgroundColorID = R.color.pageitem_bg;
                }
                else {
                    pageFragment = new RingtonesLoadMorePageFragment();
                }

                Bundle args = new Bundle();
                args.putString("PageEntityString",pageString);

                pageFragment.setArguments(args);

                pageFragments.add(pageFragment);
                this.pageTitles.add(String.format("%s",page.getTitle()));
            }
        }
    }

    /**
     * Builds nine pages in memory. Page 0 holds, for each of call, notification and alarm, a
     * section header item followed by a current-ringtone item, which makes six SuperPageItems in
     * that alternating order. Pages 1 to 8 each hold one list item whose name is a history flag.
     */
    private ArrayList<Page> buildPages() {
        ArrayList<Page> pages = new ArrayList<>();

        RingtonesBoxApplication app = RingtonesBoxApplication.getInstance();
        Page page = new Page();
        page.setName("Mine");
        page.setTitle((String)app.getResources().getText(R.string.mine_current_ringtone));

        // The three arrays are indexed together and must keep the same length and order. Index 0
        // pairs TYPE_RINGTONE with the call title and the set-current-call forward type, index 1
        // does the same for notification, and index 2 for alarm.
        int[] ringtonetTypes = {
                RingtoneManager.TYPE_RINGTONE,
                RingtoneManager.TYPE_NOTIFICATION,
                RingtoneManager.TYPE_ALARM
        };

        int[] ringtonetTitles = {
                R.string.set_call_title,
                R.string.set_message_title,
                R.string.set_alarm_title
                
        };
        int[] forwardTypes = {
                PageItemForwardTypeEnum.PageItemForwardTypeSetCurrentCallRingtone.getIndex(),
                PageItemForwardTypeEnum.PageItemForwardTypeSetCurrentNotificationRingtone.getIndex(),
                PageItemForwardTypeEnum.PageItemForwardTypeSetCurrentAlarmRingtone.getIndex()
        };

        for (int i = 0; i < ringtonetTypes.length; i++) {
            SuperPageItem headerSuperPageItem = new SuperPageItem();
            headerSuperPageItem.setPageName(page.getName());
            PageItem headerPageItem = new PageItem();

            headerPageItem.setName("");
            headerPageItem.setTitle(this.getString(ringtonetTitles[i]));
            // Both rows of a section share preload 1 and the same forward type. They differ in
            // style, the separated header versus the plain current-ringtone row, and only the
            // header has a title.
            headerPageItem.setPreload(1);
            headerPageItem.setForwardType(String.valueOf(forwardTypes[i]));
            headerPageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionCurrentRingtoneSeparated.getIndex()));
            headerSuperPageItem.setPageItem(headerPageItem);
            // Each item gets a Ringtone whose name copies the item's name.
            Ringtone tone = new Ringtone();
            tone.setName(headerPageItem.getName());
            headerSuperPageItem.setRingtone(tone);
            // The local style type mirrors the item's style string, here and in the other items
            // below.
            headerSuperPageItem.setLocalStyleType(headerPageItem.getStyle());

            page.getSuperPageItems().add(headerSuperPageItem);
            
            SuperPageItem superPageItem = new SuperPageItem();
            superPageItem.setPageName(page.getName());
            PageItem pageItem = new PageItem();

            pageItem.setName("");
            pageItem.setPreload(1);
            pageItem.setForwardType(String.valueOf(forwardTypes[i]));
            pageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionCurrentRingtone.getIndex()));
            superPageItem.setPageItem(pageItem);
            Ringtone ringtone = new Ringtone();
            ringtone.setName(pageItem.getName());
            superPageItem.setRingtone(ringtone);
            superPageItem.setLocalStyleType(pageItem.getStyle());

            page.getSuperPageItems().add(superPageItem);
        }
        pages.add(page);
        

        // historyTitles and historyFlags are parallel arrays of eight entries each: title i labels
        // the page whose item is named historyFlags[i], so index 0 pairs the like title with
        // LikeHistory.
        String[] historyTitles = {
                getResources().getString(R.string.mine_like),
                getResources().getString(R.string.mine_share),
                getResources().getString(R.string.mine_download),
                getResources().getString(R.string.mine_listen),
                getResources().getString(R.string.mine_before_set_call),
                getResources().getString(R.string.mine_before_set_message),
                getResources().getString(R.string.mine_before_set_alarm),
                getResources().getString(R.string.mine_before_set_crbt)
        };

        String[] historyFlags = {
                DBRingtonesManager.LikeHistory,
                DBRingtonesManager.ShareHistory,
                DBRingtonesManager.DownloadHistory,
                DBRingtonesManager.ListenHistory,
                DBRingtonesManager.SetCallHistory,
                DBRingtonesManager.SetNotificationHistory,
                DBRingtonesManager.SetAlarmHistory,
                DBRingtonesManager.SetCrbtHistory
        };

        for (int i = 0; i < historyTitles.length; i++) {
            Page historyPage = new Page();
            // History pages reuse the first page's name, Mine, and their items carry the same page
            // name.
            historyPage.setName(page.getName());
            historyPage.setTitle(historyTitles[i]);

            SuperPageItem superPageItem = new SuperPageItem();
            superPageItem.setPageName(page.getName());
            PageItem pageItem = new PageItem();

            pageItem.setName(historyFlags[i]);
            pageItem.setSort("new");
            // Preload is 0 here, against 1 on the current-ringtone items. In
            // RingtoneFullCyclePlayerPageFragment below, the first preload-0 item is the one
            // chosen as the load-more source.
            pageItem.setPreload(0);
            pageItem.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeToList.getIndex()));
            pageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeFlowLayoutSingleList.getIndex()));
            superPageItem.setPageItem(pageItem);
            superPageItem.setLocalStyleType(pageItem.getStyle());

            historyPage.getSuperPageItems().add(superPageItem);

            pages.add(historyPage);
        }
        
        return pages;
    }
    

    @Override
    public void didTabChange(int index) {
        // Performs the same adapter refresh as onResume; the tab index is not used.
        if (this.currentRingtonePageFragment != null && this.currentRingtonePageFragment.pageItemRecyclerViewAdapter != null) {
            this.currentRingtonePageFragment.pageItemRecyclerViewAdapter.notifyDataSetChanged();
        }
    }
}
