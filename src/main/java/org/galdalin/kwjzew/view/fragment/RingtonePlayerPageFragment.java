/*
 * Base fragment for page lists that play ringtones inline. It turns a tapped ringtone row into
 * play, pause or resume on the shared RingtonePlayerManager, and moves playback to the previous or
 * next row of the same list. The shared RingtonePlayerToolbar singleton holds the playing row's
 * position and SuperPageItem. The previous and next methods read these to find neighbours in
 * pageItems, and playNewRingtone updates them through showInViewHolder. Every step that starts a
 * ringtone goes through clickPageItem, which registers this fragment as the manager's listener, so
 * the manager's callbacks land here and are posted to the main thread to update the toolbar. When
 * a ringtone completes and the cycle flag in runtime storage is true, playNextRingtone runs, so a
 * list keeps playing and wraps back to its first row.
 */
package org.galdalin.kwjzew.view.fragment;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.arasthel.asyncjob.AsyncJob;
import com.orhanobut.logger.Logger;

import java.util.List;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.db.DBRingtonesManager;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.galdalin.kwjzew.data.network.RingtoneFeedbackModel;
import org.galdalin.kwjzew.enums.PageItemForwardTypeEnum;
import org.galdalin.kwjzew.enums.PageItemStyleTypeEnum;
import org.galdalin.kwjzew.listenter.RingtonePlayerManagerListenter;
import org.galdalin.kwjzew.manager.RingtonePlayerManager;
import org.galdalin.kwjzew.utils.AWUtils;
import org.galdalin.kwjzew.view.RingtonePlayerToolbar;
import org.galdalin.kwjzew.view.adapter.BasePageStyleViewHolder;
import org.galdalin.kwjzew.view.adapter.PageStyleRingtoneViewHolder;

/**
 * Abstract, so a concrete page fragment supplies the list; pageItems, recyclerView and
 * pageItemRecyclerViewAdapter are used here without being declared, so they are inherited.
 */
public abstract class RingtonePlayerPageFragment extends BasePageFragment implements RingtonePlayerManagerListenter {

    /**
     * 播放组件
     */
    protected RingtonePlayerToolbar playerToolerbar = RingtonePlayerToolbar.getRingtonePlayerToolbar();

