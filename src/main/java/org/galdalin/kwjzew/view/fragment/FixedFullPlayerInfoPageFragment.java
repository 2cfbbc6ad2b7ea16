/*
 * Handles the action buttons on the full-player page. clickPageItem casts the tapped holder and
 * switches on its actionViewID to one of five actions: toggle a like, open the set-ringtone
 * dialog, open the share dialog, open the info dialog, or buy and set a ringback tone. The actions
 * share state through several singletons. The RingtonePlayerToolbar supplies the source page name
 * and holds the deferred needDownload, needAutoSet and autoSetType flags. The
 * RingtonePlayerManager exposes the cached file and whether its download has finished.
 * DBRingtonesManager records each history list, and RingtonesBoxApplication.runtimeStorage passes
 * data to launched activities. The fragment is also the share SDK's result listener, and its
 * callbacks dismiss the dialog that showShare stored.
 */
package org.galdalin.kwjzew.view.fragment;

import android.content.Intent;
import android.view.Gravity;
import android.view.View;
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

import com.android.volley.VolleyError;
import com.arasthel.asyncjob.AsyncJob;
import com.cmsc.cmmusic.common.CMMusicCallback;
import com.cmsc.cmmusic.common.RingbackManagerInterface;
import com.cmsc.cmmusic.common.data.Result;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.Holder;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.HashMap;

import org.galdalin.kwjzew.AppConstants;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.activity.ContactSearchActivity;
import org.galdalin.kwjzew.activity.ForwardPagesActivity;
import org.galdalin.kwjzew.data.db.DBRingtonesManager;
import org.galdalin.kwjzew.data.entity.Keyword;
import org.galdalin.kwjzew.data.entity.Page;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.data.entity.RingtoneInfo;
import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.galdalin.kwjzew.data.listenter.RingtoneInfoDataModelListenter;
import org.galdalin.kwjzew.data.network.RingtoneFeedbackModel;
import org.galdalin.kwjzew.data.network.RingtoneInfoDataModel;
import org.galdalin.kwjzew.enums.PageItemForwardTypeEnum;
import org.galdalin.kwjzew.manager.AWShareCenter;
import org.galdalin.kwjzew.manager.FlurryManager;
import org.galdalin.kwjzew.manager.PageItemForwardManager;
import org.galdalin.kwjzew.manager.RingtoneDownloadManager;
import org.galdalin.kwjzew.manager.RingtonePlayerManager;
import org.galdalin.kwjzew.manager.SystemRingtoneManager;
import org.galdalin.kwjzew.view.RingtonePlayerToolbar;
import org.galdalin.kwjzew.view.adapter.BasePageStyleViewHolder;
import org.galdalin.kwjzew.view.adapter.PageStyleLocalViewHolder;

/**
 * Implements PlatformActionListener because showShare hands this fragment to AWShareCenter, so
 * share outcomes arrive in onComplete, onError and onCancel at the bottom.
 */
