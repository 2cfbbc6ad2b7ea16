/*
 * A fragment that shows a page's items in a RecyclerView and grows one paged section with
 * ringtones fetched in batches, both by pull-to-refresh and by scrolling near the end. onCreate
 * builds a footer row, and onCreateView inflates the view once and wires the list and pull layout.
 * reBuildData installs the scroll trigger and picks the section whose preload is 0. When page
 * items arrive, callInPageItemsUpdate settles that section and buildRefreshAndLoad points
 * ringtonesDataService at it. The service's listener callbacks then rebuild pageItems on the main
 * thread, adding ad rows and keeping the footer last. Clicking a ringtone publishes the data
 * source, ringtone, row and a soft reference to this fragment into application runtime storage.
 */
package org.galdalin.kwjzew.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.arasthel.asyncjob.AsyncJob;
import com.google.gson.internal.LinkedTreeMap;
import com.orhanobut.logger.Logger;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.entity.PageItem;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.galdalin.kwjzew.data.listenter.RingtonesDataModelListenter;
import org.galdalin.kwjzew.data.network.PageItemsDataModel;
import org.galdalin.kwjzew.data.network.RingtonesDataModel;
import org.galdalin.kwjzew.enums.PageItemForwardTypeEnum;
import org.galdalin.kwjzew.enums.PageItemStyleTypeEnum;
import org.galdalin.kwjzew.service.AWConfig;
import org.galdalin.kwjzew.utils.NetworkUtil;
import org.galdalin.kwjzew.view.adapter.BasePageStyleViewHolder;

public class RingtonesLoadMorePageFragment extends RingtonePlayerPageFragment implements RingtonesDataModelListenter {

    // Data Row
    public boolean isCurrentPage;
    /**
     * Set to the current time by refresh(); buildRefreshView auto refreshes when it is more than
     * ten minutes old. Its starting value of 0 counts as old, so the first build on the current
     * page refreshes at once.
     */
    protected long lastUpdateTime;
    /**
     * Set by refresh() and consumed by the next successful ringtone load, which rebuilds the list
     * instead of appending to it.
     */
    protected boolean isRefreshing;
    /**
     * Built once in onCreate and moved to the end of pageItems after every batch.
     */
    protected SuperPageItem footerPageItem;

    // Data List
    protected SuperPageItem loadMorePageItem;

    // View
    protected View contentView;
    /**
     * Shown only when the list holds nothing but the paged section and the device is offline.
     */
    protected LinearLayout loadFailView;

    // Data service
    protected RingtonesDataModel ringtonesDataService = new RingtonesDataModel(this);
    /**
     * Snapshot of the page rows taken the first time reBuildData runs; a refresh restores the list
     * from it.
     */
    protected ArrayList<SuperPageItem> localPageItems = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The footer takes page.getName(), so page must already be set when onCreate runs.
        super.onCreate(savedInstanceState);

        buildLoadMoreFooterPageItem();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The inflated view is kept and returned again when the view is recreated, so the wiring
        // and reBuildData run only once.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_ringtone_loadmore_page, container, false);

            loadFailView = (LinearLayout) contentView.findViewById(R.id.fragment_loadmore_fail);
            loadFailView.setVisibility(View.GONE);
            recyclerView = (RecyclerView) contentView.findViewById(R.id.recycler_view);
            pageRecyclerManager = new LinearLayoutManager(getActivity());
            recyclerView.setLayoutManager(pageRecyclerManager);
            recyclerView.setAdapter(pageItemRecyclerViewAdapter);

            refreshPtrFrameLayout = (PtrClassicFrameLayout)contentView.findViewById(R.id.fragment_loadmore_recycle_layout);

