/*
 * Handles taps on a settings page, choosing each action by the icon resource of the tapped item's
 * view holder rather than by its position. Each clear-history icon opens one shared confirmation
 * dialog. The message string ID for that dialog is later switched on again in clearHistory to pick
 * which history table to empty, so each message ID and its table must stay paired. Contact-us and
 * about-us store their page list in the application's runtimeStorage under
 * "RKPagesNameForActivity", which ForwardPagesFragment.fillingData reads back when the forwarded
 * activity builds its tabs.
 */
package org.galdalin.kwjzew.view.fragment;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.logger.Logger;

import java.util.ArrayList;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.activity.ForwardPagesActivity;
import org.galdalin.kwjzew.activity.WebViewActivity;
import org.galdalin.kwjzew.data.db.DBRingtonesManager;
import org.galdalin.kwjzew.data.entity.Page;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.galdalin.kwjzew.enums.PageItemForwardTypeEnum;
import org.galdalin.kwjzew.manager.PageItemForwardManager;
import org.galdalin.kwjzew.manager.RingtonePlayerManager;
import org.galdalin.kwjzew.manager.SystemRingtoneManager;
import org.galdalin.kwjzew.service.CheckUpdateService;
import org.galdalin.kwjzew.utils.AWUtils;
import org.galdalin.kwjzew.utils.FileUtil;
import org.galdalin.kwjzew.view.adapter.BasePageStyleViewHolder;
import org.galdalin.kwjzew.view.adapter.PageStyleLocalViewHolder;

public class FixedSettingPageFragment extends FixedPageFragment {

    /**
     * Content holder for the clear-history dialog. It is inflated on first use, then kept and
     * reused by every later dialog; only its message text changes per call.
     */
    private PageStyleLocalViewHolder.ClearHistoryDialogViewHolder clearHistoryDialogViewHolder;

    @Override
    public void clickPageItem(BasePageStyleViewHolder viewHolder,
                              PageItemForwardTypeEnum forwardTypeEnum, SuperPageItem superPageItem, int position) {

        // The cast requires every item on this page to be shown by a SettingItemViewHolder, or a
        // ClassCastException is thrown. The icon drawable ID then acts as the item's action key.
        int iconID = ((PageStyleLocalViewHolder.SettingItemViewHolder) viewHolder).iconID;

        // Icons with no matching case fall to default and the tap does nothing.
        switch (iconID) {
            case R.drawable.icon_setting_check_update:
                checkUpdate();
                break;
            case R.drawable.icon_setting_feedback:
                feedback();
                break;
            case R.drawable.icon_setting_contact_us:
                contactUs();
                break;
            case R.drawable.icon_setting_about_us:
                aboutUs();
                break;
            case R.drawable.icon_setting_clear_cache:
                clearCache();
                break;

            // The string ID passed here is both the dialog's message and the key clearHistory
            // switches on after the user confirms.
            case R.drawable.icon_setting_clear_download:
                clearHistoryDialog(R.string.tip_clear_download_history);
                break;
            case R.drawable.icon_setting_clear_like:
                clearHistoryDialog(R.string.tip_clear_like_history);
                break;
            case R.drawable.icon_setting_clear_share:
                clearHistoryDialog(R.string.tip_clear_share_history);
                break;
            case R.drawable.icon_setting_clear_call:
                clearHistoryDialog(R.string.tip_clear_call_history);
                break;
            case R.drawable.icon_setting_clear_alarm:
                clearHistoryDialog(R.string.tip_clear_alarm_history);
                break;
            case R.drawable.icon_setting_clear_message:
                clearHistoryDialog(R.string.tip_clear_message_history);
                break;
            case R.drawable.icon_setting_clear_listen:
                clearHistoryDialog(R.string.tip_clear_listen_history);
                break;
            case R.drawable.icon_setting_clear_crbt:
                clearHistoryDialog(R.string.tip_clear_crbt_history);
                break;
            case R.drawable.icon_setting_rate:
                rateToMarket();
                break;
            default:

                break;
        }
    }

