/*
 * Builds and binds the rows of the app's list pages, and the content of its pop-up dialogs, as
 * nested static holder classes. Page-row holders extend BasePageStyleViewHolder; each
 * updateData(item, position) call fills the row's views, and taps go back out through
 * getForwardListenter().clickPageItem with the holder, a forward type, the item and the position.
 * Dialog holders extend the dialog library's ViewHolder and take a Ringtone or a String instead.
 * Several holders read the playing ringtone from the RingtonePlayerToolbar singleton rather than
 * from the item. Some cast the forward listener to a specific fragment class, so they only work
 * when bound inside that fragment. The two ad holders each keep their own lazily built NativeAD
 * loader and limit how often it reloads.
 */
package org.galdalin.kwjzew.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.refactor.library.SmoothCheckBox;

import com.bao.android_custom_ratingbarview.RatingBarView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.github.lzyzsd.circleprogress.DonutProgress;
import com.google.gson.internal.LinkedTreeMap;
import com.liangfeizc.flowlayout.FlowLayout;
import com.orhanobut.logger.Logger;
import com.qq.e.ads.nativ.NativeAD;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.List;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.activity.ForwardPagesActivity;
import org.galdalin.kwjzew.data.db.DBRingtonesManager;
import org.galdalin.kwjzew.data.entity.Keyword;
import org.galdalin.kwjzew.data.entity.Page;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.galdalin.kwjzew.data.network.RingtoneReportModel;
import org.galdalin.kwjzew.enums.PageItemForwardTypeEnum;
import org.galdalin.kwjzew.manager.PageItemForwardManager;
import org.galdalin.kwjzew.manager.RingtonePlayerManager;
import org.galdalin.kwjzew.manager.SystemRingtoneManager;
import org.galdalin.kwjzew.service.AWConfig;
import org.galdalin.kwjzew.utils.AWUtils;
import org.galdalin.kwjzew.utils.FileUtil;
import org.galdalin.kwjzew.utils.ScreenUtil;
import org.galdalin.kwjzew.view.RingtonePlayerToolbar;
import org.galdalin.kwjzew.view.fragment.BasePageFragment;
import org.galdalin.kwjzew.view.fragment.FixedContactPageFragment;
import org.galdalin.kwjzew.view.fragment.RingtonesLoadMorePageFragment;

import pl.tajchert.sample.DotsTextView;

/**
 * Acts only as a namespace. Every holder is a static nested class, so none of them holds a
 * reference to an outer instance.
 */
public class PageStyleLocalViewHolder {

    /**
     * Row holding a single block of text whose content can be replaced by a configuration entry.
     */
    public static class AboutUsViewHolder extends BasePageStyleViewHolder {

        View contentView;
        TextView contentTextView;

        public AboutUsViewHolder(View itemView) {
            super(itemView);
            contentView = itemView;
            contentTextView = (TextView)itemView.findViewById(R.id.pageitem_aboutus_content_text);
        }

        /**
         * Rebinds only for a non-null item. The item's own data is never read.
         */
        @Override
        public void updateData(SuperPageItem superPageItem, int recyclerviewPosition) {
            if (superPageItem != null) {
                // The view's current text, from the layout or from an earlier bind, is passed as
                // the default for the rt_about_us lookup.
                String contentText = AWConfig.getStringByName("rt_about_us", (String)contentTextView.getText());
                contentTextView.setText(contentText);
            }
        }
    }

    /**
     * Divider row between groups of setting rows. There is nothing to bind, so updateData is
     * empty.
     */
    public static class SettingSeparatedViewHolder extends BasePageStyleViewHolder {

        View contentView;

        public SettingSeparatedViewHolder(View itemView) {
            super(itemView);
            contentView = itemView;
        }

        @Override
        public void updateData(SuperPageItem superPageItem, int recyclerviewPosition) {
        }
    }

    /**
     * One row layout serves many different settings. The row's right-hand side is chosen by the
     * icon resource id stored in the item: either a navigation arrow, or a message such as the
     * version, a cache size or a history count.
     */
    public static class SettingItemViewHolder extends BasePageStyleViewHolder {

        View contentView;
        View separatedView;
        ImageView iconImageView;
        TextView titleTextView;
        TextView messageTextView;
        /**
         * The icon id from the last bind. It is public, so code that receives this holder through
         * clickPageItem can read which setting row was tapped, because the forward type sent with
         * the tap is always PageItemForwardTypeNotFound.
         */
        public int iconID;
        /**
         * Normal message colour, read once per holder. The check-update row temporarily replaces
         * it with red.
         */
        int messageSourceColor;

        ImageView arrowImageView;

        public SettingItemViewHolder(View itemView) {
            super(itemView);
            contentView = itemView;
            separatedView = itemView.findViewById(R.id.pageitem_setting_separated);
            iconImageView = (ImageView)itemView.findViewById(R.id.pageitem_setting_icon);
            titleTextView = (TextView)itemView.findViewById(R.id.pageitem_setting_title);
            messageTextView = (TextView)itemView.findViewById(R.id.pageitem_setting_message);
            messageSourceColor = RingtonesBoxApplication.getInstance().getResources().getColor(R.color.pageitem_separated_line_bg);
            arrowImageView = (ImageView)itemView.findViewById(R.id.pageitem_setting_arrow);
        }