public class FixedFullPlayerInfoPageFragment extends FixedPageFragment implements PlatformActionListener{
    /**
     * The share dialog most recently built by showShare; each call replaces it, and the share
     * callbacks dismiss whichever one is current.
     */
    DialogPlus shareDialogPlus;
    /**
     * Inflated lazily on the first showShare and then reused, with updateData refreshing it for
     * each ringtone.
     */
    PageStyleLocalViewHolder.RingtoneShareViewHolder shareViewHolder;
    /**
     * Like shareViewHolder, this is inflated once on the first showRingtoneInfo and reused,
     * refreshed by updateData on every call.
     */
    PageStyleLocalViewHolder.RingtoneInfoViewHolder ringtoneInfoViewHolder;
    /**
     * Toggles the ringtone's presence in the LikeHistory table and reports the change to the
     * server as "add" or "delete", tagged with the page the ringtone was played from.
     */
    public void likeAndUnLike(Ringtone ringtone )
    {
        // The source page name defaults to the empty string when the toolbar has no current item
        // or that item has no page item, so the feedback call always gets a non-null page.
        SuperPageItem superPageItem=RingtonePlayerToolbar.getRingtonePlayerToolbar().superPageItem;
        String fromPage="";
        if(superPageItem!=null && superPageItem.getPageItem()!=null)
        {
            fromPage=superPageItem.getPageItem().getName();
        }

        // Example: on the first tap the ringtone is absent, so it is added and reported as "add";
        // a second tap finds it, removes it and reports "delete". The local table changes first,
        // and the result of the feedback call is not checked.
        if(DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.LikeHistory,ringtone)) {

            DBRingtonesManager.getDBRingtonesManager().remove(DBRingtonesManager.LikeHistory,ringtone);
            RingtoneFeedbackModel ringtoneFeedbackModel=new RingtoneFeedbackModel();
            ringtoneFeedbackModel.feedbackFavorite(ringtone.getFullname(),"delete",fromPage);
        }
        else
        {
            DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.LikeHistory,ringtone);
            RingtoneFeedbackModel ringtoneFeedbackModel=new RingtoneFeedbackModel();
            ringtoneFeedbackModel.feedbackFavorite(ringtone.getFullname(),"add",fromPage);
        }
    }
    /**
     * Builds and shows a bottom dialog whose buttons share the ringtone to a platform, download
     * it, or cancel.
     */
    public void showShare(final Ringtone ringtone)
    {
        // Inflated with the application context rather than the activity, since this holder only
        // supplies the content view.
        if(shareViewHolder==null) {
            View view = View.inflate(RingtonesBoxApplication.getInstance(), R.layout.view_ringtone_share, null);
            shareViewHolder = new PageStyleLocalViewHolder.RingtoneShareViewHolder(view);
        }
        // Refreshes the reused holder with this ringtone before it is attached to the new dialog.
        shareViewHolder.updateData(ringtone);
        // A fresh dialog is created on every call and stored in the field, so share callbacks
        // always dismiss the latest one. The header and footer layouts are the same ones the
        // set-ringtone dialog uses.
        shareDialogPlus = DialogPlus.newDialog(getActivity())
                .setHeader(R.layout.view_dialog_setringtone_header)
                .setFooter(R.layout.view_dialog_setringtone_footer)
                .setContentHolder(shareViewHolder)
                .setGravity(Gravity.BOTTOM)
                .setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        RingtonesBoxApplication application=RingtonesBoxApplication.getInstance();
                        String shareTitle = ringtone.getName();
                        // The title is the name alone, or "name · description" when a description
                        // is present. For example, name "Rain" with description "Piano" gives
                        // "Rain · Piano". The share text reuses the same string.
                        if(ringtone.getDescription()!=null && !"".equals(ringtone.getDescription()))
                        {
                            shareTitle=String.format("%s \u00b7 %s",ringtone.getName(),ringtone.getDescription());
                        }
                        String shareText=shareTitle;
                        String shareImage=ringtone.getIcon();
                        String shareUrl=ringtone.getUrl();
                        // Stays null for the cancel button and any unknown view, and a null value
                        // skips everything after the switch.
                        String platform=null;
                        switch (view.getId()){
                            case R.id.ringtone_share_image_sina:
                                platform= SinaWeibo.NAME;
                                break;

                            case R.id.ringtone_share_image_weixin:
                                platform= Wechat.NAME;
                                break;
                            case R.id.ringtone_share_image_weixinfriends:
                                platform= WechatMoments.NAME;
                                break;
                            case R.id.ringtone_share_image_qq:
                                platform= QQ.NAME;
                                break;
                            case R.id.ringtone_share_image_qzone:
                                platform= QZone.NAME;
                                break;
                            case R.id.ringtone_share_image_message:
                                platform= ShortMessage.NAME;
                                break;
                            // Downloading is not a share platform. The localized download label is
                            // stored as a marker and matched again below with contentEquals.
                            case R.id.ringtone_share_image_donwload_ringtone:
                                platform=application.getString(R.string.aw_download_ringtone);
                                break;
                            case R.id.view_setringtone_footer_cancel:
                                dialog.dismiss();
                                break;
                            default:
                                break;

                        }

                        if(platform!=null) {
                            if(platform.contentEquals(application.getString(R.string.aw_download_ringtone)))
                            {
                                RingtonePlayerManager ringtonePlayerManager=RingtonePlayerManager.getRingtonePlayerManager();
                                DBRingtonesManager dbRingtonesManager=DBRingtonesManager.getDBRingtonesManager();
                                // Copies the cached file into the download folder only when
                                // playback caching has finished. On success it shows the download
                                // path in the toast and records DownloadHistory; on failure it
                                // shows a toast and records nothing. The dialog closes in both
                                // cases.
                                if(ringtonePlayerManager.isDownloadFinished())
                                {
                                    boolean isSuccess=RingtoneDownloadManager.getRingtoneDownloadManager().copyRigntoneToDownload(RingtonePlayerManager.getRingtonePlayerManager().getCachePath(),RingtonePlayerManager.getRingtonePlayerManager().getCacheName());
                                    if(isSuccess)
                                    {
                                        String tipString=(String)application.getResources().getText(R.string.download_ringtone_success);
                                        String msg=String.format(tipString, RingtoneDownloadManager.getRingtoneDownloadManager().getDownloadPath());
                                        Toast.makeText(application, msg, Toast.LENGTH_SHORT).show();
                                        dbRingtonesManager.addHistory(DBRingtonesManager.DownloadHistory,ringtone);
                                    }
                                    else
                                    {
                                        Toast.makeText(application, application.getResources().getText(R.string.download_ringtone_fail), Toast.LENGTH_SHORT).show();
                                    }
                                    dialog.dismiss();
                                }
                                else
                                {
                                    // While the file is still downloading, the copy is not done
                                    // here. The toolbar's needDownload flag is set instead, and
                                    // the dialog closes.
                                    RingtonePlayerToolbar.getRingtonePlayerToolbar().needDownload=true;
                                    Toast.makeText(RingtonesBoxApplication.getInstance(),R.string.downloading_ringtone,Toast.LENGTH_SHORT).show();
                                    dialog.dismiss();
                                }
                            }
                            else {
                                // Passing this fragment as the listener routes the result to the
                                // callbacks below. The ShareHistory entry and the server feedback
                                // are recorded as soon as the request is handed off, whatever its
                                // outcome.
                                AWShareCenter.getInstance().shareToPlatform(platform, getActivity(), ringtone, shareUrl, shareImage, shareTitle, shareText, FixedFullPlayerInfoPageFragment.this);
                                DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.ShareHistory, ringtone);



                                // The source page is derived the same way as in likeAndUnLike,
                                // defaulting to the empty string.
                                SuperPageItem superPageItem=RingtonePlayerToolbar.getRingtonePlayerToolbar().superPageItem;
                                String fromPage="";
                                if(superPageItem!=null && superPageItem.getPageItem()!=null)
                                {
                                    fromPage=superPageItem.getPageItem().getName();
                                }

                                RingtoneFeedbackModel ringtoneFeedbackModel=new RingtoneFeedbackModel();
                                ringtoneFeedbackModel.feedbackShare(ringtone.getFullname(),fromPage);
                            }

                        }
                    }
                })
                .create();
        // The title can be set only after create(), because the header view exists only once the
        // dialog has been built.
        TextView textView=((TextView)shareDialogPlus.getHeaderView().findViewById(R.id.view_dialog_title));
        textView.setText(R.string.ringtone_share);

        shareDialogPlus.show();

    }
    /**
     * Shows a bottom dialog with the ringtone's details. It offers a report link, a tag link that
     * opens pages for that keyword, and a cancel button.
     */
    public void showRingtoneInfo(final Ringtone ringtone)
    {
        if(ringtoneInfoViewHolder==null) {
            View view = View.inflate(RingtonesBoxApplication.getInstance(), R.layout.view_ringtone_info, null);
            ringtoneInfoViewHolder = new PageStyleLocalViewHolder.RingtoneInfoViewHolder(view);
        }
        ringtoneInfoViewHolder.updateData(ringtone);
        DialogPlus dialogPlus=DialogPlus.newDialog(getActivity())
                .setHeader(R.layout.view_dialog_setringtone_header)
                .setFooter(R.layout.view_dialog_setringtone_footer)
                .setContentHolder(ringtoneInfoViewHolder)
                .setGravity(Gravity.BOTTOM)
                .setOnClickListener(new OnClickListener() {


                    @Override
                    public void onClick(DialogPlus dialog, View view) {

                        switch (view.getId()){

                            case R.id.view_ringtone_info_report:
                                // The title buffer is handed to getPageByForwardType before its
                                // text is read into the Intent, so whatever that call leaves in
                                // the buffer becomes the activity title.
                                StringBuffer title=new StringBuffer(getActivity().getResources().getString(R.string.ringtone_info_report));
                                ArrayList<Page> pages=PageItemForwardManager.getPageByForwardType(PageItemForwardTypeEnum.PageItemForwardTypeToReport,title);

                                // When no report pages are found, nothing happens and the dialog
                                // stays open.
                                if(pages!=null && pages.size()>0)
                                {
                                    Intent intent=new Intent();
                                    intent.setClass(getActivity(), ForwardPagesActivity.class);
                                    intent.putExtra("ActivityTitle",String.valueOf(title));
                                    // The page list is passed through the shared runtimeStorage
                                    // map under this key rather than as an Intent extra, and a
                                    // later put under the same key overwrites it.
                                    RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity", pages);
                                    getActivity().startActivity(intent);
                                    dialog.dismiss();
                                }

                                break;
                            case R.id.ringtone_tag:
                                // The tag text is read from the tapped view's tag. A null or empty
                                // tag skips navigation, but the Flurry event below is still
                                // logged.
                                String tagString=(String)view.getTag();
                                if(tagString!=null && !"".equals(tagString))
                                {
                                    Keyword keyword=new Keyword();
                                    keyword.setName(tagString);
                                    ArrayList<Page> tagPages= PageItemForwardManager.buildPagesForKeyword(keyword,true);
                                    // As with the report link, the dialog stays open when the
                                    // keyword yields no pages.
                                    if(tagPages!=null && tagPages.size()>0)
                                    {
                                        Intent intent=new Intent();
                                        intent.setClass(getActivity(),ForwardPagesActivity.class);
                                        intent.putExtra("ActivityTitle",String.valueOf(keyword.getName()));
                                        RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity",tagPages);
                                        getActivity().startActivity(intent);
                                        dialog.dismiss();
                                    }
                                }
                                FlurryManager.onEvent("RingtoneAction","Tag");
                                break;

                            case R.id.view_setringtone_footer_cancel:
                                dialog.dismiss();
                                break;
                            default:
                                break;

                        }
                    }
                })
                .create();
        TextView textView=((TextView)dialogPlus.getHeaderView().findViewById(R.id.view_dialog_title));
        textView.setText(R.string.ringtone_info_dialog);

        dialogPlus.show();
    }
    /**
     * Shows a bottom dialog for setting the current cached file as the call ringtone, notification
     * sound or alarm, or for assigning it to a contact.
     */
    public void setRingtoneForDevice(final Ringtone ringtone)
    {
        //init view
        Holder holderView=new ViewHolder(R.layout.view_dialog_setringtone_content);
        DialogPlus dialogPlus=DialogPlus.newDialog(getActivity())
                .setHeader(R.layout.view_dialog_setringtone_header)
                .setFooter(R.layout.view_dialog_setringtone_footer)
                .setContentHolder(holderView)
                .setGravity(Gravity.BOTTOM)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialog, View view) {
                        RingtonePlayerManager ringtonePlayerManager=RingtonePlayerManager.getRingtonePlayerManager();
                        RingtonesBoxApplication application=RingtonesBoxApplication.getInstance();
                        DBRingtonesManager dbRingtonesManager=DBRingtonesManager.getDBRingtonesManager();
                        // The file path is built as "cachePath/cacheName" on every click,
                        // including cancel. For example, cache path "/c" and name "r.mp3" give
                        // "/c/r.mp3".
                        String setRingtonePath=String.format("%s/%s",RingtonePlayerManager.getRingtonePlayerManager().getCachePath(),RingtonePlayerManager.getRingtonePlayerManager().getCacheName());
                        switch (view.getId()){
                            case R.id.setringtone_call:
                                // If the download has finished, the sound is applied at once as
                                // the RINGTONE type, SetCallHistory is recorded and the dialog
                                // closes. Otherwise needAutoSet and autoSetType are set on the
                                // toolbar so the type is remembered, and the dialog stays open.
                                if(ringtonePlayerManager.isDownloadFinished())
                                {
                                    SystemRingtoneManager.getSystemRingtoneManager().setVoice(setRingtonePath, AppConstants.RINGTONE);
                                    Toast.makeText(application, application.getResources().getText(R.string.set_call_success), Toast.LENGTH_SHORT).show();
                                    dbRingtonesManager.addHistory(DBRingtonesManager.SetCallHistory,ringtone);
                                    dialog.dismiss();
                                }
                                else
                                {
                                    RingtonePlayerToolbar.getRingtonePlayerToolbar().needAutoSet=true;
                                    RingtonePlayerToolbar.getRingtonePlayerToolbar().autoSetType=AppConstants.RINGTONE;
                                    Toast.makeText(RingtonesBoxApplication.getInstance(),R.string.downloading_auto_set,Toast.LENGTH_SHORT).show();
                                }

                                break;
                            case R.id.setringtone_message:
                                // Follows the same pattern as the call branch, using the
                                // NOTIFICATION type and SetNotificationHistory.
                                if(ringtonePlayerManager.isDownloadFinished())
                                {
                                    SystemRingtoneManager.getSystemRingtoneManager().setVoice(setRingtonePath, AppConstants.NOTIFICATION);
                                    Toast.makeText(application, application.getResources().getText(R.string.set_message_success), Toast.LENGTH_SHORT).show();
                                    dbRingtonesManager.addHistory(DBRingtonesManager.SetNotificationHistory,ringtone);
                                    dialog.dismiss();
                                }
                                else
                                {
                                    RingtonePlayerToolbar.getRingtonePlayerToolbar().needAutoSet=true;
                                    RingtonePlayerToolbar.getRingtonePlayerToolbar().autoSetType=AppConstants.NOTIFICATION;
                                    Toast.makeText(RingtonesBoxApplication.getInstance(),R.string.downloading_auto_set,Toast.LENGTH_SHORT).show();
                                }
                                break;
                            case R.id.setringtone_alarm:
                                // Follows the same pattern as the call branch, using the ALARM
                                // type and SetAlarmHistory.
                                if(ringtonePlayerManager.isDownloadFinished())
                                {
                                    SystemRingtoneManager.getSystemRingtoneManager().setVoice(setRingtonePath, AppConstants.ALARM);
                                    Toast.makeText(application, application.getResources().getText(R.string.set_alarm_success), Toast.LENGTH_SHORT).show();
                                    dbRingtonesManager.addHistory(DBRingtonesManager.SetAlarmHistory,ringtone);
                                    dialog.dismiss();
                                }
                                else
                                {
                                    RingtonePlayerToolbar.getRingtonePlayerToolbar().needAutoSet=true;
                                    RingtonePlayerToolbar.getRingtonePlayerToolbar().autoSetType=AppConstants.ALARM;
                                    Toast.makeText(RingtonesBoxApplication.getInstance(),R.string.downloading_auto_set,Toast.LENGTH_SHORT).show();
                                }
                                break;
                            // There is no download check here. The ringtone and the precomputed
                            // path are stored in runtimeStorage for ContactSearchActivity, and the
                            // dialog closes.
                            case R.id.setringtone_contact:

                                Intent intent=new Intent();
                                intent.setClass(getActivity(), ContactSearchActivity.class);
                                intent.putExtra("ActivityTitle",application.getResources().getText(R.string.title_contact));
                                StringBuffer stringBuffer=new StringBuffer(application.getResources().getText(R.string.title_contact));
                                RingtonesBoxApplication.runtimeStorage.put("RKCurrentSetRingtone",ringtone);
                                RingtonesBoxApplication.runtimeStorage.put("RKSetRingtonePath",setRingtonePath);
                                getActivity().startActivity(intent);
                                dialog.dismiss();
                                break;
                            case R.id.view_setringtone_footer_cancel:
                                dialog.dismiss();
                                break;
                            default:
                                break;

                        }

                    }
                })
                .create();
        TextView textView=((TextView)dialogPlus.getHeaderView().findViewById(R.id.view_dialog_title));
        textView.setText(R.string.set_ringtone);

        dialogPlus.show();
    }

    /**
     * Runs a chained async flow. It first looks up RingtoneInfo by the ringtone's full name. If a
     * music id comes back, it shows a tip and calls buyRingBack on the main thread. When that
     * returns a non-null Result, it calls setDefaultCrbt on a background thread. Finally it posts
     * a success toast and a SetCrbtHistory entry back to the main thread.
     */
    private void setCrbt(Ringtone currentRingtone) {
        // When the fragment is not attached to an activity, no request is made at all.
        if(getActivity() != null){
            RingtoneInfoDataModel dataModel = new RingtoneInfoDataModel(new RingtoneInfoDataModelListenter() {
                @Override
                public void didLoadRingtoneInfoStart(RingtoneInfoDataModel ringtoneInfoDataModel) {

                }

                @Override
                public void didLoadRingtoneInfoSuccess(RingtoneInfoDataModel ringtoneInfoDataModel, RingtoneInfo ringtoneInfo) {
                    // A missing info object or music id ends the flow silently. Only a network
                    // failure shows the failed toast.
                    if(ringtoneInfo != null && ringtoneInfo.getMusicId() != null){
                        // Copied into a final local so the nested anonymous jobs and callback can
                        // capture it.
                        final String musicID = ringtoneInfo.getMusicId();
                        AsyncJob.OnMainThreadJob onMainThreadJob = new AsyncJob.OnMainThreadJob() {
                            @Override
                            public void doInUIThread() {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.set_crbt_tips), Toast.LENGTH_SHORT).show();
                                RingbackManagerInterface.buyRingBack(getActivity(), musicID, new CMMusicCallback<Result>() {
                                    @Override
                                    public void operationResult(Result result) {
                                        // Only a null Result is filtered out. The Result's content
                                        // is not inspected before setDefaultCrbt is called.
                                        if(result != null){
                                            AsyncJob.OnBackgroundJob onBackgroundJob = new AsyncJob.OnBackgroundJob() {
                                                @Override
                                                public void doOnBackground() {
                                                    // setDefaultCrbt runs on the background job. The
                                                    // toast and history write are queued to the main
                                                    // thread only after it returns, so they follow it in
                                                    // order.
                                                    RingbackManagerInterface.setDefaultCrbt(getActivity(), musicID);
                                                    AsyncJob.OnMainThreadJob onMainThreadJob = new AsyncJob.OnMainThreadJob() {
                                                        @Override
                                                        public void doInUIThread() {
                                                            Toast.makeText(getActivity(), getActivity().getString(R.string.set_crbt_success), Toast.LENGTH_SHORT).show();
                                                            // Captures the method parameter directly, which Java
                                                            // accepts because it is never reassigned.
                                                            DBRingtonesManager.getDBRingtonesManager().addHistory(DBRingtonesManager.SetCrbtHistory,currentRingtone);
                                                        }
                                                    };
                                                    AsyncJob.doOnMainThread(onMainThreadJob);
                                                }
                                            };
                                            AsyncJob.doInBackground(onBackgroundJob);
                                        }
                                    }
                                });

                            }
                        };
                        AsyncJob.doOnMainThread(onMainThreadJob);
                    }
                }

                @Override
                public void didLoadRingtoneInfoFinished(RingtoneInfoDataModel ringtoneInfoDataModel) {

                }

                @Override
                public void didLoadRingtoneInfoFail(RingtoneInfoDataModel ringtoneInfoDataModel, VolleyError volleyError) {
                    // The failure toast is posted to the main thread rather than shown directly
                    // from the data model's callback.
                    AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                        @Override
                        public void doInUIThread() {
                            Toast.makeText(getActivity(), getActivity().getString(R.string.set_crbt_failed), Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            });
            // String.valueOf turns a null full name into the text "null" instead of passing null.
            dataModel.getRingtoneInfo(String.valueOf(currentRingtone.getFullname()));
        }
    }

    /**
     * Dispatches toolbar taps. The cast assumes every holder reaching this fragment is a
     * FullPlayerToolbarViewHolder, and any other type throws ClassCastException. Each branch logs
     * a "RingtoneAction" event after starting its action.
     */
    @Override
    public void clickPageItem(BasePageStyleViewHolder pageStyleViewHolder,
                              PageItemForwardTypeEnum pageItemForwardType,
                              SuperPageItem superPageItem, int position) {
            PageStyleLocalViewHolder.FullPlayerToolbarViewHolder fullPlayerToolbarViewHolder=(PageStyleLocalViewHolder.FullPlayerToolbarViewHolder)pageStyleViewHolder;
            switch (fullPlayerToolbarViewHolder.actionViewID){
                case R.id.view_fullplayer_toolbar_like:
                    likeAndUnLike(fullPlayerToolbarViewHolder.ringtone);
                    // Reset after likeAndUnLike has changed the table, so the button can show the
                    // new liked state.
                    fullPlayerToolbarViewHolder.resetLikeButton();
                    FlurryManager.onEvent("RingtoneAction","Like");
                    break;
                case R.id.view_fullplayer_toolbar_set:
                    setRingtoneForDevice(fullPlayerToolbarViewHolder.ringtone);
                    FlurryManager.onEvent("RingtoneAction","Set");
                    break;
                case R.id.view_fullplayer_toolbar_share:
                    showShare(fullPlayerToolbarViewHolder.ringtone);
                    FlurryManager.onEvent("RingtoneAction","Share");
                    break;
                case R.id.view_fullplayer_toolbar_info:
                    showRingtoneInfo(fullPlayerToolbarViewHolder.ringtone);
                    FlurryManager.onEvent("RingtoneAction","Info");
                    break;
                case R.id.view_fullplayer_toolbar_crbt:
                    setCrbt(fullPlayerToolbarViewHolder.ringtone);
                    // Logs the same "Set" label as the device set branch.
                    FlurryManager.onEvent("RingtoneAction","Set");
                    break;
                default:
                    break;
        }
    }

    /**
     * Called by the share SDK when a share succeeds. The dismiss is posted to the main thread and
     * acts on the dialog stored by the latest showShare.
     */
    @Override
    public void onComplete(Platform platform,int i,HashMap<String,Object> hashMap) {
        Logger.d("share complete");
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                shareDialogPlus.dismiss();
            }
        });
    }

    /**
     * Shows a failure toast on the main thread and leaves the share dialog open.
     */
    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        Logger.d("share fail");
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                Toast.makeText(RingtonesBoxApplication.getInstance(),R.string.share_failed,Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Shows a canceled toast and dismisses the current share dialog, both on the main thread.
     */
    @Override
    public void onCancel(Platform platform, int i) {
        Logger.d("share cancel");
        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
            @Override
            public void doInUIThread() {
                Toast.makeText(RingtonesBoxApplication.getInstance(),R.string.share_canceled,Toast.LENGTH_SHORT).show();
                shareDialogPlus.dismiss();
            }
        });
    }
}
