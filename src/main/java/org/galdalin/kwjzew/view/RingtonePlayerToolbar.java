/*
 * Keeps one action toolbar with like, set, crbt, share and info buttons, and moves it onto
 * whichever ringtone row is current. It also relays the player's play, pause, stop, complete and
 * progress states to that row and to a full-player fragment held by soft reference. A caller binds
 * an item with showInViewHolder and must set the activity field before any button can open a
 * dialog or page. If the user asks to set or download a ringtone before its cached file is
 * complete, the request is stored in needAutoSet, autoSetType and needDownload, and
 * setDownloadFinished carries it out later. Share results come back through the
 * PlatformActionListener callbacks, which post their UI work to the main thread.
 */
package org.galdalin.kwjzew.view;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.arasthel.asyncjob.AsyncJob;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.DialogPlusBuilder;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.orhanobut.logger.Logger;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.HashMap;

import org.galdalin.kwjzew.AppConstants;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.activity.BasePagesActivity;
import org.galdalin.kwjzew.activity.ContactSearchActivity;
import org.galdalin.kwjzew.activity.ForwardPagesActivity;
import org.galdalin.kwjzew.activity.RingtonesBoxMainActivity;
import org.galdalin.kwjzew.activity.WebViewActivity;
import org.galdalin.kwjzew.data.db.DBRingtonesManager;
import org.galdalin.kwjzew.data.entity.Keyword;
import org.galdalin.kwjzew.data.entity.Page;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.galdalin.kwjzew.data.network.RingtoneFeedbackModel;
import org.galdalin.kwjzew.enums.PageItemForwardTypeEnum;
import org.galdalin.kwjzew.manager.AWShareCenter;
import org.galdalin.kwjzew.manager.FlurryManager;
import org.galdalin.kwjzew.manager.PageItemForwardManager;
import org.galdalin.kwjzew.manager.RingtoneDownloadManager;
import org.galdalin.kwjzew.manager.RingtonePlayerManager;
import org.galdalin.kwjzew.manager.SystemRingtoneManager;
import org.galdalin.kwjzew.service.AWConfig;
import org.galdalin.kwjzew.utils.ScreenUtil;
import org.galdalin.kwjzew.view.adapter.PageStyleLocalViewHolder;
import org.galdalin.kwjzew.view.adapter.PageStyleRingtoneViewHolder;
import org.galdalin.kwjzew.view.fragment.RingtoneFullPlayerPagesFragment;
import org.galdalin.kwjzew.view.fragment.RingtonesLoadMorePageFragment;

/**
 * Handles clicks from the five toolbar buttons and the share results for shares it starts itself,
 * so every action ends up in this one object.
 */
public class RingtonePlayerToolbar implements View.OnClickListener, PlatformActionListener {

    /**
     * Volatile so the double-checked locking in getRingtonePlayerToolbar never hands another
     * thread a reference to a half-built instance.
     */
    private static volatile RingtonePlayerToolbar ringtonePlayerToolbar;


    /**
     * Root of the toolbar layout, inflated once and reused; showInViewHolder detaches it from one
     * row and attaches it to the next instead of inflating a copy.
     */
    LinearLayout contentViewLayout;

    ImageButton likeButton;
    ImageButton setButton;
    ImageButton crbtButton;
    ImageButton shareButton;
    ImageButton infoButton;

    /**
     * Both dialog content holders are created on first use and then reused, refreshed through
     * updateData each time their dialog opens.
     */
    PageStyleLocalViewHolder.RingtoneShareViewHolder shareViewHolder;
    PageStyleLocalViewHolder.RingtoneInfoViewHolder ringtoneInfoViewHolder;

    private Ringtone ringtone;

    /**
     * The row that hosts the toolbar and receives state updates; showInViewHolder replaces it and
     * can set it to null.
     */
    public PageStyleRingtoneViewHolder.RingtoneViewHolder currentRingtoneViewHolder;
    /**
     * Assigned outside this code; whenever this reference is non-null, the ringtone and state
     * methods forward to the fragment it holds.
     */
    public SoftReference<RingtoneFullPlayerPagesFragment> fullPlayerPagesFragmentSoftReference;
    /**
     * Rebuilt from the current row's load-more page on each showInViewHolder; callers check that
     * the referent is still present before using it.
     */
    public SoftReference<RingtonesLoadMorePageFragment> loadMorePageFragmentSoftReference;

    /**
     * Context for every dialog and started activity; showShare, showRingtoneInfo,
     * setRingtoneForDevice and setCrbt do nothing while it is null.
     */
    public Activity activity;
    public SuperPageItem superPageItem;
    public int currentPosition;
    DialogPlus shareDialogPlus;
    /**
     * Set when the user picks download before the cached file is complete; setDownloadFinished
     * copies the file and clears it.
     */
    public boolean needDownload;
    /**
     * Together with autoSetType, records a set request made during download; autoSetType holds
     * AppConstants.RINGTONE, NOTIFICATION or ALARM.
     */
    public boolean needAutoSet;
    public int autoSetType;



    /**
     * The last slide-in animation, kept so the next showInViewHolder can cancel it before the view
     * moves to another row.
     */
    private TranslateAnimation ta;
    /**
     * Left offset in pixels taken from the row's getToolbarX; it is stored so later layout and
     * animation code can reuse the last row's value even when no row is bound.
     */
    private float px;