    /**
     * Opens this app's own listing through the market: scheme. If no app can handle that URI,
     * ActivityNotFoundException is caught and only its stack trace is printed, so the tap has no
     * visible effect.
     */
    private void rateToMarket() {
        Uri uri = Uri.parse("market://details?id=org.galdalin.kwjzew");
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * titleID is final because the anonymous click listener below captures it and hands it to
     * clearHistory when OK is pressed.
     */
    private void clearHistoryDialog(final int titleID) {
        if (clearHistoryDialogViewHolder == null) {
            // Inflated against the application context and cached in the field, so all later
            // dialogs share this one content view.
            clearHistoryDialogViewHolder = new PageStyleLocalViewHolder.ClearHistoryDialogViewHolder(View.inflate(RingtonesBoxApplication.getInstance(), R.layout.view_dialog_clear_history, null));
        }
        // Set before the dialog is built so the reused content shows the message for the current
        // icon.
        clearHistoryDialogViewHolder.updateData(getString(titleID));

        DialogPlus dialog = DialogPlus.newDialog(getActivity())
                .setHeader(R.layout.view_dialog_setringtone_header)
                .setFooter(R.layout.view_dialog_two_action)
                .setContentHolder(clearHistoryDialogViewHolder)
                .setGravity(Gravity.CENTER)
                .setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(DialogPlus dialogPlus, View v) {
                        int id = v.getId();
                        // Only the cancel and OK footer views act; a click on any other view is
                        // ignored and leaves the dialog open.
                        switch (id) {
                            case R.id.view_clear_history_dialog_cancel:
                                dialogPlus.dismiss();
                                break;
                            case R.id.view_clear_history_dialog_ok:
                                clearHistory(titleID, dialogPlus);
                                break;
                            default:
                                break;
                        }
                    }
                }).create();

        ((TextView) dialog.getHeaderView().findViewById(R.id.view_dialog_title)).setText(R.string.tip);

        ((TextView) dialog.getFooterView().findViewById(R.id.view_clear_history_dialog_cancel)).setText(getResources().getText(R.string.cancel));

        ((TextView) dialog.getFooterView().findViewById(R.id.view_clear_history_dialog_ok)).setText(getResources().getText(R.string.confirm_clear));