            // Needs recyclerView, which is assigned above.
            reBuildData();
        }

        // Only the page currently shown configures pulling and may auto refresh.
        if (isCurrentPage) {
            buildRefreshAndLoad(true);
        }

        return contentView;
    }


    @Override
    public void onDestroy() {
        if (ringtonesDataService != null) {
            // Detaches this fragment so the service stops delivering ringtone callbacks to it.
            ringtonesDataService.listenters.remove(this);
        }

        // The shared slot is cleared only when its soft reference still points at this fragment;
        // an entry stored by another fragment is left in place.
        SoftReference<RingtonesLoadMorePageFragment> fragmentReference = (SoftReference<RingtonesLoadMorePageFragment>) RingtonesBoxApplication.runtimeStorage.get("RKCurrentFragmentForFullPlayer");
        if (fragmentReference != null) {
            if (fragmentReference.get() != null) {
                RingtonesLoadMorePageFragment storedFragment = fragmentReference.get();
                if (storedFragment == this) {
                    RingtonesBoxApplication.runtimeStorage.put("RKCurrentFragmentForFullPlayer", null);
                    Logger.d("sofereference destroy");
                }
            }
        }


        Logger.d("ringtoneloadmorepage destroy");
        if (dataService!= null) {
            dataService.cancel();
        }

        if (ringtonesDataService != null) {
            ringtonesDataService.cancel();
        }

        super.onDestroy();
    }

    /**
     * Same as buildRefreshAndLoad(true), for callers that pass no argument.
     */
    public void buildRefreshAndLoadAutoRefresh() {
        buildRefreshAndLoad(true);
    }

    public void buildRefreshAndLoad(boolean isAutoRefresh) {

        // Preload 0 marks the section whose ringtones come from ringtonesDataService. With no such
        // section, pulling is turned off.
        if (loadMorePageItem != null && loadMorePageItem.getPageItem().getPreload() == 0) {
            ringtonesDataService.name = loadMorePageItem.getPageItem().getName();
            ringtonesDataService.sort = loadMorePageItem.getPageItem().getSort();
            // The forward type is stored as a string and parsed here, then unboxed for the
            // comparison. A search section also takes isKeyword from the "iw" user-info entry;
            // when that entry is absent, isKeyword keeps its previous value.
            if (loadMorePageItem.getPageItem().getForwardType() != null && Integer.valueOf(loadMorePageItem.getPageItem().getForwardType()) == PageItemForwardTypeEnum.PageItemForwardTypeToSearchList.getIndex()) {
                ringtonesDataService.isSearch = true;
                LinkedTreeMap userInfo = loadMorePageItem.getUserInfo();
                if (userInfo != null && userInfo.get("iw") != null) {
                    ringtonesDataService.isKeyword = (Boolean) userInfo.get("iw");
                }
            } else {
                ringtonesDataService.isSearch = false;
            }

            buildRefreshView(isAutoRefresh);
        } else {
            // nothing to load more, so pull to refresh is disabled
            closePullAndRefresh();
        }
    }

    /**
     * The header is hidden and checkCanDoRefresh returns false, so a user pull never begins a
     * refresh.
     */
    public void closePullAndRefresh() {
        if (refreshPtrFrameLayout != null) {
            refreshPtrFrameLayout.setKeepHeaderWhenRefresh(false);
            refreshPtrFrameLayout.getHeaderView().setVisibility(View.GONE);
            refreshPtrFrameLayout.setPtrHandler(new PtrHandler() {
                @Override
                public void onRefreshBegin(PtrFrameLayout frame) {
                    if (isResumed()) {
                        refresh();
                    }
                }

                @Override
                public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                    return false;
                }
            });
        }
    }


    protected void reBuildData() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Loads the next batch when the last visible row is within two of the end while
                // scrolling down. For example, with 30 rows, last visible position 28 triggers it
                // because 28 >= 30 - 2.
                int lastDisplay = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                if (lastDisplay >= (totalItemCount - 2) && dy > 0 && loadMorePageItem != null && loadMorePageItem.getPageItem().getPreload() == 0) {
                    loadMore();
                }
            }
        });

        // Hands the current rows to the adapter, then finds the first preload-0 item of the page,
        // takes it as the paged section and drops it from pageItems, so the section itself gets no
        // row.
        if (this.isLocalNeedRefresh) {
            this.pageItemRecyclerViewAdapter.setPageItems(this.pageItems);
            this.pageItemRecyclerViewAdapter.notifyDataSetChanged();

            if (this.page != null && this.page.getSuperPageItems().size() > 0) {
                for (SuperPageItem superPageItem : this.page.getSuperPageItems()) {
                    if (superPageItem.getPageItem().getPreload() != null && superPageItem.getPageItem().getPreload() == 0) {
                        loadMorePageItem = superPageItem;
                        break;
                    }
                }

                this.pageItems.remove(loadMorePageItem);


                // Filled only when empty, so later rebuilds do not change the snapshot that a
                // refresh restores.
                if (localPageItems.size() == 0) {
                    localPageItems.addAll(this.pageItems);
                }
            }
        }
    }

    protected void buildRefreshView(boolean isAutoRefresh) {
        // Undoes closePullAndRefresh: the header is shown again and stays visible while loading.
        refreshPtrFrameLayout.setKeepHeaderWhenRefresh(true);
        refreshPtrFrameLayout.getHeaderView().setVisibility(View.VISIBLE);
        refreshPtrFrameLayout.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (isResumed()) {
                    refresh();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling starts only when the list can't scroll further up, that is, when it sits
                // at the top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, recyclerView, header);
            }
        });


        refreshPtrFrameLayout.setResistance(1.7f);
        refreshPtrFrameLayout.setRatioOfHeaderHeightToRefresh(1.2f);
        refreshPtrFrameLayout.setDurationToClose(200);
        refreshPtrFrameLayout.setDurationToCloseHeader(1000);


        refreshPtrFrameLayout.setLastUpdateTimeRelateObject(this);
        // auto refresh when the last update is older than ten minutes
        if (this.lastUpdateTime < (System.currentTimeMillis() - (10 * 60 * 1000)) && isCurrentPage && isAutoRefresh) {
            // Posted 100 ms later rather than called directly from view setup.
            refreshPtrFrameLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshPtrFrameLayout.autoRefresh();
                }
            }, 100);
        }
    }


    /**
     * The footer gets preload 1 so the preload-0 searches never take it for the paged section. Its
     * style makes the adapter draw it as the load-more footer.
     */
    protected void buildLoadMoreFooterPageItem() {
        if (footerPageItem == null) {
            SuperPageItem loadMorePageItem = new SuperPageItem();
            loadMorePageItem.setPageName(page.getName());
            PageItem pageItem = new PageItem();
            pageItem.setPreload(1);
            pageItem.setForwardType(String.valueOf(PageItemForwardTypeEnum.PageItemForwardTypeNotFound.getIndex()));
            pageItem.setStyle(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionLoadMoreFooter.getIndex()));

            loadMorePageItem.setPageItem(pageItem);
            loadMorePageItem.setLocalStyleType(pageItem.getStyle());

            footerPageItem = loadMorePageItem;
        }
    }

    public void refreshCycleView() {
        if (this.pageItemRecyclerViewAdapter != null) {
            this.pageItemRecyclerViewAdapter.notifyDataSetChanged();
        }

    }

    @Override
    protected void callInPageItemsUpdate(PageItemsDataModel handler, ArrayList<PageItem> dataList) {
        super.callInPageItemsUpdate(handler, dataList);

        // An empty result keeps whatever section was known before.
        if (dataList.size() > 0) {
            if (this.pageItems.size() > 0) {
                // After the super call, the last page item is taken as the paged section, passing
                // over a native ad row put last. Only when none is known is one built from the
                // last loaded PageItem.
                int last = pageItems.size() - 1;
                // Example: rows [A, B, Ad] give last 2, a native ad, so last becomes 1 and B is
                // used. With a single row (last 0) the row is taken as it is, even if it is an ad.
                if (last > 0 && String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionNativeAds.getIndex()).equals(pageItems.get(last).getLocalStyleType())) {
                    last--;
                }
                this.loadMorePageItem = this.pageItems.get(last);
            }

            // Reached only when pageItems is empty and no section was known. The new section sits
            // at section 0, child 0.
            if (this.loadMorePageItem == null) {
                this.loadMorePageItem = new SuperPageItem();

                PageItem pageItem = dataList.get(dataList.size() - 1);
                this.loadMorePageItem.setPageItem(pageItem);
                this.loadMorePageItem.setStyleType(pageItem.getStyle());
                if (this.loadMorePageItem.getLocalStyleType() == null) {
                    this.loadMorePageItem.setLocalStyleType(pageItem.getStyle());
                }
                this.loadMorePageItem.setSectionIndex(0);
                this.loadMorePageItem.setChildIndex(0);
            }
        }

        // Runs even for an empty result, so pulling is configured or disabled every time.
        buildRefreshAndLoad(true);
    }

    public boolean isFinished() {
        // With no service, the list counts as finished.
        return ringtonesDataService != null ? ringtonesDataService.isFinished : true;

    }

    @Override
    public void loadPageItemsData() {
        // Page items load only while no paged section is known, and any pending page request is
        // cancelled first.
        if (this.loadMorePageItem == null && this.dataService != null && this.page != null && this.page.getName() != null) {
            this.dataService.cancel();
            this.dataService.loadPageForName(this.page.getName(), this.pageCacheName);
        }
    }

    protected void refresh() {
        // Resets paging and flags isRefreshing, so the next batch replaces the list rather than
        // extending it.
        this.lastUpdateTime = System.currentTimeMillis();
        this.isRefreshing = true;
        ringtonesDataService.cancel();
        ringtonesDataService.resetPageInfo();
        ringtonesDataService.loadMore();
    }

    protected void loadMore() {
        // Repeated scroll events would call this many times; the flags skip calls while a batch is
        // in flight or after the last page.
        if (!ringtonesDataService.isLoading && !ringtonesDataService.isFinished) {
            // load more
            ringtonesDataService.cancel();
            ringtonesDataService.loadMore();
        }
    }

    @Override
    public void didPageItemsLoadSuccess(PageItemsDataModel handler, ArrayList<PageItem> dataList) {
        // Clears the offline view before the superclass handles the new items.
        loadFailView.setVisibility(View.GONE);
        super.didPageItemsLoadSuccess(handler, dataList);
    }

    @Override
    public void didPageItemsLoadFail(PageItemsDataModel handler, VolleyError error) {
        super.didPageItemsLoadFail(handler, error);

        // When online but empty, or when rows exist, the offline view stays hidden.
        if (pageItems.size() == 0 || (pageItems.size() == 1 && pageItems.get(0) == loadMorePageItem)) {
            if (!NetworkUtil.isConnected(getActivity())) {
                loadFailView.setVisibility(View.VISIBLE);
            }
        } else {
            loadFailView.setVisibility(View.GONE);
        }
    }


    //-------------------------------------------------------------------------
    // Data Ringtone service listen delegate
    //-------------------------------------------------------------------------
    @Override
    public void didLoadRingtonesStart(RingtonesDataModel handler) {

    }

    @Override
    public void didLoadRingtonesSuccess(RingtonesDataModel handler, final ArrayList<Ringtone> allDataList, final ArrayList<Ringtone> newDataList) {
        loadFailView.setVisibility(View.GONE);

        // A null batch only ends the pull animation.
        if (newDataList != null) {
            AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                @Override
                public void doInUIThread() {
                    // Drops every earlier batch: the rows are rebuilt from the local snapshot plus
                    // the superclass's preloadPageItems before the new ringtones are appended.
                    if (isRefreshing) {
                        pageItems.clear();
                        if (localPageItems != null) {
                            pageItems.addAll(localPageItems);
                        }
                        pageItems.addAll(preloadPageItems);
                        isRefreshing = false;
                    }

                    // The section's PageItem holds every ringtone loaded so far, while each row
                    // below carries one.
                    loadMorePageItem.getPageItem().setRingtones(allDataList);

                    // Child indexes continue from the last existing row. With 4 rows, the first
                    // new ringtone gets index 3.
                    int childIndex = 0;
                    if (pageItems.size() > 0) {
                        childIndex = pageItems.size() - 1;
                    }

                    // Remote config values, with defaults: ads on (1), spacing 24, first ad at
                    // index 5.
                    int showAds = AWConfig.getIntByName("rt_show_gdt_native", 1);
                    int adsSpacing = AWConfig.getIntByName("rt_ads_spacing", 24);
                    int adsStartIndex = AWConfig.getIntByName("rt_ads_start_index", 5);


                    for (Ringtone rt : newDataList) {
                        SuperPageItem superPageItem = new SuperPageItem();
                        superPageItem.setPageName(page.getName());
                        superPageItem.setSectionIndex(loadMorePageItem.getSectionIndex());
                        superPageItem.setChildIndex(childIndex);
                        superPageItem.setRingtone(rt);
                        superPageItem.setStyleType(loadMorePageItem.getPageItem().getStyle());
                        superPageItem.setLocalStyleType(loadMorePageItem.getPageItem().getStyle());
                        superPageItem.setPageItem(loadMorePageItem.getPageItem());
                        pageItems.add(superPageItem);
                        childIndex++;

                        // insert a native ad item at the start index and every adsSpacing items
                        if (showAds == 1 && (childIndex % adsSpacing == 0 || childIndex == adsStartIndex)) {
                            // childIndex counts ringtone rows and ad rows alike. Starting from an
                            // empty list, the fifth ringtone makes childIndex 5, so an ad follows
                            // and childIndex becomes 6. The next ad comes when childIndex reaches
                            // 24.
                            SuperPageItem adsPageItem = new SuperPageItem();
                            adsPageItem.setPageName(page.getName());
                            adsPageItem.setStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionNativeAdsMini.getIndex()));
                            adsPageItem.setLocalStyleType(String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionNativeAdsMini.getIndex()));
                            adsPageItem.setSectionIndex(loadMorePageItem.getSectionIndex());
                            adsPageItem.setChildIndex(childIndex);
                            // The ad row carries the ringtone it follows.
                            adsPageItem.setRingtone(rt);
                            adsPageItem.setPageItem(loadMorePageItem.getPageItem());
                            childIndex++;

                            pageItems.add(adsPageItem);
                        }
                    }

                    if (footerPageItem != null) {
                        // Removing the footer before adding it keeps exactly one footer, always
                        // last. On the first batch the remove finds nothing.
                        pageItems.remove(footerPageItem);
                        pageItems.add(footerPageItem);
                    }

                    // The list is built on the main thread, where the adapter reads it, and the
                    // adapter is updated in the same step, with no frame in between.
                    pageItemRecyclerViewAdapter.setPageItems(pageItems);
                    pageItemRecyclerViewAdapter.notifyDataSetChanged();
                    refreshPtrFrameLayout.refreshComplete();
                }
            });
        } else {
            // Ends the pull animation even when there is nothing to add.
            refreshPtrFrameLayout.refreshComplete();
        }
    }

    @Override
    public void didLoadRingtonesFinished(RingtonesDataModel handler) {

        refreshPtrFrameLayout.refreshComplete();
    }

    @Override
    public void didLoadRingtonesFail(RingtonesDataModel handler, VolleyError error) {
        refreshPtrFrameLayout.refreshComplete();
        Logger.e("error:%s", error.getMessage());

        // Same rule as the page failure path, except that with content already shown a short
        // network toast is displayed instead.
        if (pageItems.size() == 0 || (pageItems.size() == 1 && pageItems.get(0) == loadMorePageItem)) {
            if (!NetworkUtil.isConnected(getActivity())) {
                loadFailView.setVisibility(View.VISIBLE);
            }
        } else {
            Toast.makeText(getActivity(), R.string.bad_network, Toast.LENGTH_SHORT).show();
            loadFailView.setVisibility(View.GONE);
        }
    }


    //-------------------------------------------------------------------------
    // Pageitem click delegate
    //-------------------------------------------------------------------------
    @Override
    public void clickPageItem(BasePageStyleViewHolder viewHolder, PageItemForwardTypeEnum forwardTypeEnum, SuperPageItem pageItem, int position) {
        super.clickPageItem(viewHolder, forwardTypeEnum, pageItem, position);

        Ringtone ringtone = pageItem.getRingtone();

        // Only this exact class publishes to the full player; subclasses and rows without a
        // ringtone stop after the superclass handling.
        if (pageItem == null || ringtonesDataService == null || ringtone == null || !getClass().getName().equals(RingtonesLoadMorePageFragment.class.getName())) {
            return;
        }

        // A preloaded section with its own ringtones gets a standalone service marked finished
        // over that fixed list, and the player is told not to load more. Otherwise the live paging
        // service is shared and the player may keep loading.
        if (pageItem.getPageItem().getPreload() == 1 && pageItem.getPageItem().getRingtones().size() > 0) {
            RingtonesDataModel ringtoneDS = new RingtonesDataModel(null);
            ringtoneDS.isFinished = true;
            ringtoneDS.ringtones = (ArrayList<Ringtone>) pageItem.getPageItem().getRingtones();
            RingtonesBoxApplication.runtimeStorage.put("RKRingtoneDataServiceForFullPlayer", ringtoneDS);
            RingtonesBoxApplication.runtimeStorage.put("RKRingtoneNeedLoadMoreForFullPlayer", false);
        } else {
            RingtonesBoxApplication.runtimeStorage.put("RKRingtoneDataServiceForFullPlayer", ringtonesDataService);
            RingtonesBoxApplication.runtimeStorage.put("RKRingtoneNeedLoadMoreForFullPlayer", true);
        }

        // The stored soft reference does not keep this fragment strongly reachable. onDestroy
        // clears the slot if it still points here.
        SoftReference<RingtonesLoadMorePageFragment> fragmentReference = new SoftReference<RingtonesLoadMorePageFragment>(this);

        RingtonesBoxApplication.runtimeStorage.put("RKCurrentFragmentForFullPlayer", fragmentReference);

        // The chosen ringtone and its row are published beside the data source for the full player
        // to read.
        RingtonesBoxApplication.runtimeStorage.put("RKRingtoneForFullPlayer", ringtone);
        RingtonesBoxApplication.runtimeStorage.put("RKSuperPageItemForFullPlayer", pageItem);
    }
}