    /**
     * Inflates with the application context rather than an activity, because the singleton
     * outlives any one screen; all five buttons share this as their listener.
     */
    private RingtonePlayerToolbar(){

        contentViewLayout = (LinearLayout)View.inflate(RingtonesBoxApplication.getInstance(), R.layout.view_ringtone_player_toolbar, null);

        likeButton = (ImageButton)contentViewLayout.findViewById(R.id.toolbar_like);
        likeButton.setOnClickListener(this);

        setButton = (ImageButton)contentViewLayout.findViewById(R.id.toolbar_set);
        setButton.setOnClickListener(this);

        crbtButton = (ImageButton)contentViewLayout.findViewById(R.id.toolbar_crbt);
        crbtButton.setOnClickListener(this);

        shareButton = (ImageButton)contentViewLayout.findViewById(R.id.toolbar_share);
        shareButton.setOnClickListener(this);

        infoButton = (ImageButton)contentViewLayout.findViewById(R.id.toolbar_info);
        infoButton.setOnClickListener(this);

    }

    /**
     * Double-checked locking: the unsynchronized first check skips the lock once the instance
     * exists, and the second check inside the lock stops two racing threads from each creating
     * one.
     */
    public static RingtonePlayerToolbar getRingtonePlayerToolbar(){

        if (ringtonePlayerToolbar == null){

            synchronized (RingtonePlayerToolbar.class){

                if (ringtonePlayerToolbar == null){

                    ringtonePlayerToolbar = new RingtonePlayerToolbar();
                }
            }
        }

        return ringtonePlayerToolbar;
    }

    /**
     * With isSubFullPlayerFragment true, the toolbar is not moved and the like icon is not
     * refreshed; only the bound item, row reference, position and crbt button change.
     */
    public void showInViewHolder(SuperPageItem superPageItem, PageStyleRingtoneViewHolder.RingtoneViewHolder viewHolder, int pos, boolean isanimation, boolean isSubFullPlayerFragment){

        // Stops a slide-in still running on the old row so it cannot finish on a view that is
        // about to be re-parented.
        if (ta != null)
            ta.cancel();

        if (contentViewLayout != null)
            contentViewLayout.clearAnimation();

        // Detaches the toolbar from the previous row before the new row is stored, because
        // removeToolbarView is called on the old holder.
        if (currentRingtoneViewHolder != null){

            currentRingtoneViewHolder.removeToolbarView();
        }

        this.superPageItem = superPageItem;

        // Goes through setRingtone rather than the field so an attached full-player fragment
        // switches to the new ringtone as well.
        setRingtone(superPageItem.getRingtone());

        currentRingtoneViewHolder = viewHolder;

        if (currentRingtoneViewHolder != null){

            loadMorePageFragmentSoftReference = new SoftReference<RingtonesLoadMorePageFragment>(currentRingtoneViewHolder.getCurrentPlayerLoadMorePage());
        }

        currentPosition = pos;

        if (!isSubFullPlayerFragment){

            showToolbar(isanimation);

            resetLikeButton();

        }

        // Config value "rt_open_crbt2" defaults to 1. The button shows only when the item has a
        // ringtone and the value is exactly 1; a value of 0 or 2 hides it.
        int isOpenCrbgt = AWConfig.getIntByName("rt_open_crbt2", 1);

        if (superPageItem.getRingtone() != null && isOpenCrbgt == 1){

            crbtButton.setVisibility(View.VISIBLE);
        }

        else{

            crbtButton.setVisibility(View.GONE);
        }

    }


    //判断两个列表是否相同
    public boolean isCurrentPlayList(SuperPageItem superPageItem, boolean isSubFullPlayerFragment){

        // Starts as true and is switched to false by the first mismatch found; if no sort values
        // are present on either side, a name, page and URL match is enough for true.
        boolean isEqual = true;

        // Inside the full-player fragment, the same ringtone URL as the bound item counts as the
        // same list, whatever page it came from.
        if (isSubFullPlayerFragment && superPageItem.getRingtone().getUrl().equals(this.superPageItem.getRingtone().getUrl()))
            return true;

        // Needs the same page item name, the same page name, and a ringtone URL equal to the
        // player's current URL; any one failing gives false. It reads the static instance, which
        // for this singleton is the same object as this.
        if (superPageItem.getPageItem().getName().equals(ringtonePlayerToolbar.superPageItem.getPageItem().getName())
                && superPageItem.getPageName().equals(ringtonePlayerToolbar.superPageItem.getPageName())
                && superPageItem.getRingtone().getUrl().equals(RingtonePlayerManager.getRingtonePlayerManager().getCurrentUrl())){

            // When both sides have a category sort, that sort alone decides: different sorts give
            // false, and the page item sort is not checked.
            if (superPageItem.getCategory() != null
                    && ringtonePlayerToolbar.superPageItem.getCategory() != null
                    && superPageItem.getCategory().getSort() != null
                    && ringtonePlayerToolbar.superPageItem.getCategory().getSort() != null){

                if (!superPageItem.getCategory().getSort().equals(ringtonePlayerToolbar.superPageItem.getCategory().getSort())){

                    isEqual = false;
                }
            }

            else if (superPageItem.getPageItem().getSort() != null && ringtonePlayerToolbar.superPageItem.getPageItem().getSort() != null){

                // With equal page item sorts, the section index must also match; for example the
                // same sort in sections 0 and 2 gives false. Different sorts give false straight
                // away.
                if (superPageItem.getPageItem().getSort().equals(ringtonePlayerToolbar.superPageItem.getPageItem().getSort())){

                    if (superPageItem.getSectionIndex() != ringtonePlayerToolbar.superPageItem.getSectionIndex()){

                        isEqual = false;
                    }
                }

                else{

                    isEqual = false;
                }
            }

        }

        else{

            isEqual = false;
        }

        return isEqual;
    }


