/*
 * Fills one ringtone row in a paged list. updateData shows or hides the shared player toolbar and
 * progress ring, depending on whether the item is in the current play list. It then sets the rank
 * badge, icon, title, description, duration and coloured tag labels, sends row clicks to the
 * forward listener, and picks a colour scheme. getTags supplies the ordered tag labels and colours
 * from ringtone fields and config thresholds. The toolbar enters and leaves the row through
 * addToolbarView and removeToolbarView. isSubFullPlayerFragment should be set before updateData,
 * because it affects both the play list check and the colours.
 */
package org.galdalin.kwjzew.view.adapter;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.lzyzsd.circleprogress.DonutProgress;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.galdalin.kwjzew.enums.PageItemForwardTypeEnum;
import org.galdalin.kwjzew.enums.PageItemStyleTypeEnum;
import org.galdalin.kwjzew.manager.RingtonePlayerManager;
import org.galdalin.kwjzew.service.AWConfig;
import org.galdalin.kwjzew.utils.AWUtils;
import org.galdalin.kwjzew.utils.ScreenUtil;
import org.galdalin.kwjzew.view.RingtonePlayerToolbar;
import org.galdalin.kwjzew.view.fragment.RingtonesLoadMorePageFragment;

/**
 * Serves only as the outer holder of the nested RingtoneViewHolder.
 */
public class PageStyleRingtoneViewHolder {
    public static class RingtoneViewHolder extends BasePageStyleViewHolder {

        /**
         * The toolbar view last passed to addToolbarView. removeToolbarView detaches it but does
         * not clear this reference, so a later removal call tries the same view again.
         */
        LinearLayout toolbarView;
        public RelativeLayout getContentView() {
            return contentView;
        }

        public DonutProgress getProgressView() {
            return progressView;
        }

        public ImageView getStateImageView() {
            return stateImageView;
        }

        /**
         * This is the item view itself cast to RelativeLayout, so the row layout's root must be a
         * RelativeLayout or the constructor throws ClassCastException.
         */
        RelativeLayout contentView;
        SimpleDraweeView iconImageView;
        ImageView stateImageView;
        DonutProgress progressView;
        TextView rankFlagTextView;
        TextView titleTextView;
        TextView desTextView;
        TextView timeTextView;
        ImageView timeImageView;
        LinearLayout tagsContentLayout;
        View separatedView;

        /**
         * When true, the row sits in the full-player screen: it is passed to the play list checks
         * and switches the row to white text and the full-player colours.
         */
        public boolean isSubFullPlayerFragment;

        RingtoneViewHolder(View itemView) {
            super(itemView);
            contentView = (RelativeLayout)itemView;
            iconImageView = (SimpleDraweeView) itemView.findViewById(R.id.pageitem_ringtone_icon);
            stateImageView = (ImageView) itemView.findViewById(R.id.pateitem_ringtone_playstate);
            progressView = (DonutProgress)itemView.findViewById(R.id.pageitem_ringtone_progresswheel);
            // Progress set on this ring is measured against 1000. The transparent unfinished
            // stroke and text leave only the filled arc visible.
            progressView.setMax(1000);
            progressView.setUnfinishedStrokeColor(Color.TRANSPARENT);
            progressView.setTextColor(Color.TRANSPARENT);
            rankFlagTextView = (TextView) itemView.findViewById(R.id.pageitem_ringtone_rank_icon);
            titleTextView = (TextView) itemView.findViewById(R.id.pageitem_ringtone_title);
            desTextView = (TextView) itemView.findViewById(R.id.pageitem_ringtone_des);
            timeTextView = (TextView) itemView.findViewById(R.id.pageitem_ringtone_time);
            timeImageView = (ImageView) itemView.findViewById(R.id.pageitem_ringtone_icon_time);
            tagsContentLayout = (LinearLayout) itemView.findViewById(R.id.pageitem_ringtone_tags_content);
            separatedView = itemView.findViewById(R.id.pageitem_ringtone_separated);
        }