    /**
     * 播放上一个铃声
     */
    public void playPreviousRingtone(){
        RingtonePlayerToolbar playerToolbar = RingtonePlayerToolbar.getRingtonePlayerToolbar();
        // currentPosition is the playing row's index as stored by the toolbar, and the neighbour
        // search below treats it as an index into pageItems.
        int currentPosition = playerToolbar.currentPosition;
        int position = currentPosition - 1;
        // An ad row between two ringtones of the list is passed over.
        if (position >= 0 && String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionNativeAdsMini.getIndex()).equals(pageItems.get(position).getLocalStyleType())) {
            // Only a single ad row is stepped over; the row reached is still checked by list name
            // and style below before anything plays.
            position--;
        }
        if (position >= 0) {
            SuperPageItem previousPageItem = pageItems.get(position);

            // An empty ringtone collection on the row reached ends the step with the same
            // first-position toast as running off the top.
            List<Ringtone> ringtones = previousPageItem.getPageItem().getRingtones();
            if (ringtones.size() > 0) {
                // Only a row of the playing list, matched by item name and page name against the
                // toolbar's item, is played; a row of another list leaves playback as it is and
                // shows no toast.
                if (previousPageItem.getPageItem().getName().equals(playerToolbar.superPageItem.getPageItem().getName()) &&
                        previousPageItem.getPageName().equals(playerToolbar.superPageItem.getPageName())) {
                    // The adapter's view type for the row must be a ringtone style and equal the
                    // row's own local style type, so a row that renders as something else is never
                    // played.
                    PageItemStyleTypeEnum styleType = PageItemStyleTypeEnum.getEnumByIndex(pageItemRecyclerViewAdapter.getItemViewType(position));
                    if (AWUtils.isRingtonesStyle(styleType.getIndex()) &&
                            styleType.getIndex() == Integer.parseInt(previousPageItem.getLocalStyleType())) {
                        // findViewByPosition gives null when the row is off screen; the ringtone
                        // then still plays, with a null holder.
                        View childView = recyclerView.getLayoutManager().findViewByPosition(position);
                        if (childView != null) {
                            BasePageStyleViewHolder holder = (BasePageStyleViewHolder) recyclerView.getChildViewHolder(childView);
                            if (holder != null) {
                                // The class names must match exactly, so a subclass does not pass;
                                // playNewRingtone casts any non-null holder to RingtoneViewHolder,
                                // and a visible row with another holder plays nothing.
                                if (holder.getClass().getName().equals(PageStyleRingtoneViewHolder.RingtoneViewHolder.class.getName())) {
                                    this.clickPageItem((BasePageStyleViewHolder) recyclerView.getChildViewHolder(childView), PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone, previousPageItem, position);
                                }
                            }
                        } else {
                            this.clickPageItem(null, PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone, previousPageItem, position);
                        }
                        // All rows are bound again once the playing item may have changed, so
                        // visible rows are redrawn.
                        this.pageItemRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            } else {
                Toast.makeText(getActivity(), R.string.is_first_position, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(getActivity(), R.string.is_first_position, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 播放下个铃声
     */
    public void playNextRingtone(){
        RingtonePlayerToolbar playerToolbar = RingtonePlayerToolbar.getRingtonePlayerToolbar();
        int currentPosition = playerToolbar.currentPosition;
        int position = currentPosition + 1;
        // An ad row between two ringtones of the list is passed over.
        if (position < pageItems.size() && String.valueOf(PageItemStyleTypeEnum.PageItemTypeSectionNativeAdsMini.getIndex()).equals(pageItems.get(position).getLocalStyleType())) {
            position++;
        }
        // This branch needs a next row. With 10 rows and current 8, row 9 plays; with current 9,
        // the wrap-around branch runs instead.
        if (position < pageItems.size()) {
            SuperPageItem nextPageItem = pageItems.get(position);

            Logger.d("s.p.n:%s  t.s.p.n:%s s.n:%s t.s.n:%s",
                    nextPageItem.getPageItem().getName(), playerToolbar.superPageItem.getPageItem().getName(),
                    nextPageItem.getPageName(), playerToolbar.superPageItem.getPageName());

            // A next row from another list (or the nameless load-more footer) means the current
            // row ends its list, so playback wraps to that list's first row.
            if (playerToolbar.superPageItem.getPageItem().getName().equals(nextPageItem.getPageItem().getName()) &&
                    nextPageItem.getPageName().equals(playerToolbar.superPageItem.getPageName())) {
                // Same name and style checks as in playPreviousRingtone, applied to the row after
                // the current one.
                PageItemStyleTypeEnum styleType = PageItemStyleTypeEnum.getEnumByIndex(pageItemRecyclerViewAdapter.getItemViewType(position));
                if (AWUtils.isRingtonesStyle(styleType.getIndex()) &&
                        styleType.getIndex() == Integer.parseInt(nextPageItem.getLocalStyleType())) {
                    View childView = recyclerView.getLayoutManager().findViewByPosition(position);
                    if (childView != null) {
                        BasePageStyleViewHolder holder = (BasePageStyleViewHolder) recyclerView.getChildViewHolder(childView);
                        if (holder != null) {
                            if (holder.getClass().getName().equals(PageStyleRingtoneViewHolder.RingtoneViewHolder.class.getName())) {
                                this.clickPageItem((BasePageStyleViewHolder) recyclerView.getChildViewHolder(childView), PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone, nextPageItem, position);
                            }
                        }
                    } else {
                        this.clickPageItem(null, PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone, nextPageItem, position);
                    }
                    this.pageItemRecyclerViewAdapter.notifyDataSetChanged();
                }
            } else {
                // The current row's style type and list name identify which list to restart from
                // its first row.
                SuperPageItem currentPageItem = pageItems.get(currentPosition);
                if (currentPosition < pageItems.size()) {
                    List<Ringtone> ringtones = currentPageItem.getPageItem().getRingtones();
                    if (ringtones.size() > 0) {
                        // The list's first row is the first row of its name and style, so ad rows
                        // among its ringtones are not counted.
                        int nextPosition = 0;
                        // The scan stops at currentPosition at the latest, because the current row
                        // matches its own style and name. Example: row 0 a banner, rows 1 to 4
                        // ringtones of one list, row 5 another list; with row 4 playing, row 5
                        // differs, the scan skips row 0 and row 1 plays.
                        while (!currentPageItem.getLocalStyleType().equals(pageItems.get(nextPosition).getLocalStyleType()) || !currentPageItem.getPageItem().getName().equals(pageItems.get(nextPosition).getPageItem().getName())) {
                            nextPosition++;
                        }
                        SuperPageItem firstPageItem = pageItems.get(nextPosition);
                        // The restart row must still belong to the toolbar's playing list, by item
                        // name and page name.
                        if (firstPageItem.getPageItem().getName().equals(playerToolbar.superPageItem.getPageItem().getName()) && firstPageItem.getPageName().equals(playerToolbar.superPageItem.getPageName()) ) {
                            PageItemStyleTypeEnum styleType = PageItemStyleTypeEnum.getEnumByIndex(pageItemRecyclerViewAdapter.getItemViewType(nextPosition));
                            if (AWUtils.isRingtonesStyle(styleType.getIndex()) &&
                                    styleType.getIndex() == Integer.parseInt(firstPageItem.getLocalStyleType())) {
                                RelativeLayout childView = (RelativeLayout) recyclerView.getLayoutManager().findViewByPosition(nextPosition);
                                if (childView != null) {
                                    this.clickPageItem((BasePageStyleViewHolder) recyclerView.getChildViewHolder(childView), PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone, firstPageItem, nextPosition);
                                } else {
                                    this.clickPageItem(null, PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone, firstPageItem, nextPosition);
                                }
                            }
                        }
                        // Runs whenever the current list has ringtones, whether or not a row was
                        // played.
                        this.pageItemRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            // Reached when the playing row is the last row of pageItems, or the only row after it
            // is an ad; the list restarts at its first row as in the branch above.
            if (currentPosition < pageItems.size()) {
                SuperPageItem currentPageItem = pageItems.get(currentPosition);
                List<Ringtone> ringtones = currentPageItem.getPageItem().getRingtones();
                if (ringtones.size() > 0) {
                    int nextPosition = 0;
                    while (!currentPageItem.getLocalStyleType().equals(pageItems.get(nextPosition).getLocalStyleType()) || !currentPageItem.getPageItem().getName().equals(pageItems.get(nextPosition).getPageItem().getName())) {
                        nextPosition++;
                    }
                    SuperPageItem firstPageItem = pageItems.get(nextPosition);
                    if (firstPageItem.getPageItem().getName().equals(playerToolbar.superPageItem.getPageItem().getName()) && firstPageItem.getPageName().equals(playerToolbar.superPageItem.getPageName())) {
                        PageItemStyleTypeEnum styleType = PageItemStyleTypeEnum.getEnumByIndex(pageItemRecyclerViewAdapter.getItemViewType(nextPosition));
                        if (AWUtils.isRingtonesStyle(styleType.getIndex()) &&
                                styleType.getIndex() == Integer.parseInt(firstPageItem.getLocalStyleType())) {
                            RelativeLayout childView = (RelativeLayout) recyclerView.getLayoutManager().findViewByPosition(nextPosition);
                            if (childView != null) {
                                this.clickPageItem((BasePageStyleViewHolder) recyclerView.getChildViewHolder(childView), PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone, firstPageItem, nextPosition);
                            } else {
                                this.clickPageItem(null, PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone, firstPageItem, nextPosition);
                            }
                        }
                    }
                    this.pageItemRecyclerViewAdapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**************************** 播放器 相关*******************************/

    private void playNewRingtone(RingtonePlayerManager ringtonePlayerManager, BasePageStyleViewHolder holder, SuperPageItem pageItem, int position, boolean animationIconState) {
        // The old ringtone is stopped first, and the listener is set so this fragment receives the
        // callbacks for the new one.
        ringtonePlayerManager.stop();
        ringtonePlayerManager.setListenter(this);

        // The old row's indicators must be cleared before showInViewHolder replaces
        // currentRingtoneViewHolder; done afterwards, the new row would be reset instead.
        if (playerToolerbar.currentRingtoneViewHolder != null) {
            playerToolerbar.currentRingtoneViewHolder.getProgressView().setProgress(0);
            playerToolerbar.currentRingtoneViewHolder.getProgressView().setVisibility(View.INVISIBLE);
            playerToolerbar.currentRingtoneViewHolder.getStateImageView().setVisibility(View.INVISIBLE);
            playerToolerbar.setPlayState();
        }

        // A null holder means the row is off screen, and the full-player flag is then false;
        // otherwise the flag comes from the holder.
        if (holder == null) {
            playerToolerbar.showInViewHolder(pageItem, null, position, animationIconState, false);
        } else {
            playerToolerbar.showInViewHolder(pageItem, (PageStyleRingtoneViewHolder.RingtoneViewHolder) holder, position, animationIconState, ((PageStyleRingtoneViewHolder.RingtoneViewHolder) holder).isSubFullPlayerFragment);
        }
        // Read after showInViewHolder, so it refers to the row now playing, when the toolbar holds
        // one.
        if (playerToolerbar.currentRingtoneViewHolder != null) {
            playerToolerbar.currentRingtoneViewHolder.getProgressView().setVisibility(View.VISIBLE);
            playerToolerbar.currentRingtoneViewHolder.getStateImageView().setVisibility(View.VISIBLE);
        }

        // Playback starts only after the row is shown. The listen feedback then sends the
        // ringtone's full name and its list name, which is empty when the item has no page item.
        ringtonePlayerManager.playRingtoneByUrl(pageItem.getRingtone());
        String pagename = "";
        if (pageItem != null) {
            if (pageItem.getPageItem() != null) {
                pagename = pageItem.getPageItem().getName();
            }
        }
        new RingtoneFeedbackModel().feedbackListen(pageItem.getRingtone().getFullname(), pagename);
    }

    @Override
    public void didPlayerStart(RingtonePlayerManager ringtonePlayerManager) {
        // Each player callback is posted to the main thread, because the toolbar updates views and
        // Android allows that only on the main thread.
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                // Start and resume both call setPauseState, while pause calls setPlayState, so the
                // toolbar state named is the opposite of what the player is doing.
                playerToolerbar.setPauseState();
            }
        });
    }

    @Override
    public void didPlayerStop(RingtonePlayerManager ringtonePlayerManager) {
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                playerToolerbar.setStopState();
            }
        });
    }

    @Override
    public void didPlayerPause(RingtonePlayerManager ringtonePlayerManager) {
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                playerToolerbar.setPlayState();
            }
        });
    }

    @Override
    public void didPlayerResume(RingtonePlayerManager ringtonePlayerManager) {
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                playerToolerbar.setPauseState();
            }
        });
    }

    @Override
    public void didPlayerComplete(RingtonePlayerManager ringtonePlayerManager) {
        Logger.d("complete");
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                playerToolerbar.setCompleteState();

                // When the key is absent or false, playback ends with the ringtone; the cast
                // expects a Boolean to be stored under the key.
                Object isCycleObject = RingtonesBoxApplication.runtimeStorage.get("RKISCyclePlayer");
                if (isCycleObject != null) {
                    boolean isCycle = (boolean) isCycleObject;
                    if (isCycle) {
                        // Runs on the main thread, where playNextRingtone can read and rebind the
                        // RecyclerView rows.
                        playNextRingtone();
                    }
                }
            }
        });
    }

    @Override
    public void didPlayerProgress(RingtonePlayerManager ringtonePlayerManager, final float progress) {
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                playerToolerbar.setProgressState(progress);
            }
        });
    }

    @Override
    public void didPlayerDownloadFinished(RingtonePlayerManager ringtonePlayerManager) {
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                playerToolerbar.setDownloadFinished();
            }
        });
    }

    /**************************** 点击铃声行 *******************************/
    @Override
    public void clickPageItem(final BasePageStyleViewHolder holder, final PageItemForwardTypeEnum forwardType, final SuperPageItem pageItem, final int position) {

        // Only the play type is handled here; every other forward type goes to BasePageFragment's
        // handling unchanged.
        if (forwardType != PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone) {
            super.clickPageItem(holder, forwardType, pageItem, position);
        } else {
            Ringtone ringtone = pageItem.getRingtone();
            // Every play tap points the shared toolbar at this fragment's activity and clears
            // needAutoSet, before the play state is decided.
            RingtonePlayerToolbar.getRingtonePlayerToolbar().activity = getActivity();
            RingtonePlayerToolbar.getRingtonePlayerToolbar().needAutoSet = false;
            //加入历史记录
            DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.ListenHistory, ringtone);
            RingtonePlayerManager ringtonePlayerManager = RingtonePlayerManager.getRingtonePlayerManager();
            ringtonePlayerManager.setListenter(this);
            // With no current URL nothing has played yet, so the tapped ringtone starts fresh with
            // the icon animation on.
            if (ringtonePlayerManager.getCurrentUrl() != null) {
                // When isCurrentPlayList reports the tapped item, the tap toggles it: stopped
                // replays it through playNewRingtone without icon animation, paused resumes it,
                // and playing pauses it.
                if (RingtonePlayerToolbar.getRingtonePlayerToolbar().isCurrentPlayList(pageItem, false)) {
                    if (ringtonePlayerManager.isStop()) {
                        playNewRingtone(ringtonePlayerManager, holder, pageItem, position, false);
                    } else if (ringtonePlayerManager.isPause()) {
                        ringtonePlayerManager.start();
                    } else {
                        ringtonePlayerManager.pause();
                    }
                } else {
                    // A different item stops whatever is loaded and plays the tapped ringtone with
                    // the icon animation on.
                    playNewRingtone(ringtonePlayerManager, holder, pageItem, position, true);
                }
            } else {
                playNewRingtone(ringtonePlayerManager, holder, pageItem, position, true);
            }
        }
    }
}