    public Ringtone getRingtone() {
        return ringtone;
    }

    /**
     * Besides storing the value, pushes the ringtone to the full-player fragment when one is
     * attached, so both views show the same item.
     */
    public void setRingtone(Ringtone ringtone) {
        this.ringtone = ringtone;


        if (fullPlayerPagesFragmentSoftReference != null){
            fullPlayerPagesFragmentSoftReference.get().changeRingtone(ringtone);
        }

    }

    /*
     * 定义根据播放器状态的UI状态改变
     * 当前主要是对播放器状态图标的图像进行改变
     */
    public void setStopState(){

        //首页播放状态
        if (currentRingtoneViewHolder != null){
            // A stopped player shows the play icon in the row, so the user can start it again.
            currentRingtoneViewHolder.getStateImageView().setImageResource(R.drawable.icon_play);
        }

        //详情页播放状态
        if (fullPlayerPagesFragmentSoftReference != null){

            fullPlayerPagesFragmentSoftReference.get().setPlayState();
        }

        // Also refreshes the full-player control of the hosting activity or fragment, reached
        // through the load-more page.
        resetPlayFlagAnimation();
    }

    /*
     * 播放结束
     *
     */
    public void setCompleteState(){

        // Fills the row's progress view to 1000, its full scale (setProgressState maps 0..1 to
        // 0..1000), before the view is hidden below.
        if (currentRingtoneViewHolder != null){

            currentRingtoneViewHolder.getProgressView().setProgress(1000);
        }

        if (fullPlayerPagesFragmentSoftReference != null){

            fullPlayerPagesFragmentSoftReference.get().setProgressState(1.0f);
        }

        //首页播放状态
        if (currentRingtoneViewHolder != null){
            currentRingtoneViewHolder.getStateImageView().setImageResource(R.drawable.icon_play);
            currentRingtoneViewHolder.getProgressView().setVisibility(View.GONE);
        }

        //详情页播放状态
        if (fullPlayerPagesFragmentSoftReference != null){

            fullPlayerPagesFragmentSoftReference.get().setPlayState();
        }

    }

    /**
     * Sets the row to icon_play, the same image setStopState uses, and then updates the full
     * player and the hosting activity's control.
     */
    public void setPlayState(){

        //首页播放状态
        if (currentRingtoneViewHolder != null){

            currentRingtoneViewHolder.getStateImageView().setImageResource(R.drawable.icon_play);
        }

        //详情页播放状态
        if (fullPlayerPagesFragmentSoftReference != null){

            fullPlayerPagesFragmentSoftReference.get().setPlayState();
        }

        resetPlayFlagAnimation();
    }

    /**
     * The only state method that shows icon_pause in the row; setCrbt uses it after pausing
     * playback.
     */
    public void setPauseState(){

        if (currentRingtoneViewHolder != null){

            currentRingtoneViewHolder.getStateImageView().setImageResource(R.drawable.icon_pause);
        }

        if (fullPlayerPagesFragmentSoftReference != null) {

            fullPlayerPagesFragmentSoftReference.get().setPauseState();
        }

        resetPlayFlagAnimation();
    }

    /*
     * 播放器进度更新时的状态
     */
    public void setProgressState(float progress){

        // Scales the 0..1 fraction to the 0..1000 range of the row's progress view; 0.25 becomes
        // 250, and the int cast truncates, so 0.9996 becomes 999.
        if (currentRingtoneViewHolder != null){

            currentRingtoneViewHolder.getProgressView().setProgress((int)(1000 * progress));
        }


        if (fullPlayerPagesFragmentSoftReference != null){

            fullPlayerPagesFragmentSoftReference.get().setProgressState(progress);
        }
    }