        @Override
        public void updateData(final SuperPageItem superPageItem, final int recyclerviewPosition) {
            // A missing item or ringtone leaves the row exactly as it was last bound.
            if(superPageItem == null || superPageItem.getRingtone() == null){
                return;
            }
            Ringtone ringtone = superPageItem.getRingtone();

            // The toolbar logic runs only when both the ringtone URL and the player's current URL
            // are non-null. Otherwise the toolbar, ring and state icon keep whatever visibility
            // they had from a previous bind.
            if(ringtone.getUrl() != null && RingtonePlayerManager.getRingtonePlayerManager().getCurrentUrl() != null){
                // 属于当前播放列表时显示工具条，否则移除
                if(RingtonePlayerToolbar.getRingtonePlayerToolbar().isCurrentPlayList(superPageItem, isSubFullPlayerFragment)){
                    // The shared toolbar is attached to this holder at this position, and both
                    // playback widgets are made visible.
                    RingtonePlayerToolbar.getRingtonePlayerToolbar().showInViewHolder(superPageItem, this, recyclerviewPosition, false, isSubFullPlayerFragment);
                    progressView.setVisibility(View.VISIBLE);
                    stateImageView.setVisibility(View.VISIBLE);
                    // When playback is paused or stopped the toolbar shows its play state;
                    // otherwise it shows its pause state.
                    if(RingtonePlayerManager.getRingtonePlayerManager().isPause() || RingtonePlayerManager.getRingtonePlayerManager().isStop()){
                        RingtonePlayerToolbar.getRingtonePlayerToolbar().setPlayState();
                    }else{
                        RingtonePlayerToolbar.getRingtonePlayerToolbar().setPauseState();
                    }
                }else{
                    // Rows outside the current play list drop any toolbar they still hold. The
                    // ring and icon are made INVISIBLE, not GONE, so they keep their layout space.
                    removeToolbarView();
                    progressView.setVisibility(View.INVISIBLE);
                    stateImageView.setVisibility(View.INVISIBLE);
                }
            }


            final RingtonesBoxApplication context = RingtonesBoxApplication.getInstance();

            // 排行ICON
            if(superPageItem.getChildIndex() < 5
                    && (Integer.valueOf(superPageItem.getPageItem().getStyle()) == PageItemStyleTypeEnum.PageItemTypeFlowLayoutRankCategorys.getIndex()
                    || Integer.valueOf(superPageItem.getPageItem().getStyle()) == PageItemStyleTypeEnum.PageItemTypeFlowLayoutRankList.getIndex()
                    )
                    ){
                // The badge appears only for the first five children (index 0 to 4) of the two
                // rank styles. Index 0, 1 and 2 get their own colours; 3 and 4 share the other
                // colour.
                rankFlagTextView.setVisibility(View.VISIBLE);
                // Fresh title params are built on every bind: 5dp left margin beside a visible
                // badge, 10dp when it is gone. This replaces anything set on a recycled row.
                RelativeLayout.LayoutParams paramTittle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramTittle.addRule(RelativeLayout.RIGHT_OF, R.id.pageitem_ringtone_rank_icon);
                paramTittle.leftMargin = ScreenUtil.dip2px(context, 5);
                paramTittle.topMargin = ScreenUtil.dip2px(context, 10);
                titleTextView.setLayoutParams(paramTittle);

                // The child index is zero-based, so index 3 shows "4".
                rankFlagTextView.setText(String.valueOf(superPageItem.getChildIndex() + 1));
                if(superPageItem.getChildIndex() == 0){
                    rankFlagTextView.setBackgroundColor(context.getResources().getColor(R.color.pageitem_rank_bg_1));
                } else if(superPageItem.getChildIndex() == 1){
                    rankFlagTextView.setBackgroundColor(context.getResources().getColor(R.color.pageitem_rank_bg_2));
                } else if(superPageItem.getChildIndex() == 2){
                    rankFlagTextView.setBackgroundColor(context.getResources().getColor(R.color.pageitem_rank_bg_3));
                } else{
                    rankFlagTextView.setBackgroundColor(context.getResources().getColor(R.color.pageitem_rank_bg_other));
                }


            }else{
                rankFlagTextView.setVisibility(View.GONE);
                RelativeLayout.LayoutParams paramTittle = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                paramTittle.addRule(RelativeLayout.RIGHT_OF, R.id.pageitem_ringtone_rank_icon);
                paramTittle.leftMargin = ScreenUtil.dip2px(context, 10);
                paramTittle.topMargin = ScreenUtil.dip2px(context, 10);
                titleTextView.setLayoutParams(paramTittle);
            }
            // 图标
            if(ringtone.getIcon() != null){
                // With a null icon no image is set, so a recycled row keeps the icon of the item
                // it showed before.
                iconImageView.setImageURI(Uri.parse(ringtone.getIcon()));
            }
            // title
            titleTextView.setText(ringtone.getName());

            // description
            if(ringtone.getDescription() == null || "".equals(ringtone.getDescription())){
                // Null and empty descriptions both clear the text. Otherwise a dot separator goes
                // first, so "pop" shows as " · pop".
                desTextView.setText("");
            } else{
                desTextView.setText(String.format(" · %s", ringtone.getDescription()));
            }

            // time
            if(ringtone.getDuration() != null){
                // The duration is printed with %d and a prime mark, so 30 shows as "30’".
                timeTextView.setText(String.format("%d’", ringtone.getDuration()));
            } else{
                timeTextView.setText("");
            }

            // tags
            tagsContentLayout.removeAllViews();
            Map<String, Integer> tagsMap = getTags(superPageItem);
            if(tagsMap.size() > 0){

                Set<String> tagsKeys = tagsMap.keySet();
                for(String tagKey : tagsKeys){
                    LinearLayout.LayoutParams tagParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                    tagParams.leftMargin = ScreenUtil.dip2px(context, 5);
                    // A new tag view is inflated without a parent for each entry, so it needs its
                    // own layout params with a 5dp left gap.
                    TextView tagTextView = (TextView)View.inflate(context, R.layout.view_pageitem_ringtone_tag, null);
                    tagTextView.setLayoutParams(tagParams);
                    tagTextView.setText(tagKey);
                    tagTextView.setTextColor(tagsMap.get(tagKey).intValue());
                    // mutate() gives this view its own drawable, so changing the stroke colour
                    // does not alter other tag views that share the same background state.
                    GradientDrawable drawableTag = (GradientDrawable) tagTextView.getBackground().mutate();
                    // The border is 0.5dp wide and uses the same colour as the tag text.
                    drawableTag.setStroke(ScreenUtil.dip2px(context, 0.5f), tagsMap.get(tagKey).intValue());
                    tagsContentLayout.addView(tagTextView);
                }
            }

            // The listener is replaced on each bind, so a click reports the item and position from
            // the latest bind as a play-ringtone forward.
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(getForwardListenter() != null){
                        getForwardListenter().clickPageItem(RingtoneViewHolder.this, PageItemForwardTypeEnum.PageItemForwardTypePlayRingtone, superPageItem, recyclerviewPosition);
                    }
                }
            });

            // The full-player screen gets white title and time text, its own separator and
            // description colours, and its own clock icon. Every other screen gets the normal
            // colour resources.
            if(isSubFullPlayerFragment){
                separatedView.setBackgroundResource(R.color.pageitem_separated_line_fullplay);
                titleTextView.setTextColor(Color.WHITE);
                desTextView.setTextColor(context.getResources().getColor(R.color.pageitem_cell_des_color_fullplayer));
                timeTextView.setTextColor(Color.WHITE);
                timeImageView.setImageResource(R.drawable.icon_time_fullplay);
            }else{
                separatedView.setBackgroundResource(R.color.pageitem_separated_line_bg);
                titleTextView.setTextColor(context.getResources().getColor(R.color.pageitem_cell_text_color));
                desTextView.setTextColor(context.getResources().getColor(R.color.pageitem_cell_des_color));
                timeTextView.setTextColor(context.getResources().getColor(R.color.pageitem_cell_time_color));
                timeImageView.setImageResource(R.drawable.icon_time);
            }
        }


        /**
         * The LinkedHashMap keeps insertion order: CRBT, new, hot, HQ, then hints. A hint whose
         * text equals an earlier label overwrites that colour but keeps its position.
         */
        private Map<String, Integer> getTags(SuperPageItem superPageItem){
            Map<String, Integer> tags = new LinkedHashMap<>();
            RingtonesBoxApplication context = RingtonesBoxApplication.getInstance();
            Ringtone ringtone = superPageItem.getRingtone();

            // 秒，与createdUtc单位一致
            long nowTime = System.currentTimeMillis() / 1000;
            // crbt
            if(ringtone.getIsCrbt() == 1){
                tags.put(context.getResources().getString(R.string.tag_crbt), context.getResources().getColor(R.color.ringtone_tag_color3));
            }

            // new
            if(ringtone.getCreatedUtc() != null
                    && ringtone.getCreatedUtc() > nowTime - AWConfig.getIntByName("rt_new_style_limit", 172800)
                    && (superPageItem.getPageItem().getSort() == null || !"new".equals(superPageItem.getPageItem().getSort()) )
                    && (superPageItem.getCategory() == null || !"new".equals(superPageItem.getCategory().getSort()) )

                    ){
                // The new tag is skipped when the page item or its category is already sorted by
                // "new", because the list itself shows that.
                tags.put(context.getResources().getString(R.string.tag_new), context.getResources().getColor(R.color.ringtone_tag_color1));
            }

            // hot
            if(ringtone.getHot() != null
                    && ringtone.getHot() > AWConfig.getIntByName("rt_hot_style_limit", 160000)
                    && (superPageItem.getPageItem().getSort() == null || !"hot".equals(superPageItem.getPageItem().getSort()) )
                    && (superPageItem.getCategory() == null || !"hot".equals(superPageItem.getCategory().getSort()) )

                    ){
                // The hot tag needs a hot count above the config limit (default 160000) and, as
                // with new, is skipped when the list is sorted by "hot".
                tags.put(context.getResources().getString(R.string.tag_hot), context.getResources().getColor(R.color.ringtone_tag_color2));
            }

            // HQ
            if(ringtone.getTags() != null
                    && ringtone.getTags().contains(AWConfig.getStringByName("rt_hq_keyword", "hq"))){
                // HQ is shown when the ringtone's tags contain the configured keyword, which
                // defaults to "hq".
                tags.put(context.getResources().getString(R.string.tag_hq), context.getResources().getColor(R.color.ringtone_tag_color4));
            }

            // hints
            if(ringtone.getHints() != null){
                // Hints are split on commas, and each hint takes the colour at its own position in
                // hintsColors. Empty entries still use up a slot, so for "a,,b", a gets colors[0]
                // and b gets colors[2]. Entries past the colour array's length are dropped.
                String[] hints = ringtone.getHints().split(",");
                if(hints != null && hints.length > 0){
                    int[] colors = AWUtils.hintsColors;
                    int count = 0;
                    for(String hintKeyword : hints){
                        if(count < colors.length){
                            if(hintKeyword != null && !"".equals(hintKeyword)) {
                                tags.put(hintKeyword, context.getResources().getColor(colors[count]));
                            }
                        }
                        count++;
                    }
                }

            }

            // When no condition matches, the map is empty and updateData adds no tag views.
            return tags;
        }


        /**
         * The forward listener is cast to the load-more page fragment, so a listener of any other
         * type throws ClassCastException. With no listener the result is null.
         */
        public RingtonesLoadMorePageFragment getCurrentPlayerLoadMorePage(){
            return (getForwardListenter() != null)?(RingtonesLoadMorePageFragment) getForwardListenter():null;
        }

        /**
         * Returns 60dp converted to pixels as the toolbar's x position.
         */
        public float getToolbarX(){
            return ScreenUtil.dip2px(RingtonesBoxApplication.getInstance(), 60);
        }

        /**
         * Remembers the view so removeToolbarView can detach it later, then adds it to the row's
         * root layout.
         */
        public void addToolbarView(LinearLayout view){
            toolbarView = view;
            contentView.addView(view);
        }

        /**
         * Does nothing when no toolbar was ever added.
         */
        public void removeToolbarView(){
            if(toolbarView != null){
                contentView.removeView(toolbarView);
            }
        }

    }
}