        /**
         * Requires non-empty user info holding an "ItemInfo" map with "icon" and "title" entries.
         * An empty or null item leaves the row as it was left by its previous bind.
         */
        @Override
        public void updateData(final SuperPageItem superPageItem, final int recyclerviewPosition) {
            if (superPageItem != null && superPageItem.getUserInfo().size() != 0) {

                //Data
                LinkedTreeMap<String, String> itemMap = (LinkedTreeMap)superPageItem.getUserInfo().get("ItemInfo");
                // The icon is stored as the decimal string of a drawable resource id. A
                // non-numeric value makes Integer.valueOf throw NumberFormatException, and a
                // missing entry fails as well.
                int iconID = Integer.valueOf(itemMap.get("icon"));
                iconImageView.setImageResource(iconID);
                String title = itemMap.get("title");
                titleTextView.setText(title);

                //Show line
                if (superPageItem.getChildIndex() == 0) {
                    // Child index 0 is the first row of its group, so it draws no divider above
                    // itself. Every later row does.
                    separatedView.setVisibility(View.GONE);
                } else {
                    separatedView.setVisibility(View.VISIBLE);
                }

                // Recycled holders may still carry the red colour from a check-update row, so the
                // colour is reset before any case runs.
                messageTextView.setTextColor(messageSourceColor);

                this.iconID = iconID;
                // Every case sets the visibility of both the arrow and the message, because a
                // recycled holder keeps whatever the previous row left behind.
                switch (iconID) {
                    case R.drawable.icon_setting_about_us: {
                        arrowImageView.setVisibility(View.VISIBLE);
                        messageTextView.setVisibility(View.GONE);
                        break;
                    }
                    // Shows the app version in place of an arrow. The text turns red when a newer
                    // version is reported.
                    case R.drawable.icon_setting_check_update: {
                        arrowImageView.setVisibility(View.GONE);
                        messageTextView.setVisibility(View.VISIBLE);
                        messageTextView.setText(AWUtils.appVersion());
                        if (AWUtils.hasNewVersion()) {
                            messageTextView.setTextColor(Color.RED);
                        } else {
                            messageTextView.setTextColor(messageSourceColor);
                        }
                        break;
                    }
                    case R.drawable.icon_setting_clear_alarm: {
                        // The history rows below all follow this pattern: count the database
                        // entries of one history kind and show the number with no arrow, for
                        // example "12".
                        int setAlarmCount = DBRingtonesManager.getDBRingtonesManager().getHistoryCount(DBRingtonesManager.SetAlarmHistory);
                        messageTextView.setText(String.format("%d", setAlarmCount));
                        messageTextView.setVisibility(View.VISIBLE);
                        arrowImageView.setVisibility(View.GONE);
                        break;
                    }
                    case R.drawable.icon_setting_clear_cache: {
                        // Total cache in bytes, adding the image cache and the ringtone cache.
                        // Each getter is called again for the log line, so the logged values may
                        // differ from the summed ones.
                        long imageSize = AWUtils.getImageCacheSize() + RingtonePlayerManager.getRingtonePlayerManager().getRingtoneCacheSize();
                        // Logs each part in whole kilobytes, divided by 1024 with integer
                        // division.
                        Logger.d("imageSize:%d ringtoneSize:%d", AWUtils.getImageCacheSize() / (1024), RingtonePlayerManager.getRingtonePlayerManager().getRingtoneCacheSize() / (1024));
                        String cacheSizeString;
                        // Below 1 MiB the size is shown in KB, otherwise in MB, both with one
                        // decimal. For example, 524288 bytes gives "512.0KB" and 3145728 bytes
                        // gives "3.0MB".
                        if (imageSize < 1024*1024) {
                            cacheSizeString = String.format("%.1fKB", (float)imageSize / 1024);
                        } else {
                            cacheSizeString = String.format("%.1fMB", (float)imageSize / 1024 / 1024);
                        }
                        messageTextView.setText(cacheSizeString);
                        messageTextView.setVisibility(View.VISIBLE);
                        arrowImageView.setVisibility(View.GONE);
                        break;
                    }
                    case R.drawable.icon_setting_clear_call: {
                        int setCallCount = DBRingtonesManager.getDBRingtonesManager().getHistoryCount(DBRingtonesManager.SetCallHistory);
                        messageTextView.setText(String.format("%d", setCallCount));
                        messageTextView.setVisibility(View.VISIBLE);
                        arrowImageView.setVisibility(View.GONE);
                        break;
                    }
                    case R.drawable.icon_setting_clear_crbt: {
                        int setCrbtCount = DBRingtonesManager.getDBRingtonesManager().getHistoryCount(DBRingtonesManager.SetCrbtHistory);
                        messageTextView.setText(String.format("%d", setCrbtCount));
                        messageTextView.setVisibility(View.VISIBLE);
                        arrowImageView.setVisibility(View.GONE);
                        break;
                    }
                    case R.drawable.icon_setting_clear_download: {
                        int downLoadCount = DBRingtonesManager.getDBRingtonesManager().getHistoryCount(DBRingtonesManager.DownloadHistory);
                        messageTextView.setText(String.format("%d", downLoadCount));
                        messageTextView.setVisibility(View.VISIBLE);
                        arrowImageView.setVisibility(View.GONE);
                        break;
                    }
                    case R.drawable.icon_setting_clear_like: {
                        int likeCount = DBRingtonesManager.getDBRingtonesManager().getHistoryCount(DBRingtonesManager.LikeHistory);
                        messageTextView.setText(String.format("%d", likeCount));
                        messageTextView.setVisibility(View.VISIBLE);
                        arrowImageView.setVisibility(View.GONE);
                        break;
                    }
                    case R.drawable.icon_setting_clear_listen: {
                        int listenCount = DBRingtonesManager.getDBRingtonesManager().getHistoryCount(DBRingtonesManager.ListenHistory);
                        messageTextView.setText(String.format("%d", listenCount));
                        messageTextView.setVisibility(View.VISIBLE);
                        arrowImageView.setVisibility(View.GONE);
                        break;
                    }
                    case R.drawable.icon_setting_clear_message: {
                        int setMessageCount = DBRingtonesManager.getDBRingtonesManager().getHistoryCount(DBRingtonesManager.SetNotificationHistory);
                        messageTextView.setText(String.format("%d", setMessageCount));
                        messageTextView.setVisibility(View.VISIBLE);
                        arrowImageView.setVisibility(View.GONE);
                        break;
                    }
                    case R.drawable.icon_setting_clear_share: {
                        int shareCount = DBRingtonesManager.getDBRingtonesManager().getHistoryCount(DBRingtonesManager.ShareHistory);
                        messageTextView.setText(String.format("%d", shareCount));
                        messageTextView.setVisibility(View.VISIBLE);
                        arrowImageView.setVisibility(View.GONE);
                        break;
                    }
                    case R.drawable.icon_setting_contact_us: {
                        arrowImageView.setVisibility(View.VISIBLE);
                        messageTextView.setVisibility(View.GONE);
                        break;
                    }
                    case R.drawable.icon_setting_feedback: {
                        arrowImageView.setVisibility(View.VISIBLE);
                        messageTextView.setVisibility(View.GONE);
                        break;
                    }
                    case R.drawable.icon_setting_rate: {
                        arrowImageView.setVisibility(View.VISIBLE);
                        messageTextView.setVisibility(View.GONE);
                        break;
                    }
                    // Unrecognised icons show neither the arrow nor a message.
                    default: {
                        arrowImageView.setVisibility(View.GONE);
                        messageTextView.setVisibility(View.GONE);
                        break;
                    }
                }

                //Event
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is looked up at tap time, not at bind time, so a listener
                        // set or cleared after binding is still respected. Nothing happens when no
                        // listener is set.
                        if (getForwardListenter() != null) {
                            getForwardListenter().clickPageItem(SettingItemViewHolder.this, PageItemForwardTypeEnum.PageItemForwardTypeNotFound, superPageItem, recyclerviewPosition);
                        }
                    }
                });
            }
        }
    }

    /**
     * Row of action buttons for the ringtone currently held by the player toolbar. All five
     * buttons share this holder's onClick.
     */
    public static class FullPlayerToolbarViewHolder extends BasePageStyleViewHolder implements View.OnClickListener{

        /**
         * Id of the button last tapped. It is set before the forward call, so the listener can
         * tell like, set, ring-back, share and info apart.
         */
        public int actionViewID;
        View contentView;
        ImageButton likeImageButton;
        ImageButton setImageButton;
        ImageButton setCrbtImageButton;
        ImageButton shareImageButton;
        ImageButton infoImageButton;

        /**
         * Position from the last bind, kept for the forward call made later in onClick.
         */
        int position;   //for forward

        SuperPageItem superPageItem;
        /**
         * The ringtone read from the player toolbar at bind time. resetLikeButton depends on it.
         */
        public Ringtone ringtone;

        public FullPlayerToolbarViewHolder(View itemView) {
            super(itemView);
            contentView = itemView;
            likeImageButton = (ImageButton)itemView.findViewById(R.id.view_fullplayer_toolbar_like);
            setImageButton = (ImageButton)itemView.findViewById(R.id.view_fullplayer_toolbar_set);
            setCrbtImageButton = (ImageButton)itemView.findViewById(R.id.view_fullplayer_toolbar_crbt);
            shareImageButton = (ImageButton)itemView.findViewById(R.id.view_fullplayer_toolbar_share);
            infoImageButton = (ImageButton)itemView.findViewById(R.id.view_fullplayer_toolbar_info);
        }

        /**
         * Ignores the item's own data and binds against the toolbar's current ringtone.
         */
        @Override
        public void updateData(SuperPageItem superPageItem, int recyclerviewPosition) {
            Ringtone ringtone = RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone();
            // With no ringtone nothing is rebound, so the position, item, listeners and like icon
            // from any previous bind stay in place.
            if (ringtone != null) {
                position = recyclerviewPosition;
                this.superPageItem = superPageItem;
                this.ringtone = ringtone;

                //Event
                likeImageButton.setOnClickListener(this);

                // Must come after this.ringtone is assigned above, because resetLikeButton looks
                // that ringtone up in the like history.
                resetLikeButton();

                setImageButton.setOnClickListener(this);
                setCrbtImageButton.setOnClickListener(this);
                shareImageButton.setOnClickListener(this);
                infoImageButton.setOnClickListener(this);

                //Check open crbt
                int isOpenCrbgt = AWConfig.getIntByName("rt_open_crbt2", 1);
                // Config value 1, which is also the default, shows the ring-back button. Any other
                // value hides it.
                if (isOpenCrbgt == 1) {
                    setCrbtImageButton.setVisibility(View.VISIBLE);
                } else {
                    setCrbtImageButton.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Forwards the tap with the stored item and position. The forward type is always
         * PageItemForwardTypeNotFound, so the listener has to use actionViewID.
         */
        @Override
        public void onClick(View v) {
            actionViewID = v.getId();

            if (getForwardListenter() != null) {
                getForwardListenter().clickPageItem(FullPlayerToolbarViewHolder.this, PageItemForwardTypeEnum.PageItemForwardTypeNotFound, superPageItem, position);
            }
        }

        /**
         * Picks the red or plain like icon depending on whether the stored ringtone is in the like
         * history. It is public so it can be called again after the like state changes. It needs
         * updateData to have set the ringtone first.
         */
        public void resetLikeButton() {
            boolean isExist = DBRingtonesManager.getDBRingtonesManager().isExist(DBRingtonesManager.LikeHistory, ringtone);
            if (isExist) {
                likeImageButton.setImageResource(R.drawable.icon_toolbar_like_red);
            } else {
                likeImageButton.setImageResource(R.drawable.icon_toolbar_like);
            }
        }
    }

    /**
     * Row showing the current ringtone's icon and one tappable chip per tag. Tapping a chip opens
     * a page list for that tag as a keyword.
     */
    public static class FullPlayerTagsViewHolder extends BasePageStyleViewHolder {

        View contentView;
        SimpleDraweeView iconImageView;
        FlowLayout tagsFlowLayout;
        String[] tags;

        public FullPlayerTagsViewHolder(View itemView) {
            super(itemView);
            contentView = itemView;
            iconImageView = (SimpleDraweeView)itemView.findViewById(R.id.view_fullplayer_tags_icon);
            tagsFlowLayout = (FlowLayout)itemView.findViewById(R.id.view_fullplayer_tags_layout);
        }

        /**
         * Reads the toolbar's current ringtone and does nothing when there is none.
         */
        @Override
        public void updateData(SuperPageItem superPageItem, int recyclerviewPosition) {
            Ringtone ringtone = RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone();
            if (ringtone != null) {
                // A null icon leaves whatever image the view already had.
                if (ringtone.getIcon() != null) {
                    iconImageView.setImageURI(Uri.parse(ringtone.getIcon()));
                }
                RingtonesBoxApplication application = RingtonesBoxApplication.getInstance();
                String tagsString = ringtone.getTags();
                if (tagsString != null) {
                    // Clears the chips from the previous bind so they do not pile up. A null tag
                    // string leaves the old chips in place.
                    tagsFlowLayout.removeAllViews();
                    // Tags are comma separated with no trimming. "pop,love" gives two chips, and
                    // "a,,b" gives an empty middle chip whose tap does nothing. Trailing empty
                    // pieces are dropped by split.
                    tags = tagsString.split(",");
                    int index = 0;
                    for (final String tag:tags) {
                        TextView tagButton = (TextView)View.inflate(application, R.layout.view_tags_cell, null);
                        tagButton.setBackgroundResource(R.drawable.ringtone_tag_fullplay_corners);
                        tagButton.setText(tag);
                        tagButton.setTag(tag);

                        //Set event
                        tagButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //Keyword
                                if (getForwardListenter() != null) {
                                    // Assumes the forward listener is a BasePageFragment. Any
                                    // other listener type throws ClassCastException on tap.
                                    Activity activity = ((BasePageFragment)getForwardListenter()).getActivity();
                                    if (tag != null && !"".equals(tag)) {
                                        Keyword keyword = new Keyword();
                                        keyword.setName(tag);
                                        // When no pages are built for the keyword, the tap is
                                        // silently ignored.
                                        ArrayList<Page> pages = PageItemForwardManager.buildPagesForKeyword(keyword, true);
                                        if (pages != null && pages.size() > 0) {
                                            Intent intent = new Intent();
                                            intent.setClass(activity, ForwardPagesActivity.class);
                                            intent.putExtra("ActivityTitle", String.valueOf(keyword.getName()));
                                            // The page list goes through the application's runtime
                                            // storage under a fixed key, not through the intent.
                                            // Only the title travels as an extra, so the opened
                                            // activity must read that key.
                                            RingtonesBoxApplication.runtimeStorage.put("RKPagesNameForActivity", pages);
                                            activity.startActivity(intent);
                                        }
                                    }
                                }
                            }
                        });
                        tagsFlowLayout.addView(tagButton);
                        index += 1;
                    }
                }
                // The row fills the screen height minus 418 dp. For example, on a 1920 px screen
                // where 418 dp comes to 1254 px, the row is 666 px tall. A short screen can make
                // this negative.
                int height = ScreenUtil.getScreenHeight(application) - ScreenUtil.dip2px(application, 418);
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
                contentView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Title row for the current ringtone, with the name and an optional description.
     */
    public static class FullPlayerTitleViewHolder extends BasePageStyleViewHolder {

        TextView titleView;
        TextView desTextView;

        public FullPlayerTitleViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView)itemView.findViewById(R.id.view_fullplayer_title);
            desTextView = (TextView)itemView.findViewById(R.id.view_fullplayer_des);
        }

        @Override
        public void updateData(SuperPageItem superPageItem, int recyclerviewPosition) {
            Ringtone ringtone = RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone();
            if (ringtone != null) {
                titleView.setText(ringtone.getName());
                if (ringtone.getDescription() != null && !"".equals(ringtone.getDescription())) {
                    // The description is prefixed with a middle-dot separator so it reads as a
                    // continuation of the name. A null or empty description clears the field.
                    desTextView.setText(String.format(" · %s", ringtone.getDescription()));
                } else {
                    desTextView.setText("");
                }
            }
        }
    }


    /**
     * Dialog content that lays out seven share and download cells in a grid of four columns, built
     * in code inside a RelativeLayout.
     */
    public static class RingtoneShareViewHolder extends com.orhanobut.dialogplus.ViewHolder {

        RelativeLayout contentView;

        public RingtoneShareViewHolder(View view) {
            super(view);
            contentView = (RelativeLayout)view;
        }

        /**
         * Rebuilds the whole grid on each call. A null ringtone leaves the previous grid as it is.
         */
        public void updateData(Ringtone ringtone) {
            if (ringtone != null) {
                // The four arrays are parallel: index i gives the cell id, icon id, title string
                // and icon drawable of the same cell, so they must keep the same length and order.
                int[] viewIDs = {
                        R.id.ringtone_share_cell_weixin,
                        R.id.ringtone_share_cell_weixinfriends,
                        R.id.ringtone_share_cell_qzone,
                        R.id.ringtone_share_cell_qq,
                        R.id.ringtone_share_cell_sina,
                        R.id.ringtone_share_cell_message,
                        R.id.ringtone_share_cell_donwload_ringtone
                };
                int[] imageIDs = {
                        R.id.ringtone_share_image_weixin,
                        R.id.ringtone_share_image_weixinfriends,
                        R.id.ringtone_share_image_qzone,
                        R.id.ringtone_share_image_qq,
                        R.id.ringtone_share_image_sina,
                        R.id.ringtone_share_image_message,
                        R.id.ringtone_share_image_donwload_ringtone
                };
                int[] titleIDs = {
                        R.string.aw_weixin,
                        R.string.aw_weixinfriends,
                        R.string.aw_qzone,
                        R.string.aw_qq,
                        R.string.aw_sinaweibo,
                        R.string.aw_message,
                        R.string.aw_download_ringtone
                };
                int[] imageResourceIDs = {
                        R.drawable.icon_weixin,
                        R.drawable.icon_weixinfriends,
                        R.drawable.icon_qzone,
                        R.drawable.icon_qq,
                        R.drawable.icon_sinaweibo,
                        R.drawable.icon_shortmessage,
                        R.drawable.icon_download_ringtone
                };

                RingtonesBoxApplication application = RingtonesBoxApplication.getInstance();
                int specificWidth = ScreenUtil.dip2px(application, 60);
                int specificHeight = ScreenUtil.dip2px(application, 71);
                // Four cells per row with five equal gaps. For example, on a 1080 px screen where
                // 60 dp is 180 px, the gap is (1080 - 720) / 5 = 72 px. Each cell's left margin is
                // one gap.
                int leftMarginWidth = (ScreenUtil.getScreenWidth(application) - specificWidth * 4) / 5;
                int isLast = 0;
                // With 7 cells, 7 / 4 + 7 % 4 = 1 + 3 = 4, which is not zero, so isLast is 1 and
                // the row with index 1 (cells 4 to 6) gets the taller layout.
                if (titleIDs.length / 4 + titleIDs.length % 4 == 0) {
                    isLast = 0;
                } else {
                    isLast = 1;
                }
                // Clears cells from an earlier call before adding new ones.
                contentView.removeAllViews();
                for (int i = 0; i < titleIDs.length; i ++) {
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(specificWidth, specificHeight);
                    // Cells in that row are 20 dp taller and get a 20 dp bottom margin, which
                    // leaves space below the grid.
                    if (i / 4 == isLast) {
                        lp = new RelativeLayout.LayoutParams(specificWidth, specificHeight + ScreenUtil.dip2px(application, 20));
                        lp.bottomMargin = ScreenUtil.dip2px(application, 20);
                    }
                    lp.leftMargin = leftMarginWidth;
                    int offSetTop = ScreenUtil.dip2px(application, 20);
                    // Rows stack at 20 dp from the top plus one cell height and a 10 dp gap per
                    // row. For example, cell 5 is in row 1, so its top is 71 dp + 10 dp + 20 dp,
                    // in pixels.
                    lp.topMargin = (i / 4) * specificHeight + (i/4)*ScreenUtil.dip2px(application, 10) + offSetTop;
                    // A cell that is not first in its row sits to the right of the previous cell.
                    // Because that previous cell's id is only set further down, the cells must be
                    // added in this order.
                    if (i % 4 != 0 && i -1 >= 0) {
                        lp.addRule(RelativeLayout.RIGHT_OF, viewIDs[i-1]);
                    }

                    LinearLayout shareCellView = (LinearLayout)View.inflate(application, R.layout.view_ringtone_share_cell, null);
                    shareCellView.setLayoutParams(lp);
                    ImageView imageView = (ImageView)shareCellView.findViewById(R.id.view_ringtone_share_cell_icon);
                    imageView.setImageResource(imageResourceIDs[i]);
                    // The icon and the cell get fixed ids so the dialog's click handling can tell
                    // the targets apart.
                    imageView.setId(imageIDs[i]);
                    AWUtils.highlightifyView(imageView);
                    TextView textView = (TextView)shareCellView.findViewById(R.id.view_ringtone_share_cell_title);
                    textView.setText(titleIDs[i]);
                    shareCellView.setId(viewIDs[i]);
                    contentView.addView(shareCellView);
                }
            }
        }
    }

    /**
     * Dialog content made of one title text view.
     */
    public static class ClearHistoryDialogViewHolder extends com.orhanobut.dialogplus.ViewHolder {

        RelativeLayout contentView;
        TextView titleView;

        public ClearHistoryDialogViewHolder(View view) {
            super(view);
            contentView = (RelativeLayout)view;
            titleView = (TextView)view.findViewById(R.id.view_clear_history_dialog_title);
        }

        public void updateData(String content) {
            titleView.setText(content);
        }
    }

    /**
     * Report form for the current ringtone: two exclusive reason buttons, an email field and a
     * confirm button.
     */
    public static class ReportViewHolder extends BasePageStyleViewHolder implements View.OnClickListener{
        private String reportType = "301";
        View contentView;
        TextView contentTextView;
        Button copyrightButton;
        Button indecentButton;
        EditText emailText;
        ImageButton confirmButton;

        public ReportViewHolder(View itemView) {
            super(itemView);
            contentView = itemView;
            contentTextView = (TextView) itemView.findViewById(R.id.pageitem_report_text);
            copyrightButton = (Button)itemView.findViewById(R.id.pageitem_report_copyright);
            indecentButton = (Button)itemView.findViewById(R.id.pageitem_report_indecent);
            emailText = (EditText)itemView.findViewById(R.id.pageitem_report_email);
            confirmButton = (ImageButton)itemView.findViewById(R.id.pageitem_report_confirm);
        }

        @Override
        public void updateData(SuperPageItem superPageItem, int recyclerviewPosition) {
            if (superPageItem != null) {
                RingtonesBoxApplication application = RingtonesBoxApplication.getInstance();
                String contentText = AWConfig.getStringByName("rt_copyright_text", application.getString(R.string.copyright_text));
                contentTextView.setText(contentText);

                confirmButton.setOnClickListener(this);

                copyrightButton.setBackgroundColor(application.getResources().getColor(R.color.app_main_color));
                copyrightButton.setOnClickListener(this);
                indecentButton.setBackgroundColor(application.getResources().getColor(R.color.report_button_normal_color));
                indecentButton.setOnClickListener(this);
                reportType = "301";
            }
        }

        /**
         * The two reason buttons behave like radio buttons: each highlights itself, dims the other
         * and sets reportType.
         */
        @Override
        public void onClick(View v) {
            RingtonesBoxApplication application = RingtonesBoxApplication.getInstance();
            switch (v.getId()) {
                case R.id.pageitem_report_copyright: {
                    copyrightButton.setBackgroundColor(application.getResources().getColor(R.color.app_main_color));
                    indecentButton.setBackgroundColor(application.getResources().getColor(R.color.report_button_normal_color));
                    reportType = "301";
                    break;
                }
                case R.id.pageitem_report_indecent: {
                    indecentButton.setBackgroundColor(application.getResources().getColor(R.color.app_main_color));
                    copyrightButton.setBackgroundColor(application.getResources().getColor(R.color.report_button_normal_color));
                    reportType = "101";
                    break;
                }
                case R.id.pageitem_report_confirm: {
                    // The email is trimmed, so input made only of spaces counts as empty.
                    String emailString = emailText.getText().toString().trim();
                    Activity activity = application.getCurrentActivity();
                    // An empty email or no current activity both end in the verify-email toast,
                    // and nothing is sent.
                    if (emailString != null && !"".equals(emailString) && activity != null) {
                        InputMethodManager inputMethodManager = (InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        // Hides the soft keyboard before reporting. This needs a focused view in
                        // the current activity.
                        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        Ringtone ringtone = RingtonePlayerToolbar.getRingtonePlayerToolbar().getRingtone();
                        if (ringtone != null) {
                            RingtoneReportModel reportModel = new RingtoneReportModel();
                            // Sends the ringtone's full name, the chosen reason code, an empty
                            // third argument and the email. With no toolbar ringtone, nothing is
                            // sent and no toast is shown.
                            reportModel.reportRingtone(String.valueOf(ringtone.getFullname()), reportType, "", emailString);
                            Toast.makeText(application, R.string.report_success, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(application, R.string.verify_email, Toast.LENGTH_SHORT).show();
                    }
                    break;
                }
            }
        }
    }

    public static class RingtoneInfoViewHolder extends com.orhanobut.dialogplus.ViewHolder {
        View contentView;

        SimpleDraweeView iconImageView;
        TextView titleTextView;
        TextView descTextView;
        TextView listenNumberTextView;
        TextView likeNumberTextView;
        FlowLayout tagsFlowLayout;
        private String[] tags;

        TextView copyRightTextView;

        Button reportButton;

        public RingtoneInfoViewHolder(View view) {
            super(view);
            contentView = view;
            iconImageView = (SimpleDraweeView)view.findViewById(R.id.view_ringtone_info_icon);
            titleTextView = (TextView)view.findViewById(R.id.view_ringtone_info_title);
            descTextView = (TextView)view.findViewById(R.id.view_ringtone_info_des);
            listenNumberTextView = (TextView)view.findViewById(R.id.view_ringtone_info_text_listen);
            likeNumberTextView = (TextView)view.findViewById(R.id.view_ringtone_info_text_like);
            tagsFlowLayout = (FlowLayout)view.findViewById(R.id.view_ringtone_info_tags_layout);
            // 10 dp spacing in both directions between tag chips, set once per holder.
            int space = ScreenUtil.dip2px(RingtonesBoxApplication.getInstance(), 10);
            tagsFlowLayout.setVerticalSpacing(space);
            tagsFlowLayout.setHorizontalSpacing(space);

            copyRightTextView = (TextView)view.findViewById(R.id.view_ringtone_info_text_copyright);

            reportButton = (Button)view.findViewById(R.id.view_ringtone_info_report);
        }

        /**
         * A null ringtone leaves every field as it was.
         */
        public void updateData(Ringtone ringtone) {
            if (ringtone != null) {
                if (ringtone.getIcon() != null) {
                    iconImageView.setImageURI(Uri.parse(ringtone.getIcon()));
                }
                titleTextView.setText(ringtone.getName());
                if (ringtone.getDescription() != null && !"".equals(ringtone.getDescription())) {
                    descTextView.setText(String.format(" · %s", ringtone.getDescription()));
                } else {
                    descTextView.setText("");
                }
                listenNumberTextView.setText(String.valueOf(ringtone.getListen()));
                likeNumberTextView.setText(String.valueOf(ringtone.getFavourite()));

                //Copy right text
                if (ringtone.getSource() != null && !"".equalsIgnoreCase(ringtone.getSource())) {
                    String sourceString = (String)RingtonesBoxApplication.getInstance().getResources().getText(R.string.ringtone_info_source);
                    copyRightTextView.setText(String.format(sourceString, ringtone.getSource()));
                } else {
                    copyRightTextView.setText(RingtonesBoxApplication.getInstance().getResources().getText(R.string.ringtone_info_copyright));
                }

                RingtonesBoxApplication application = RingtonesBoxApplication.getInstance();
                String tagsString = ringtone.getTags();
                if (tagsString != null) {
                    // Same comma splitting as the full-player tags. Old chips are cleared only
                    // when a new tag string is present.
                    tagsFlowLayout.removeAllViews();
                    tags = tagsString.split(",");
                    int index = 0;
                    for (String tag:tags) {
                        TextView tagButton = (TextView)View.inflate(application, R.layout.view_tags_cell, null);
                        tagButton.setBackgroundResource(R.drawable.ringtone_tag_corners);
                        // Every chip gets the same id, so click handling elsewhere can recognise
                        // any tag chip by that id and read its text from the view tag.
                        tagButton.setId(R.id.ringtone_tag);
                        tagButton.setText(tag);
                        tagButton.setTag(tag);
                        tagsFlowLayout.addView(tagButton);
                        index += 1;
                    }
                }
            }
        }
    }

    /**
     * Contact row for the contact-ringtone page: the contact's name, its custom ringtone or the
     * default, a reset button and a selection check box.
     */
    public static class PageLocalContactViewHolder extends BasePageStyleViewHolder {

        TextView userNameTextView;
        TextView ringtoneNameTextView;
        Button makeNormalButton;
        SmoothCheckBox checkBox;

        public PageLocalContactViewHolder(View itemView) {
            super(itemView);
            userNameTextView = (TextView)itemView.findViewById(R.id.pageitem_set_contact_user_name);
            ringtoneNameTextView = (TextView)itemView.findViewById(R.id.pageitem_set_contact_ringtone_name);
            makeNormalButton = (Button)itemView.findViewById(R.id.pageitem_set_contact_normal_button);
            checkBox = (SmoothCheckBox)itemView.findViewById(R.id.pageitem_set_contact_normal_checkbox);
        }

        /**
         * Requires a non-null item whose user object is a string map with "name",
         * "customRingtoneName" and "contactID". Without a contact id, no listeners are rebound.
         */
        @Override
        public void updateData(SuperPageItem superPageItem, int recyclerviewPosition) {
            final LinkedTreeMap<String, String> map = (LinkedTreeMap)superPageItem.getUserObject();
            if (map != null) {
                userNameTextView.setText(map.get("name"));

                String customRingtoneName = map.get("customRingtoneName");
                // A null or empty custom name means the contact uses the default ringtone.
                if (customRingtoneName != null && !"".equalsIgnoreCase(customRingtoneName)) {
                    ringtoneNameTextView.setText(map.get("customRingtoneName"));
                } else {
                    ringtoneNameTextView.setText(R.string.default_ringtone);
                }

                final String contactID = map.get("contactID");
                if (contactID != null) {
                    // Assumes the forward listener is a FixedContactPageFragment. The fragment
                    // owns both the custom-contact set and the selection set.
                    final FixedContactPageFragment fixedContactPageFragment = (FixedContactPageFragment)getForwardListenter();

                    // The reset button is offered only for contacts the fragment reports as having
                    // a custom ringtone.
                    if (fixedContactPageFragment.isCustomContact(contactID)) {
                        makeNormalButton.setVisibility(View.VISIBLE);
                    } else {
                        makeNormalButton.setVisibility(View.GONE);
                    }

                    makeNormalButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Clears the custom entries in the shared row map as well, so a later
                            // rebind of this row shows the default, not the old name.
                            map.put("customRingtone", "");
                            map.put("customRingtoneName", "");
                            makeNormalButton.setVisibility(View.GONE);
                            ringtoneNameTextView.setText(R.string.default_ringtone);
                            fixedContactPageFragment.clearContactRingtone(contactID);
                        }
                    });

                    // Listeners are replaced on every bind, so callbacks use the contact id of the
                    // row currently shown; the box shows whether this contact is selected.
                    checkBox.setOnCheckedChangeListener(null);
                    // Detaching the listener first keeps this setChecked from firing the previous
                    // row's listener and selecting or unselecting the wrong contact.
                    checkBox.setChecked(fixedContactPageFragment.isSelectedContact(contactID));
                    checkBox.setOnCheckedChangeListener(new SmoothCheckBox.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(SmoothCheckBox checkBox, boolean isChecked) {
                            if (isChecked) {
                                fixedContactPageFragment.selectedContact(contactID);
                            } else {
                                fixedContactPageFragment.unSelectedContact(contactID);
                            }
                        }
                    });
                }
            }
        }
    }


    /**
     * Footer row of a paged list that shows either a loading text with animated dots or a no-more
     * text.
     */
    public static class PageLocalLoadMoreFooterViewHolder extends BasePageStyleViewHolder {

        /**
         * Set by the code creating the footer. It picks the full-player text colour over the
         * normal one.
         */
        public boolean isSubFullPlayerFragment;
        TextView titleTextView;
        DotsTextView dotsTextView;

        /**
         * Package-private, so only code in this package can create a footer.
         */
        PageLocalLoadMoreFooterViewHolder(final View itemView) {
            super(itemView);

            //Views
            titleTextView = (TextView)itemView.findViewById(R.id.pageitem_loadmore_title);
            dotsTextView = (DotsTextView)itemView.findViewById(R.id.pageitem_loadmore_dots);
        }

        /**
         * Does nothing without a page item or a forward listener. The listener must be a
         * RingtonesLoadMorePageFragment, which decides whether more pages remain.
         */
        @Override
        public void updateData(SuperPageItem superPageItem, int recyclerviewPosition) {
            if (superPageItem.getPageItem() != null && getForwardListenter() != null) {
                RingtonesBoxApplication application = RingtonesBoxApplication.getInstance();

                if (isSubFullPlayerFragment) {
                    titleTextView.setTextColor(application.getResources().getColor(R.color.pageitem_cell_des_color_fullplayer));
                    dotsTextView.setTextColor(application.getResources().getColor(R.color.pageitem_cell_des_color_fullplayer));
                } else {
                    titleTextView.setTextColor(application.getResources().getColor(R.color.pageitem_cell_des_color));
                    dotsTextView.setTextColor(application.getResources().getColor(R.color.pageitem_cell_des_color));
                }

                // Once the list is finished, the dots are hidden, stopped and removed from layout,
                // so no animation keeps running in a finished list.
                if (((RingtonesLoadMorePageFragment)getForwardListenter()).isFinished()) {
                    titleTextView.setText(R.string.not_more);
                    dotsTextView.hide();
                    dotsTextView.stop();
                    dotsTextView.setVisibility(View.GONE);
                } else {
                    titleTextView.setText(R.string.loading);
                    dotsTextView.setVisibility(View.VISIBLE);
                    // The animation is started only if it is not already playing, so rebinding the
                    // footer during a load does not restart the dots.
                    if (!dotsTextView.isPlaying()) {
                        dotsTextView.show();
                        dotsTextView.start();
                    }
                }
            }
        }
    }


    /**
     * Row showing the system's current default call, notification or alarm ringtone, with a button
     * to change it.
     */
    public static class PageLocalCurrentRingtoneViewHolder extends BasePageStyleViewHolder {

        ImageView iconImageView;
        TextView titleTextView;
        Button changeButton;

        PageLocalCurrentRingtoneViewHolder(final View itemView) {
            super(itemView);

            //Views
            iconImageView = (ImageView)itemView.findViewById(R.id.pageitem_current_ringtone_icon);
            titleTextView = (TextView)itemView.findViewById(R.id.pageitem_current_ringtone_name);
            changeButton = (Button)itemView.findViewById(R.id.pageitem_current_ringtone_change_button);
        }

        /**
         * The page item's forward type, a numeric string, picks which default to show. A
         * non-numeric value throws NumberFormatException, and an unmatched type leaves the icon
         * and title unchanged.
         */
        @Override
        public void updateData(final SuperPageItem superPageItem, final int recyclerviewPosition) {
            if (superPageItem.getPageItem() != null) {
                final RingtonesBoxApplication application = RingtonesBoxApplication.getInstance();
                // Compares the parsed forward type with the enum's index. The same value is turned
                // back into an enum for the click forwards below.
                if (Integer.valueOf(superPageItem.getPageItem().getForwardType()) == PageItemForwardTypeEnum.PageItemForwardTypeSetCurrentCallRingtone.getIndex()) {
                    iconImageView.setImageResource(R.drawable.icon_setringtone_call);
                    changeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    //Check
                    android.media.Ringtone ringtone = SystemRingtoneManager.getDefaultRingtone(RingtoneManager.TYPE_RINGTONE);
                    // The title is shown without its file extension. No default (a null ringtone), a
                    // null name, or the fixed unknown-title string, falls back to a prompt saying
                    // nothing is set.
                    String name = ringtone == null ? null : FileUtil.getFileNameNoEx(ringtone.getTitle(application));
                    if (name != null && !"未知铃声".equals(name)) {
                        titleTextView.setText(name);
                    } else {
                        titleTextView.setText(R.string.tip_not_set_call);
                    }

                } else if (Integer.valueOf(superPageItem.getPageItem().getForwardType()) == PageItemForwardTypeEnum.PageItemForwardTypeSetCurrentNotificationRingtone.getIndex()) {
                    iconImageView.setImageResource(R.drawable.icon_setringtone_message);
                    changeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    //Check
                    android.media.Ringtone ringtone = SystemRingtoneManager.getDefaultRingtone(RingtoneManager.TYPE_NOTIFICATION);
                    // Same naming rule as the call branch, with the notification-specific prompt.
                    String name = ringtone == null ? null : FileUtil.getFileNameNoEx(ringtone.getTitle(application));
                    if (name != null && !"未知铃声".equals(name)) {
                        titleTextView.setText(name);
                    } else {
                        titleTextView.setText(R.string.tip_not_set_message);
                    }

                } else if (Integer.valueOf(superPageItem.getPageItem().getForwardType()) == PageItemForwardTypeEnum.PageItemForwardTypeSetCurrentAlarmRingtone.getIndex()) {
                    iconImageView.setImageResource(R.drawable.icon_setringtone_alarm);
                    changeButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });
                    //Check
                    android.media.Ringtone ringtone = SystemRingtoneManager.getDefaultRingtone(RingtoneManager.TYPE_ALARM);
                    // Same naming rule again, for the alarm default.
                    String name = ringtone == null ? null : FileUtil.getFileNameNoEx(ringtone.getTitle(application));
                    if (name != null && !"未知铃声".equals(name)) {
                        titleTextView.setText(name);
                    } else {
                        titleTextView.setText(R.string.tip_not_set_alarm);
                    }
                }

                //Event
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getForwardListenter() != null) {
                            // The whole row and the change button forward the same thing: this
                            // holder, the enum for the item's forward type, the item and the
                            // position. The listener cannot tell which of the two was tapped.
                            getForwardListenter().clickPageItem(PageLocalCurrentRingtoneViewHolder.this, PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(superPageItem.getPageItem().getForwardType())), superPageItem, recyclerviewPosition);
                        }
                    }
                });

                changeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getForwardListenter() != null) {
                            getForwardListenter().clickPageItem(PageLocalCurrentRingtoneViewHolder.this, PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(superPageItem.getPageItem().getForwardType())), superPageItem, recyclerviewPosition);
                        }
                    }
                });
            }
        }
    }

    /**
     * Heading row above the current-ringtone rows. Its text is the page item's title.
     */
    public static class PageLocalCurrentRingtoneSeparatedViewHolder extends BasePageStyleViewHolder {

        TextView titleTextView;

        PageLocalCurrentRingtoneSeparatedViewHolder(View itemView) {
            super(itemView);

            //Views
            titleTextView = (TextView)itemView.findViewById(R.id.pageitem_current_ringtone_title);
        }

        @Override
        public void updateData(SuperPageItem superPageItem, int recyclerviewPosition) {
            if (superPageItem.getPageItem() != null) {
                titleTextView.setText(superPageItem.getPageItem().getTitle());
            }
        }
    }



    /**
     * Large native-ad row. Each holder loads and shows at most one ad at a time, fetched
     * asynchronously.
     */
    public static class PageLocalAdsViewHolder extends BasePageStyleViewHolder {

        SimpleDraweeView adsImageView;
        SimpleDraweeView adsIconImageView;
        TextView titleTextView;
        TextView desTextView;
        RatingBarView ratingBar;
        TextView downlaodButton;
        TextView hotTextView;

        /**
         * Created on the first bind and reused for every later bind of this holder.
         */
        NativeAD nativeAD;
        /**
         * The ad currently shown. It stays null until the first load returns at least one ad, and
         * taps do nothing until then.
         */
        NativeADDataRef adDataRef;

        /**
         * Time of the last load request in epoch milliseconds. 0 means no request has been made
         * yet.
         */
        long lastLoadTime = 0;

        public PageLocalAdsViewHolder(final View itemView) {
            super(itemView);

            //Views
            adsImageView = (SimpleDraweeView)itemView.findViewById(R.id.pageitem_local_ads_image);

            adsIconImageView = (SimpleDraweeView)itemView.findViewById(R.id.pageitem_ads_icon);
            titleTextView = (TextView)itemView.findViewById(R.id.pageitem_ads_title);
            desTextView = (TextView)itemView.findViewById(R.id.pageitem_ads_des);

            ratingBar = (RatingBarView)itemView.findViewById(R.id.pageitem_ads_ratingbar);
            downlaodButton = (TextView)itemView.findViewById(R.id.pageitem_ads_download);

            hotTextView = (TextView)itemView.findViewById(R.id.pageitem_ads_hot_des);
        }

        @Override
        public void updateData(SuperPageItem superPageItem, int recyclerviewPosition) {
            if (superPageItem != null) {
                RingtonesBoxApplication application = RingtonesBoxApplication.getInstance();
                // The loader's callbacks update this same holder, so an ad may arrive after the
                // holder has been rebound to another position.
                if (nativeAD == null) {
                    String appIDString = AWConfig.getStringByName("rt_gdt_app_key", "YOUR_GDT_APP_ID");
                    String nativeIDString = AWConfig.getStringByName("rt_gdt_nativead_key", "YOUR_GDT_NATIVE_AD_ID");
                    nativeAD = new NativeAD(application, appIDString, nativeIDString, new NativeAD.NativeAdListener() {
                        @Override
                        public void onADLoaded(List<NativeADDataRef> list) {
                            if (list.size() > 0) {
                                // 广告加载成功
                                adDataRef = list.get(0);
                                // Only the first returned ad is used, which matches the single-ad
                                // request made below.
                                updateAdUI();
                            } else {
                                Log.i("GDT_AD", "NOADReturn");
                            }
                        }

                        @Override
                        public void onNoAD(int errorCode) {

                        }

                        @Override
                        public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                            // Refreshes the button text as the ad's status changes, for example to
                            // show download progress.
                            downlaodButton.setText(getADButtonText());
                        }
                    });
                }

                try {
                    // Reload interval in milliseconds, taken from config with a default of 30000.
                    int interval = AWConfig.getIntByName("rt_ad_reload_interval", 30000); //30*1000
                    // The first bind always loads. After that, a load happens only when more than
                    // the interval has passed. For example, with 30000 ms, a rebind 20 s later
                    // keeps the current ad and one 40 s later requests a new one.
                    if (lastLoadTime == 0 || interval < System.currentTimeMillis() - lastLoadTime) {
                        // The time is stamped before loadAD, so even a load that throws waits a
                        // full interval before the next try.
                        lastLoadTime = System.currentTimeMillis();
                        nativeAD.loadAD(1);
                    }
                } catch (Exception e) {
                }


                //Event
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adDataRef != null) {
                            adDataRef.onClicked(v);
                            if (adDataRef.isAPP()) {
                                Toast.makeText(RingtonesBoxApplication.getInstance(), R.string.downloading_apk, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }

        /**
         * Reports the exposure on the row view, then fills the image, icon, title, description,
         * rating and button.
         */
        private void updateAdUI() {
            adDataRef.onExposured(contentView);
            // 绑定数据
            adsImageView.setImageURI(Uri.parse(adDataRef.getImgUrl()));

            adsIconImageView.setImageURI(Uri.parse(adDataRef.getIconUrl()));
            titleTextView.setText(adDataRef.getTitle());
            desTextView.setText(adDataRef.getDesc());

            // The ad's app score is halved before it goes to the star bar.
            ratingBar.setStar(adDataRef.getAPPScore() / 2);
            downlaodButton.setText(getADButtonText());

            // Non-app ads hide the download button, the rating and the hot text. App ads show all
            // three.
            if (!adDataRef.isAPP()) {
                downlaodButton.setVisibility(View.GONE);
                ratingBar.setVisibility(View.GONE);
                hotTextView.setVisibility(View.GONE);
            } else {
                downlaodButton.setVisibility(View.VISIBLE);
                ratingBar.setVisibility(View.VISIBLE);
                hotTextView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Each app status code has its own fixed label, and code 4 adds the progress percentage.
         * Non-app ads and unknown codes share the same default label, and a missing ad gives a
         * placeholder.
         */
        private String getADButtonText() {
            if (adDataRef == null) {
                return "……";
            }
            if (!adDataRef.isAPP()) {
                return "查看详情";
            }
            switch (adDataRef.getAPPStatus()) {
                case 0:
                    return "点击下载";
                case 1:
                    return "点击启动";
                case 2:
                    return "点击更新";
                case 4:
                    return "下载中" + adDataRef.getProgress() + "%";
                case 8:
                    return "点击安装";
                case 16:
                    return "下载失败,点击重试";
                default:
                    return "查看详情";
            }
        }
    }


    /**
     * Compact native-ad row laid out like a ringtone row. It has its own loader, its own reload
     * timer and the same one-ad flow as the large ad row.
     */
    public static class PageLocalAdsMiniViewHolder extends BasePageStyleViewHolder {

        RelativeLayout contentView;
        SimpleDraweeView iconImageView;
        ImageView stateImageView;
        DonutProgress progressView;
        TextView rankFlagTextView;
        TextView titleTextView;
        TextView desTextView;
        LinearLayout tagsContentLayout;

        View separatedView;

        NativeAD nativeAD;
        NativeADDataRef adDataRef;
        long lastLoadTime = 0;

        public PageLocalAdsMiniViewHolder(View view) {
            super(view);

            contentView = (RelativeLayout)view;
            iconImageView = (SimpleDraweeView)view.findViewById(R.id.pageitem_ringtone_icon);
            stateImageView = (ImageView)view.findViewById(R.id.pateitem_ringtone_playstate);
            progressView = (DonutProgress) view.findViewById(R.id.pageitem_ringtone_progresswheel);
            // Progress runs on a 0 to 1000 scale. Transparent colours keep the unfinished ring
            // and the percentage text from showing.
            progressView.setMax(1000);
            progressView.setUnfinishedStrokeColor(Color.TRANSPARENT);
            progressView.setTextColor(Color.TRANSPARENT);

            rankFlagTextView = (TextView)view.findViewById(R.id.pageitem_ringtone_rank_icon);
            titleTextView = (TextView)view.findViewById(R.id.pageitem_ringtone_title);
            desTextView = (TextView)view.findViewById(R.id.pageitem_ringtone_des);
            tagsContentLayout = (LinearLayout)view.findViewById(R.id.pageitem_ringtone_tags_content);

            separatedView = view.findViewById(R.id.pageitem_ringtone_separated);
        }

        @Override
        public void updateData(SuperPageItem superPageItem, int recyclerviewPosition) {
            if (superPageItem != null) {
                RingtonesBoxApplication application = RingtonesBoxApplication.getInstance();
                if (nativeAD == null) {
                    String appIDString = AWConfig.getStringByName("rt_gdt_app_key", "YOUR_GDT_APP_ID");
                    String nativeIDString = AWConfig.getStringByName("rt_gdt_nativead_key", "YOUR_GDT_NATIVE_AD_ID");
                    nativeAD = new NativeAD(application, appIDString, nativeIDString, new NativeAD.NativeAdListener() {
                        @Override
                        public void onADLoaded(List<NativeADDataRef> list) {
                            if (list.size() > 0) {
                                // 广告加载成功
                                adDataRef = list.get(0);
                                updateAdUI();
                            } else {
                                Log.i("GDT_AD", "NOADReturn");
                            }
                        }

                        @Override
                        public void onNoAD(int errorCode) {

                        }

                        @Override
                        public void onADStatusChanged(NativeADDataRef nativeADDataRef) {
                            getADButtonText();
                        }
                    });
                }

                try {
                    // Shorter default interval of 3000 ms, under its own config key. Otherwise the
                    // same first-load and throttling rule applies.
                    int interval = AWConfig.getIntByName("rt_ad_reload_interval_mini", 3000);
                    if (lastLoadTime == 0 || interval < System.currentTimeMillis() - lastLoadTime) {
                        lastLoadTime = System.currentTimeMillis();
                        nativeAD.loadAD(1);
                    }
                } catch (Exception e) {
                }

                //Event
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (adDataRef != null) {
                            adDataRef.onClicked(v);
                            if (adDataRef.isAPP()) {
                                Toast.makeText(RingtonesBoxApplication.getInstance(), R.string.downloading_apk, Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            }
        }

        /**
         * Reports the exposure, fills the icon and text, then replaces the tag area with a single
         * fixed ad label.
         */
        private void updateAdUI() {
            adDataRef.onExposured(contentView);
            // 绑定数据
            iconImageView.setImageURI(Uri.parse(adDataRef.getIconUrl()));
            titleTextView.setText(adDataRef.getTitle());
            desTextView.setText(adDataRef.getDesc());

            tagsContentLayout.removeAllViews();
            RingtonesBoxApplication application = RingtonesBoxApplication.getInstance();
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = ScreenUtil.dip2px(application, 5);
            TextView tagTextView = (TextView)View.inflate(application, R.layout.view_pageitem_ringtone_tag, null);
            tagTextView.setLayoutParams(layoutParams);
            tagTextView.setText("广告");
            tagTextView.setTextColor(application.getResources().getColor(R.color.ringtone_tag_color3));
            // mutate() gives this label its own background drawable, so changing its stroke colour
            // does not recolour other views built from the same tag layout.
            GradientDrawable drawable = (GradientDrawable)tagTextView.getBackground().mutate();
            drawable.setStroke(ScreenUtil.dip2px(application, 0.5f), application.getResources().getColor(R.color.ringtone_tag_color3));
            tagsContentLayout.addView(tagTextView);
        }

        /**
         * Same mapping from status to label as in the large ad holder.
         */
        private String getADButtonText() {
            if (adDataRef == null) {
                return "……";
            }
            if (!adDataRef.isAPP()) {
                return "查看详情";
            }
            switch (adDataRef.getAPPStatus()) {
                case 0:
                    return "点击下载";
                case 1:
                    return "点击启动";
                case 2:
                    return "点击更新";
                case 4:
                    return "下载中" + adDataRef.getProgress() + "%";
                case 8:
                    return "点击安装";
                case 16:
                    return "下载失败,点击重试";
                default:
                    return "查看详情";
            }
        }
    }


}
