/*
 * A load-more ringtone page used inside the full player. When isSubFullPlayerFragment is set,
 * reBuildData takes the page's first preload-0 item as the load-more source and adopts a shared
 * RingtonesDataModel left in runtimeStorage; its scroll listener then loads more near the end of
 * the list. setRingtonesDataService registers this fragment as a listener of that model, resets
 * pageItems from localPageItems and replays the model's current ringtones through
 * didLoadRingtonesSuccess. After each refresh-view build, the list scrolls toward the player's
 * current position.
 */
package org.galdalin.kwjzew.view.fragment;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.galdalin.kwjzew.data.network.RingtonesDataModel;

public class RingtoneFullCyclePlayerPageFragment extends RingtonesLoadMorePageFragment {

    /**
     * reBuildData and the scroll listener both read this flag. While it is false, no load-more
     * item is chosen, no data service is adopted and scrolling never loads more.
     */
    public boolean isSubFullPlayerFragment;
    
    public RingtonesDataModel getRingtonesDataService() {
        return ringtonesDataService;
    }

    public void setRingtonesDataService(RingtonesDataModel ringtonesDataService) {
        this.ringtonesDataService = ringtonesDataService;
        this.ringtonesDataService.listenters.add(this);
        if (this.isSubFullPlayerFragment) {
            pageItems.clear();
            if (this.localPageItems != null) {
                pageItems.addAll(this.localPageItems);
            }
            // Passing the model's ringtones as both arguments replays the whole list the model
            // already holds into this page.
            didLoadRingtonesSuccess(this.ringtonesDataService,this.ringtonesDataService.ringtones,this.ringtonesDataService.ringtones);
            this.pageItemRecyclerViewAdapter.isSubFullPlayerFragment = true;
        }
    }

    @Override
    protected void reBuildData() {
        this.recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int lastVisibleItem = ((LinearLayoutManager) recyclerView.getLayoutManager()).findLastVisibleItemPosition();
                int totalItemCount = recyclerView.getLayoutManager().getItemCount();
                // For example, with 20 items, loading starts once item 16 or later is visible
                // while scrolling down; scrolling up, where dy is not positive, never triggers it.
                if ((lastVisibleItem >= totalItemCount - 4) && (dy > 0) && isSubFullPlayerFragment) {
                    loadMore();
                }
            }
        });

        if (this.isSubFullPlayerFragment) {
            for (SuperPageItem superPageItem:this.page.getSuperPageItems()
                 ) {
                // Only the first item with preload 0 is taken; if none has preload 0,
                // loadMorePageItem keeps its earlier value.
                if (superPageItem.getPageItem().getPreload() == 0) {
                    this.loadMorePageItem = superPageItem;
                    break;
                }
            }

            // The model comes from runtimeStorage under RKRingtoneDataServiceForFullPlayer; when
            // that key is absent, no service is set here.
            if (RingtonesBoxApplication.runtimeStorage.get("RKRingtoneDataServiceForFullPlayer") != null) {
                RingtonesDataModel ringtonesDataService = (RingtonesDataModel) RingtonesBoxApplication.runtimeStorage.get("RKRingtoneDataServiceForFullPlayer");
                this.setRingtonesDataService(ringtonesDataService);
            }
        }
    }

    @Override
    protected void buildRefreshView(boolean isAutoRefresh) {
        super.buildRefreshView(isAutoRefresh);

        // move to current playing position
        this.recyclerView.post(new Runnable() {
            @Override
            public void run() {
                // Posting runs this after the current UI work. It targets three rows past the
                // playing one when that row exists: with 20 items and current position 5, it
                // scrolls to 8. With current position 18, 21 is out of range, so it scrolls to 18.
                if ((playerToolerbar.currentPosition + 3) < pageItemRecyclerViewAdapter.getItemCount()) {
                    recyclerView.scrollToPosition(playerToolerbar.currentPosition + 3);
                }
                else {
                    recyclerView.scrollToPosition(playerToolerbar.currentPosition);
                }
            }
        });
    }
}