    /**
     * Carries out requests deferred while the cache was downloading. The auto-set runs before the
     * download copy, so if both flags are set, the sound is applied and the file is also copied
     * out in one call.
     */
    public void setDownloadFinished(){

        if (needAutoSet){
            final RingtonesBoxApplication baseApplication = RingtonesBoxApplication.getInstance();
            DBRingtonesManager dbRingtonesManager = DBRingtonesManager.getDBRingtonesManager();
            // The cached file path is the player's cache directory and file name joined with "/";
            // the set dialog and the contact flow build it the same way.
            String path = String.format("%s/%s", RingtonePlayerManager.getRingtonePlayerManager().getCachePath(),
                    RingtonePlayerManager.getRingtonePlayerManager().getCacheName());

            // Each branch sets the system sound of one type, shows the matching success toast and
            // records the matching history table.
            if (autoSetType == AppConstants.RINGTONE){
                SystemRingtoneManager.getSystemRingtoneManager().setVoice(path, AppConstants.RINGTONE);

                Toast.makeText(baseApplication, baseApplication.getResources().getText(R.string.set_call_success), Toast.LENGTH_SHORT).show();

                dbRingtonesManager.addHistory(DBRingtonesManager.SetCallHistory, ringtone);

            }

            else if (autoSetType == AppConstants.NOTIFICATION){
                SystemRingtoneManager.getSystemRingtoneManager().setVoice(path, AppConstants.NOTIFICATION);

                Toast.makeText(baseApplication, baseApplication.getResources().getText(R.string.set_message_success), Toast.LENGTH_SHORT).show();

                dbRingtonesManager.addHistory(DBRingtonesManager.SetNotificationHistory, ringtone);

            }

            else if (autoSetType == AppConstants.ALARM){
                SystemRingtoneManager.getSystemRingtoneManager().setVoice(path, AppConstants.ALARM);

                Toast.makeText(baseApplication, baseApplication.getResources().getText(R.string.set_alarm_success), Toast.LENGTH_SHORT).show();
                dbRingtonesManager.addHistory(DBRingtonesManager.SetAlarmHistory, ringtone);

            }

            // Cleared even when autoSetType matched none of the three branches, so a stale request
            // cannot fire on a later download.
            needAutoSet = false;
        }

        if (needDownload){

            RingtonesBoxApplication baseApplication = RingtonesBoxApplication.getInstance();
            DBRingtonesManager dbRingtonesManager = DBRingtonesManager.getDBRingtonesManager();
            // Copies the cached file into the download folder; the boolean result alone picks the
            // success or failure toast.
            boolean copied = RingtoneDownloadManager.getRingtoneDownloadManager().copyRigntoneToDownload(RingtonePlayerManager.getRingtonePlayerManager().getCachePath(), RingtonePlayerManager.getRingtonePlayerManager().getCacheName());

            if (copied){

                String text = (String)baseApplication.getResources().getText(R.string.download_ringtone_success);
                // The success string holds a format placeholder, filled here with the download
                // folder so the toast tells the user where the file went.
                String successText = String.format(text, RingtoneDownloadManager.getRingtoneDownloadManager().getDownloadPath());
                Toast.makeText(baseApplication, successText, Toast.LENGTH_SHORT).show();

                dbRingtonesManager.addHistory(DBRingtonesManager.DownloadHistory, ringtone);
            }

            else{

                Toast.makeText(baseApplication, baseApplication.getResources().getText(R.string.download_ringtone_fail), Toast.LENGTH_SHORT).show();
            }

            // Cleared after success and after failure alike; a failed copy is not retried by a
            // later download.
            needDownload = false;
        }
    }



    /**
     * Reaches the screen hosting the load-more page. A BasePagesActivity resets its own
     * full-player control, and the main activity passes the reset to its current fragment; the two
     * checks run independently.
     */
    private void resetPlayFlagAnimation(){

        //滚动播放按钮
        if (loadMorePageFragmentSoftReference != null && loadMorePageFragmentSoftReference.get() != null){

            Activity activity = loadMorePageFragmentSoftReference.get().getActivity();

            if (activity != null && activity instanceof BasePagesActivity){

                ((BasePagesActivity)activity).resetFullPlayerState();
            }

            if (activity != null && activity instanceof RingtonesBoxMainActivity){

                ((RingtonesBoxMainActivity)activity).getCurrentFragment().resetFullPlayerState();

            }

        }
    }

    /**
     * Forwards to the load-more list first and then to the full player, so either one that is
     * active moves to the previous ringtone.
     */
    public void playPreviousRingtone(){

        if (loadMorePageFragmentSoftReference != null && loadMorePageFragmentSoftReference.get() != null) {

            loadMorePageFragmentSoftReference.get().playPreviousRingtone();
        }

        if (fullPlayerPagesFragmentSoftReference != null){

            fullPlayerPagesFragmentSoftReference.get().playPreviousRingtone();
        }

    }

    /**
     * Same order as playPreviousRingtone, but moves to the next ringtone.
     */
    public void playNextRingtone(){

        if (loadMorePageFragmentSoftReference != null && loadMorePageFragmentSoftReference.get() != null) {

            loadMorePageFragmentSoftReference.get().playNextRingtone();
        }

        if (fullPlayerPagesFragmentSoftReference != null){

            fullPlayerPagesFragmentSoftReference.get().playNextRingtone();
        }

    }