        // The header title and footer button texts are set just before showing, on the views the
        // created dialog holds.
        dialog.show();


    }

    /**
     * Maps the confirmed message ID back to a history table; for example tip_clear_message_history
     * empties SetNotificationHistory and tip_clear_crbt_history empties SetCrbtHistory. Each
     * success toast joins two strings with no separator. An ID with no case clears nothing, but
     * the dialog is still dismissed and the list still redrawn.
     */
    private void clearHistory(int titleID, DialogPlus dialogPlus) {

        switch (titleID) {
            case R.string.tip_clear_download_history:
                DBRingtonesManager.getDBRingtonesManager().removeAll(DBRingtonesManager.DownloadHistory);
                Toast.makeText(getActivity(), getString(R.string.clear_download_history) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                break;
            case R.string.tip_clear_like_history:
                DBRingtonesManager.getDBRingtonesManager().removeAll(DBRingtonesManager.LikeHistory);
                Toast.makeText(getActivity(), getString(R.string.clear_like_history) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                break;
            case R.string.tip_clear_share_history:
                DBRingtonesManager.getDBRingtonesManager().removeAll(DBRingtonesManager.ShareHistory);
                Toast.makeText(getActivity(), getString(R.string.clear_share_history) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                break;
            case R.string.tip_clear_call_history:
                DBRingtonesManager.getDBRingtonesManager().removeAll(DBRingtonesManager.SetCallHistory);
                Toast.makeText(getActivity(), getString(R.string.clear_call_history) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                break;
            case R.string.tip_clear_crbt_history:
                DBRingtonesManager.getDBRingtonesManager().removeAll(DBRingtonesManager.SetCrbtHistory);
                Toast.makeText(getActivity(), getString(R.string.clear_crbt_history) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                break;
            case R.string.tip_clear_alarm_history:
                DBRingtonesManager.getDBRingtonesManager().removeAll(DBRingtonesManager.SetAlarmHistory);
                Toast.makeText(getActivity(), getString(R.string.clear_alarm_history) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                break;
            case R.string.tip_clear_message_history:
                DBRingtonesManager.getDBRingtonesManager().removeAll(DBRingtonesManager.SetNotificationHistory);
                Toast.makeText(getActivity(), getString(R.string.clear_message_history) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                break;
            case R.string.tip_clear_listen_history:
                DBRingtonesManager.getDBRingtonesManager().removeAll(DBRingtonesManager.ListenHistory);
                Toast.makeText(getActivity(), getString(R.string.clear_listen_history) + getString(R.string.success), Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }

        dialogPlus.dismiss();
        // Redraws the inherited page list adapter after the table change.
        pageItemRecyclerViewAdapter.notifyDataSetChanged();
    }

    /**
     * Builds a list of names to keep, then empties the whole Fresco disk image cache and clears
     * the ringtone cache except entries matching that list.
     */
    private void clearCache() {

        ArrayList<String> ignoreArray = new ArrayList<>();

        RingtonesBoxApplication application = RingtonesBoxApplication.getInstance();

        // Only contact-ringtone history rows that have a URL add a keep entry, formed as name,
        // hyphen, description; a row named "Rain" with description "Piano" adds "Rain-Piano". A
        // null query result adds nothing.
        ArrayList<Ringtone> setContactRingtones = DBRingtonesManager.getDBRingtonesManager().queryHistories(DBRingtonesManager.SetContactHistory, 0, -1);
        if (setContactRingtones != null) {
            for (Ringtone ringtone : setContactRingtones) {

                if (ringtone.getUrl() != null) {
                    String ignoreName = ringtone.getName() + "-" + ringtone.getDescription();
                    ignoreArray.add(ignoreName);
                }
            }
        }

        // The titles of the system default ringtone, notification and alarm sounds are added with
        // their extension stripped. For example, "Bell.ogg" becomes "Bell". An unset sound (no
        // default ringtone) has no title and adds nothing.
        for (int type : new int[]{RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM}) {
            android.media.Ringtone ringtone = SystemRingtoneManager.getDefaultRingtone(type);
            if (ringtone != null) {
                ignoreArray.add(FileUtil.getFileNameNoEx(ringtone.getTitle(application)));
            }
        }


        // The image cache is cleared in full; the keep list applies only to the ringtone cache
        // below.
        Fresco.getImagePipelineFactory().getMainDiskStorageCache().clearAll();


        // Entries named in ignoreArray are passed to the player manager as exceptions to the
        // clearing.
        RingtonePlayerManager.getRingtonePlayerManager().clearRingtoneCacheByIgnoreArray(ignoreArray);

        pageItemRecyclerViewAdapter.notifyDataSetChanged();

        // The success toast is shown unconditionally; no result from the clearing calls is
        // checked.
        Toast.makeText(getActivity(), getString(R.string.clear_cache) + getString(R.string.success), Toast.LENGTH_SHORT).show();

    }

    /**
     * Opens WebViewActivity, passing the feedback URL under "WebViewUrl" and the localized title
     * under "ActivityTitle".
     */
    private void feedback() {
        Intent intent = new Intent();
        intent.setClass(getActivity(),
                WebViewActivity.class);

        String feedbackUrl = AWUtils.getFeedbackUrl();

        // Logs the feedback URL at debug level before launching.
        Logger.d(feedbackUrl);

        intent.putExtra("WebViewUrl", feedbackUrl);

        intent.putExtra("ActivityTitle", getString(R.string.feed_back));

        startActivity(intent);
    }

    /**
     * Shows the update dialog held by CheckUpdateService when AWUtils reports a newer version;
     * otherwise only a toast says the installed version is current.
     */
    private void checkUpdate() {
        if (AWUtils.hasNewVersion()) {
            CheckUpdateService.getInstance().showUpdateDialog();
        } else {
            Toast.makeText(getActivity(), getString(R.string.is_best_version), Toast.LENGTH_SHORT).show();
        }

    }

    private void contactUs() {

        // A mutable StringBuffer is handed to the lookup and read back afterwards, so any change
        // the lookup makes to it becomes the activity title.
        StringBuffer activityTitle = new StringBuffer(getResources().getString(R.string.title_contact_us));

        ArrayList<Page> pages = PageItemForwardManager.getPageByForwardType(
                PageItemForwardTypeEnum.PageItemForwardTypeToContactUs, activityTitle);

        // When the lookup returns null or an empty list, nothing is opened.
        if (pages != null && pages.size() > 0) {

            Intent intent = new Intent();

            intent.setClass(getActivity(), ForwardPagesActivity.class);

            intent.putExtra("ActivityTitle", String.valueOf(activityTitle));

            // The page list travels through the shared runtimeStorage map rather than the intent;
            // this key must match the one ForwardPagesFragment.fillingData reads.
            RingtonesBoxApplication.runtimeStorage.put(
                    "RKPagesNameForActivity", pages);

            startActivity(intent);
        }
    }

    /**
     * Same flow as contactUs, using the about-us forward type and title.
     */
    private void aboutUs() {
        StringBuffer activityTitle = new StringBuffer(getResources().getString(R.string.title_about_us));

        ArrayList<Page> pages = PageItemForwardManager.getPageByForwardType(
                PageItemForwardTypeEnum.PageItemForwardTypeToAboutUs, activityTitle);

        if (pages != null && pages.size() > 0) {

            Intent intent = new Intent();

            intent.setClass(getActivity(), ForwardPagesActivity.class);

            intent.putExtra("ActivityTitle", String.valueOf(activityTitle));

            RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity", pages);

            startActivity(intent);
        }
    }

}