    /**
     * With a row bound, the toolbar is re-parented into that row and may slide in from the right;
     * with no row, only the layout params are rebuilt from the stored px.
     */
    private void showToolbar(boolean isanimation){

        RingtonesBoxApplication baseApplication = RingtonesBoxApplication.getInstance();

        // Screen width in pixels, used for the toolbar's width and, minus px, for its height.
        float w = ScreenUtil.getScreenWidth(baseApplication);

        if (currentRingtoneViewHolder != null){

            // Removes the toolbar from the current row; the parent check below then handles any
            // other parent it still has, which must be a RelativeLayout for the cast to work.
            removeToolbar();

            // Needed because hideAnimation leaves the view GONE, and a reused toolbar would
            // otherwise stay invisible.
            contentViewLayout.setVisibility(View.VISIBLE);

            px = currentRingtoneViewHolder.getToolbarX();

            if (contentViewLayout != null && contentViewLayout.getParent() != null){

                ((RelativeLayout)contentViewLayout.getParent()).removeView(contentViewLayout);
            }

            // Example with a 1080 px screen and px 300: the params are 1080 wide and 780 high, and
            // start with a left margin of 1080, which places the toolbar just off the right edge.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)(w - px));

            params.leftMargin = (int)w;

            contentViewLayout.setLayoutParams(params);

            currentRingtoneViewHolder.addToolbarView(contentViewLayout);

            // Changes the params object that is already attached, so the next layout pass puts the
            // toolbar at px; 300 in the example above.
            params.setMargins((int)px, 0, 0, 0);

            if (isanimation){

                // Animates from a 1080 px offset to zero over 500 ms, so the toolbar appears to
                // slide in from the right edge to its final margin.
                ta = new TranslateAnimation(w, 0, 0, 0);
                ta.setDuration(500);
                ta.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {


                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                contentViewLayout.startAnimation(ta);
            }

        }

        else{

            // With no row to host it, the view is not re-attached; its params are set again from
            // the last px so the size and margin stay consistent.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)w, (int)(w - px));

            params.setMargins((int)px, 0, 0, 0);

            contentViewLayout.setLayoutParams(params);

        }
    }

    /**
     * Moves the toolbar horizontally by rewriting leftMargin; if the view has no layout params
     * yet, nothing changes.
     */
    private void changeContentViewOffsetX(int x){

        RelativeLayout.LayoutParams contentViewLayoutLayoutParams = (RelativeLayout.LayoutParams)contentViewLayout.getLayoutParams();

        if (contentViewLayoutLayoutParams != null){

            contentViewLayoutLayoutParams.leftMargin = x;
            contentViewLayout.setLayoutParams(contentViewLayoutLayoutParams);
        }

    }

    /**
     * Returns the current leftMargin, or 0 if the view has no layout params.
     */
    private int getContentViewOffsetX(){

        int offsetX = 0;

        RelativeLayout.LayoutParams contentViewLayoutLayoutParams = (RelativeLayout.LayoutParams)contentViewLayout.getLayoutParams();

        if (contentViewLayoutLayoutParams != null){

            offsetX = contentViewLayoutLayoutParams.leftMargin;
        }

        return offsetX;
    }

    /**
     * Sets the margin to px first; getLeft still reports the old laid-out position, so the
     * animation starts from the old spot. For example, left 500 and px 300 start the slide 200 px
     * to the right and end at the new position.
     */
    private void resetAnimation (){

        changeContentViewOffsetX((int)px);

        TranslateAnimation translateAnimation = new TranslateAnimation(contentViewLayout.getLeft() - getContentViewOffsetX(), 0, 0, 0);
        translateAnimation.setDuration(500);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                // Applies px again once the animation ends, so the final layout matches the last
                // frame.
                changeContentViewOffsetX((int)px);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        contentViewLayout.startAnimation(translateAnimation);

    }

    /**
     * The view is set GONE at once, and the very short 10 ms animation only delays detaching it
     * from the row until the end callback.
     */
    private void hideAnimation(){

        contentViewLayout.setVisibility(View.GONE);

        RingtonesBoxApplication baseApplication = RingtonesBoxApplication.getInstance();

        float w = ScreenUtil.getScreenWidth(baseApplication);

        // Starts from the distance between the current margin and px, and moves by the screen
        // width to the right.
        TranslateAnimation translateAnimation = new TranslateAnimation(getContentViewOffsetX() - px, w, 0, 0);
        translateAnimation.setDuration(10);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                removeToolbar();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        contentViewLayout.startAnimation(translateAnimation);
    }

    /**
     * Removes the toolbar only from the bound row's content view; with no row bound, it stays in
     * any other parent it has.
     */
    private void removeToolbar(){

        if (currentRingtoneViewHolder != null){

            currentRingtoneViewHolder.getContentView().removeView(contentViewLayout);
        }
    }

    @Override
    public void onClick(View v) {


        // Each branch records a "RingtoneAction" analytics event whose label names the button.
        switch (v.getId()){

            case R.id.toolbar_like:

                // The page item name is sent as the feedback tag; an empty string is used when no
                // page item is bound.
                String tagName = "";

                if (superPageItem != null && superPageItem.getPageItem() != null){

                    tagName = superPageItem.getPageItem().getName();
                }

                // Toggles the like: a ringtone already in like history is removed and reported as
                // "delete", otherwise it is added and reported as "add"; the icon is then
                // refreshed from the database.
                if (DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.LikeHistory, ringtone)){

                    DBRingtonesManager.getDBRingtonesManager().remove(DBRingtonesManager.LikeHistory, ringtone);

                    new RingtoneFeedbackModel().feedbackFavorite(ringtone.getFullname(), "delete", tagName);
                }

                else{

                    DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.LikeHistory, ringtone);

                    new RingtoneFeedbackModel().feedbackFavorite(ringtone.getFullname(), "add", tagName);
                }



                resetLikeButton();

                FlurryManager.onEvent("RingtoneAction", "Like");
                break;

            case R.id.toolbar_set:

                setRingtoneForDevice();

                FlurryManager.onEvent("RingtoneAction", "Set");
                break;

            case R.id.toolbar_crbt:

                setCrbt(ringtone);

                FlurryManager.onEvent("RingtoneAction", "SetCrbt");
                break;

            case R.id.toolbar_share:

                showShare(ringtone);

                FlurryManager.onEvent("RingtoneAction", "Share");
                break;

            case R.id.toolbar_info:

                showRingtoneInfo(ringtone);

                FlurryManager.onEvent("RingtoneAction", "Info");
                break;

        }

    }

    /**
     * Opens a bottom sheet of share targets for the given ringtone, using the shared content
     * holder refreshed with its data.
     */
    private void showShare(Ringtone ringtone){

        if (activity != null){

            if (shareViewHolder == null){

                shareViewHolder = new PageStyleLocalViewHolder.RingtoneShareViewHolder(View.inflate(RingtonesBoxApplication.getInstance(), R.layout.view_ringtone_share, null));
            }

            shareViewHolder.updateData(ringtone);


            DialogPlusBuilder builder = DialogPlus.newDialog(activity);
            builder.setHeader(R.layout.view_dialog_setringtone_header);
            builder.setFooter(R.layout.view_dialog_setringtone_footer);
            builder.setContentHolder(shareViewHolder);
            builder.setGravity(Gravity.BOTTOM);
            builder.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(DialogPlus dialogPlus, View view) {

                    RingtonesBoxApplication baseApplication = RingtonesBoxApplication.getInstance();

                    // The share subtitle is the name alone, or "name · description" when a
                    // non-empty description exists; a ringtone named Rain described as Piano gives
                    // "Rain · Piano".
                    String subTitle = ringtone.getName();

                    if (ringtone.getDescription() != null && !"".equals(ringtone.getDescription())){

                        subTitle = String.format("%s · %s", ringtone.getName(), ringtone.getDescription());
                    }

                    String shareText = subTitle;
                    String subIcon = ringtone.getIcon();
                    String musicUrl = ringtone.getUrl();
                    String platName = null;


                    // Each share button maps to a platform name constant; cancel only dismisses
                    // and leaves platName null, and an unlisted view id does nothing.
                    switch (view.getId()){

                        case R.id.ringtone_share_image_weixin:

                            platName = Wechat.NAME;
                            break;

                        case R.id.ringtone_share_image_weixinfriends:

                            platName = WechatMoments.NAME;
                            break;

                        case R.id.ringtone_share_image_sina:

                            platName = SinaWeibo.NAME;
                            break;

                        case R.id.ringtone_share_image_qq:

                            platName = QQ.NAME;
                            break;

                        case R.id.ringtone_share_image_qzone:

                            platName = QZone.NAME;
                            break;

                        case R.id.ringtone_share_image_message:

                            platName = ShortMessage.NAME;
                            break;

                        case R.id.ringtone_share_image_donwload_ringtone:

                            // The localized download label acts as a marker that is checked below,
                            // and it sends the click to the copy path instead of a share platform.
                            platName = baseApplication.getString(R.string.aw_download_ringtone);
                            break;

                        case R.id.view_setringtone_footer_cancel:

                            dialogPlus.dismiss();
                            break;
                    }

                    if (platName != null){

                        if (platName.contentEquals(baseApplication.getString(R.string.aw_download_ringtone))){

                            RingtonePlayerManager playerManager = RingtonePlayerManager.getRingtonePlayerManager();
                            DBRingtonesManager dbRingtonesManager = DBRingtonesManager.getDBRingtonesManager();
                            //如果下载已经完成
                            if (playerManager.isDownloadFinished()){

                                // Copies the cached file out at once, with the same toast and
                                // history steps that setDownloadFinished uses for a deferred
                                // download.
                                boolean copied = RingtoneDownloadManager.getRingtoneDownloadManager().copyRigntoneToDownload(RingtonePlayerManager.getRingtonePlayerManager().getCachePath(), RingtonePlayerManager.getRingtonePlayerManager().getCacheName());

                                if (copied){

                                    String text = (String)baseApplication.getResources().getText(R.string.download_ringtone_success);
                                    String successText = String.format(text, RingtoneDownloadManager.getRingtoneDownloadManager().getDownloadPath());
                                    Toast.makeText(baseApplication, successText, Toast.LENGTH_SHORT).show();
                                    dbRingtonesManager.addHistory(DBRingtonesManager.DownloadHistory, ringtone);
                                }

                                else{

                                    Toast.makeText(baseApplication, baseApplication.getResources().getText(R.string.download_ringtone_fail), Toast.LENGTH_SHORT).show();
                                }

                                dialogPlus.dismiss();
                            }

                            //如果下载没有完成
                            else{

                                // Defers the copy until setDownloadFinished runs; the singleton
                                // getter returns this same object.
                                RingtonePlayerToolbar.getRingtonePlayerToolbar().needDownload = true;
                                Toast.makeText(RingtonesBoxApplication.getInstance(), R.string.downloading_ringtone, Toast.LENGTH_SHORT).show();
                                dialogPlus.dismiss();
                            }
                        }

                        else{

                            // Passes this object as the result listener so onComplete, onError and
                            // onCancel receive the outcome. Share history and share feedback are
                            // recorded as soon as the share is started, before any result arrives.
                            AWShareCenter.getInstance().shareToPlatform(platName, activity, ringtone, musicUrl, subIcon, subTitle, shareText, RingtonePlayerToolbar.this);

                            //分享历史
                            DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.ShareHistory, ringtone);

                            String tagName = "";

                            if (superPageItem != null && superPageItem.getPageItem() != null){

                                tagName = superPageItem.getPageItem().getName();
                            }

                            new RingtoneFeedbackModel().feedbackShare(ringtone.getFullname(), tagName);

                            dialogPlus.dismiss();
                        }
                    }
                }
            });



            // Stored in a field so the share callbacks can dismiss this dialog later.
            shareDialogPlus = builder.create();
            TextView dialog_title = (TextView)shareDialogPlus.getHeaderView().findViewById(R.id.view_dialog_title);
            dialog_title.setText(R.string.ringtone_share);
            shareDialogPlus.show();
        }

    }

    /**
     * Opens a bottom sheet with the ringtone's details; its tag and report entries can open page
     * lists in ForwardPagesActivity.
     */
    private void showRingtoneInfo(Ringtone ringtone){

        if (activity != null){

            if (ringtoneInfoViewHolder == null){

                ringtoneInfoViewHolder = new PageStyleLocalViewHolder.RingtoneInfoViewHolder(View.inflate(RingtonesBoxApplication.getInstance(), R.layout.view_ringtone_info, null));
            }

            ringtoneInfoViewHolder.updateData(ringtone);

            DialogPlusBuilder builder = DialogPlus.newDialog(activity);
            builder.setHeader(R.layout.view_dialog_setringtone_header);
            builder.setFooter(R.layout.view_dialog_setringtone_footer);
            builder.setContentHolder(ringtoneInfoViewHolder);
            builder.setGravity(Gravity.BOTTOM);
            builder.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(DialogPlus dialogPlus, View view) {

                    switch (view.getId()){

                        case R.id.ringtone_tag:

                            // A tag view carries its search text as its view tag; null or empty
                            // text opens nothing, but the analytics event below is still logged.
                            String query = (String)view.getTag();

                            if (query != null && !"".equals(query)){

                                Keyword keyword = new Keyword();
                                keyword.setName(query);
                                // Builds the result pages for the tag keyword. An empty or null
                                // list leaves the dialog open and starts no activity.
                                ArrayList<Page> pages = PageItemForwardManager.buildPagesForKeyword(keyword, true);

                                if (pages != null && pages.size() > 0){

                                    Intent intent = new Intent();
                                    intent.setClass(activity, ForwardPagesActivity.class);
                                    intent.putExtra("ActivityTitle", String.valueOf(keyword.getName()));
                                    // The page list is handed over through the shared
                                    // runtimeStorage map under "RKPagesNameForActivity", because
                                    // the Intent carries only the title; it must be stored before
                                    // startActivity.
                                    RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity", pages);

                                    activity.startActivity(intent);
                                    dialogPlus.dismiss();

                                }
                            }

                            FlurryManager.onEvent("RingtoneAction", "Tag");
                            break;

                        case R.id.view_setringtone_footer_cancel:

                            dialogPlus.dismiss();
                            break;

                        case R.id.view_ringtone_info_report:

                            StringBuffer activityTitle = new StringBuffer(activity.getResources().getString(R.string.ringtone_info_report));

                            // The report title is passed as a StringBuffer to
                            // getPageByForwardType, and its string value is used as the activity
                            // title only after that call.
                            ArrayList<Page> pages = PageItemForwardManager.getPageByForwardType(PageItemForwardTypeEnum.PageItemForwardTypeToReport, activityTitle);

                            if (pages != null && pages.size() > 0){

                                Intent intent = new Intent();
                                intent.setClass(activity, ForwardPagesActivity.class);
                                intent.putExtra("ActivityTitle", String.valueOf(activityTitle));
                                RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity", pages);

                                activity.startActivity(intent);
                                dialogPlus.dismiss();

                            }

                            break;
                    }
                }
            });



            DialogPlus ringtoneInfoDialogPlus = builder.create();
            TextView dialog_title = (TextView)ringtoneInfoDialogPlus.getHeaderView().findViewById(R.id.view_dialog_title);
            dialog_title.setText(R.string.ringtone_info_dialog);
            ringtoneInfoDialogPlus.show();
        }


    }

    /**
     * Opens a sheet for choosing which device sound to set. Each click also sends set feedback, so
     * the code needs the activity and a bound ringtone.
     */
    private void setRingtoneForDevice(){

        if (activity != null) {

            // A fresh content holder is made on each call, unlike the cached share and info
            // holders.
            Holder holder = new ViewHolder(R.layout.view_dialog_setringtone_content);

            DialogPlusBuilder builder = DialogPlus.newDialog(activity);
            builder.setHeader(R.layout.view_dialog_setringtone_header);
            builder.setFooter(R.layout.view_dialog_setringtone_footer);
            builder.setContentHolder(holder);
            builder.setGravity(Gravity.BOTTOM);
            builder.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(DialogPlus dialogPlus, View view) {

                    RingtonePlayerManager playerManager = RingtonePlayerManager.getRingtonePlayerManager();
                    RingtonesBoxApplication baseApplication = RingtonesBoxApplication.getInstance();
                    DBRingtonesManager dbRingtonesManager = DBRingtonesManager.getDBRingtonesManager();
                    String path = String.format("%s/%s", RingtonePlayerManager.getRingtonePlayerManager().getCachePath(),
                            RingtonePlayerManager.getRingtonePlayerManager().getCacheName());
                    // Feedback type code: "1" for call, "2" for message, "3" for alarm. Contact
                    // and cancel leave it at "1".
                    String type = "1";

                    switch (view.getId()) {

                        case R.id.setringtone_call:

                            type = "1";

                            // If the cached file is complete, it is applied at once and the dialog
                            // is closed. Otherwise the request is stored for setDownloadFinished
                            // and the dialog stays open.
                            if (playerManager.isDownloadFinished()){
                                SystemRingtoneManager.getSystemRingtoneManager().setVoice(path, AppConstants.RINGTONE);
                                Toast.makeText(baseApplication, baseApplication.getResources().getText(R.string.set_call_success), Toast.LENGTH_SHORT).show();

                                dbRingtonesManager.addHistory(DBRingtonesManager.SetCallHistory, ringtone);

                                dialogPlus.dismiss();
                            }

                            else{

                                RingtonePlayerToolbar.getRingtonePlayerToolbar().autoSetType = AppConstants.RINGTONE;
                                RingtonePlayerToolbar.getRingtonePlayerToolbar().needAutoSet = true;
                                Toast.makeText(RingtonesBoxApplication.getInstance(), R.string.downloading_auto_set, Toast.LENGTH_SHORT).show();
                            }

                            break;
                        case R.id.setringtone_message:

                            type = "2";

                            if (playerManager.isDownloadFinished()){
                                SystemRingtoneManager.getSystemRingtoneManager().setVoice(path, AppConstants.NOTIFICATION);
                                Toast.makeText(baseApplication, baseApplication.getResources().getText(R.string.set_message_success), Toast.LENGTH_SHORT).show();

                                dbRingtonesManager.addHistory(DBRingtonesManager.SetNotificationHistory, ringtone);

                                dialogPlus.dismiss();
                            }

                            else{

                                RingtonePlayerToolbar.getRingtonePlayerToolbar().autoSetType = AppConstants.NOTIFICATION;
                                RingtonePlayerToolbar.getRingtonePlayerToolbar().needAutoSet = true;
                                Toast.makeText(RingtonesBoxApplication.getInstance(), R.string.downloading_auto_set, Toast.LENGTH_SHORT).show();
                            }


                            break;
                        case R.id.setringtone_alarm:

                            type = "3";

                            if (playerManager.isDownloadFinished()){
                                SystemRingtoneManager.getSystemRingtoneManager().setVoice(path, AppConstants.ALARM);
                                Toast.makeText(baseApplication, baseApplication.getResources().getText(R.string.set_alarm_success), Toast.LENGTH_SHORT).show();

                                dbRingtonesManager.addHistory(DBRingtonesManager.SetAlarmHistory, ringtone);

                                dialogPlus.dismiss();
                            }

                            else{

                                RingtonePlayerToolbar.getRingtonePlayerToolbar().autoSetType = AppConstants.ALARM;
                                RingtonePlayerToolbar.getRingtonePlayerToolbar().needAutoSet = true;
                                Toast.makeText(RingtonesBoxApplication.getInstance(), R.string.downloading_auto_set, Toast.LENGTH_SHORT).show();

                            }


                            break;
                        case R.id.setringtone_contact:

                            Intent intent = new Intent();
                            intent.setClass(activity, ContactSearchActivity.class);
                            intent.putExtra("ActivityTitle", baseApplication.getResources().getText(R.string.title_contact));
                            StringBuffer activityTitle = new StringBuffer(baseApplication.getResources().getText(R.string.title_contact));

                            // The contact screen reads the ringtone and cached path from
                            // runtimeStorage under these keys, so both are stored before the
                            // activity starts.
                            RingtonesBoxApplication.runtimeStorage.put("RKCurrentSetRingtone", ringtone);
                            RingtonesBoxApplication.runtimeStorage.put("RKSetRingtonePath", path);

                            activity.startActivity(intent);

                            dialogPlus.dismiss();
                            break;

                        case R.id.view_setringtone_footer_cancel:

                            dialogPlus.dismiss();
                            break;

                    }

                    String tagName = "";

                    if (superPageItem != null && superPageItem.getPageItem() != null) {

                        tagName = superPageItem.getPageItem().getName();
                    }

                    // Runs after every click in this sheet, cancel included, because it sits
                    // outside the switch.
                    new RingtoneFeedbackModel().feedbackSet(ringtone.getFullname(), tagName, type);

                }
            });

            DialogPlus dialogPlus = builder.create();

            TextView dialog_title = (TextView) dialogPlus.getHeaderView().findViewById(R.id.view_dialog_title);
            dialog_title.setText(R.string.set_ringtone);
            dialogPlus.show();

        }
    }

    /**
     * Playback is paused and the row and full player are switched to the pause icon before leaving
     * for the web page. The URL template can be replaced by config "rt_kuyin_set_crbt_url". The
     * URL-encoded ringtone name fills its %s.
     */
    private void setCrbt(Ringtone ringtone){

        // Without an activity, nothing happens: playback is not paused and no page opens.
        if (activity != null){

            RingtonePlayerManager playerManager = RingtonePlayerManager.getRingtonePlayerManager();
            playerManager.pause();
            getRingtonePlayerToolbar().setPauseState();

            String setCrbtUrlTemplate = "https://m.diyring.cc/searchv1/YOUR_APP_ID/?w=%s";
            setCrbtUrlTemplate = AWConfig.getStringByName("rt_kuyin_set_crbt_url", setCrbtUrlTemplate);

            // Uri.encode escapes the name for a query value, so a space becomes %20 before it
            // fills the template's %s.
            String setCrbtUrl = String.format(setCrbtUrlTemplate, Uri.encode(ringtone.getName()));

            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClass(activity, WebViewActivity.class);
            intent.putExtra("WebViewUrl", setCrbtUrl);
            intent.putExtra("ActivityTitle", activity.getString(R.string.order_crbt));
            activity.startActivity(intent);
        }

    }


    /**
     * Shows the red like icon when the current ringtone is in like history and the plain icon
     * otherwise; showInViewHolder and the like click call it to keep the icon in line with the
     * database.
     */
    private void resetLikeButton(){

        if (DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.LikeHistory, ringtone)){

            likeButton.setImageResource(R.drawable.icon_toolbar_like_red);
        }

        else{

            likeButton.setImageResource(R.drawable.icon_toolbar_like);
        }
    }

    /**
     * 分享回调方法
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        // Dismisses the share dialog through AsyncJob on the main thread, because dialog and toast
        // work must run on the UI thread.
        Logger.d("share complete");

        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {

                shareDialogPlus.dismiss();
            }
        });
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        // Logs the error message and shows a failure toast, but leaves the share dialog open so
        // the user can pick another target.
        Logger.d("share fail:throwable:%s", throwable.getMessage());

        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {

                Toast.makeText(RingtonesBoxApplication.getInstance(), R.string.share_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onCancel(Platform platform, int action) {
        // A cancelled share shows a toast and then closes the share dialog, both on the main
        // thread.
        Logger.d("share cancel");

        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {

                Toast.makeText(RingtonesBoxApplication.getInstance(), R.string.share_canceled, Toast.LENGTH_SHORT).show();
                shareDialogPlus.dismiss();
            }
        });

    }
}
