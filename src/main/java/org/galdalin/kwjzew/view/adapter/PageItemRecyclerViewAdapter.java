/*
 * Turns a list of SuperPageItem entries into a RecyclerView with many row styles. getItemViewType
 * uses each item's local style type as the view type. onCreateViewHolder maps that number through
 * PageItemStyleTypeEnum to a layout and its matching holder, falling back to a section-header
 * holder. onBindViewHolder hands the item and its position to the holder's updateData. Every
 * holder receives the shared forward listener. The ringtone-row holders and the load-more footer
 * also copy isSubFullPlayerFragment when they are created, so that flag must be set before the
 * RecyclerView starts creating holders.
 */
package org.galdalin.kwjzew.view.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;

import java.util.ArrayList;
import java.util.List;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.galdalin.kwjzew.enums.PageItemStyleTypeEnum;
import org.galdalin.kwjzew.listenter.PageItemForwardListenter;

/**
 * 页面视图集合适配器
 */
public class PageItemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Built once from the constructor context and reused for every inflation in
     * onCreateViewHolder.
     */
    private final LayoutInflater mLayoutInflater;
    private final Context mContext;
    /**
     * Read only in onCreateViewHolder. Holders that already exist keep the value they copied, so a
     * later change affects only holders made afterwards.
     */
    public boolean isSubFullPlayerFragment;
    /**
     * The list is read by position in getItemViewType and onBindViewHolder. It may be null, in
     * which case getItemCount reports zero and RecyclerView asks for no positions.
     */
    private List<SuperPageItem> pageItems;
    /**
     * Passed unchanged to every holder in onCreateViewHolder; nothing in this class checks it for
     * null.
     */
    private PageItemForwardListenter forwardListenter;

    /**
     * Returns the stored list itself, so edits made through it show up on the next bind of the
     * affected rows.
     */
    public List<SuperPageItem> getPageItems() {
        return pageItems;
    }

    /**
     * Only replaces the reference; nothing here calls a notify method, so rows already on screen
     * keep their old data until the RecyclerView is told of the change.
     */
    public void setPageItems(ArrayList<SuperPageItem> pageItems) {
        this.pageItems = pageItems;
    }

    /**
     * The list is stored as given, so the caller and the adapter share the same list object.
     */
    public PageItemRecyclerViewAdapter(Context context, List<SuperPageItem> pageItems,
            PageItemForwardListenter forwardListenter) {
        this.pageItems = pageItems;
        this.forwardListenter = forwardListenter;
        this.mContext = context;
        this.mLayoutInflater = LayoutInflater.from(this.mContext);
    }

    /**
     * The view type is the item's local style type converted with Integer.valueOf, so it must hold
     * a number that getEnumByIndex recognises. A null item or a null style type is logged and
     * reported as the PageItemTypeNotFound index instead of failing here.
     */
    @Override
    public int getItemViewType(int position) {
        SuperPageItem superPageItem = pageItems.get(position);
        int indexType;
        if (superPageItem != null && superPageItem.getLocalStyleType() != null) {
            indexType = Integer.valueOf(superPageItem.getLocalStyleType());
        } else {
            Logger.e("superpageitem is empty");
            indexType = PageItemStyleTypeEnum.PageItemTypeNotFound.getIndex();
        }
        return indexType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BasePageStyleViewHolder viewHolder;
        // The header holder is built first as a fallback. It is kept when getEnumByIndex returns
        // null or a constant with no case below, such as PageItemTypeNotFound, so this method
        // never returns null.
        viewHolder = new PageStyleCategoryViewHolder.PageHeaderViewHolder(
                mLayoutInflater.inflate(R.layout.pageitem_style_header, parent, false));
        // Maps the number that getItemViewType produced back to its style constant.
        PageItemStyleTypeEnum typeEnum = PageItemStyleTypeEnum.getEnumByIndex(viewType);
        if (typeEnum != null) {

            // Each case inflates its own layout with the parent supplied for layout parameters but
            // with attachToRoot false, because RecyclerView attaches the row view itself.
            switch (typeEnum) {
                // The topics, single-list and rank-list styles all use the same ringtone layout
                // and holder, and each of these three cases copies isSubFullPlayerFragment into
                // the new holder.
                case PageItemTypeFlowLayoutTopics:
                    viewHolder = new PageStyleRingtoneViewHolder.RingtoneViewHolder(
                            mLayoutInflater.inflate(R.layout.pageitem_style_ringtone, parent, false));
                    ((PageStyleRingtoneViewHolder.RingtoneViewHolder)viewHolder).isSubFullPlayerFragment =
                            isSubFullPlayerFragment;
                    break;
                case PageItemTypeFlowLayoutCycleScroll:
                    viewHolder = new PageStyleTopicViewHolder.TopicViewHolder1002(
                            mLayoutInflater.inflate(R.layout.pageitem_style_topic_1002, parent, false));
                    break;
                case PageItemTypeFlowLayoutDoubleRectangle:
                    viewHolder = new PageStyleTopicViewHolder.TopicViewHolder1004(
                            mLayoutInflater.inflate(R.layout.pageitem_style_topic_1004, parent, false));
                    break;
                // The four-round, four-rectangle, double-round and rank-category styles each get
                // their own category holder and layout.
                case PageItemTypeFlowLayoutFourRound:
                    viewHolder = new PageStyleCategoryViewHolder.CategoryViewHolder1003(mLayoutInflater.inflate(
                            R.layout.pageitem_style_category_1003, parent, false));
                    break;
                case PageItemTypeFlowLayoutFourRectangle:
                    viewHolder = new PageStyleCategoryViewHolder.CategoryViewHolder1005(mLayoutInflater.inflate(
                            R.layout.pageitem_style_category_1005, parent, false));
                    break;
                case PageItemTypeFlowLayoutSingleList:
                    viewHolder = new PageStyleRingtoneViewHolder.RingtoneViewHolder(
                            mLayoutInflater.inflate(R.layout.pageitem_style_ringtone, parent, false));
                    ((PageStyleRingtoneViewHolder.RingtoneViewHolder)viewHolder).isSubFullPlayerFragment =
                            isSubFullPlayerFragment;
                    break;
                case PageItemTypeFlowLayoutDoubleRound:
                    viewHolder = new PageStyleCategoryViewHolder.CategoryViewHolder1006(
                            mLayoutInflater.inflate(R.layout.pageitem_style_category_1006,parent,false));
                    break;
                case PageItemTypeFlowLayoutRankCategorys:
                    viewHolder = new PageStyleCategoryViewHolder.CategoryViewHolder1008(
                            mLayoutInflater.inflate(R.layout.pageitem_style_category_1008,parent,false));
                    break;
                case PageItemTypeFlowLayoutRankList:
                    viewHolder = new PageStyleRingtoneViewHolder.RingtoneViewHolder(
                            mLayoutInflater.inflate(R.layout.pageitem_style_ringtone, parent, false));
                    ((PageStyleRingtoneViewHolder.RingtoneViewHolder)viewHolder).isSubFullPlayerFragment =
                            isSubFullPlayerFragment;
                    break;
                // The cover list is the one complex-layout style, and it also uses a category
                // holder.
                case PageItemTypeComplexLayoutCoverList:
                    viewHolder = new PageStyleCategoryViewHolder.CategoryViewHolder2002(
                            mLayoutInflater.inflate(R.layout.pageitem_style_category_2002, parent,
                                    false));
                    break;
                // An explicit header style yields the same holder and layout as the fallback built
                // above.
                case PageItemTypeSectionHeader:
                    viewHolder = new PageStyleCategoryViewHolder.PageHeaderViewHolder(
                            mLayoutInflater.inflate(R.layout.pageitem_style_header, parent, false));
                    break;
                case PageItemTypeSectionSeparated:
                    viewHolder = new PageStyleCategoryViewHolder.PageSeparapedViewHolder(mLayoutInflater.inflate(
                            R.layout.pageitem_style_separaped, parent, false));
                    break;
                // Full-size and mini native-ad rows have separate layouts and holders.
                case PageItemTypeSectionNativeAds:
                    viewHolder = new PageStyleLocalViewHolder.PageLocalAdsViewHolder(
                            mLayoutInflater.inflate(R.layout.pageitem_local_style_ads, parent,
                                    false));
                    break;
                case PageItemTypeSectionNativeAdsMini:
                    viewHolder = new PageStyleLocalViewHolder.PageLocalAdsMiniViewHolder(mLayoutInflater.inflate(
                            R.layout.pageitem_local_style_ads_mini, parent, false));
                    break;
                // The three topic-header styles and the topic footer each map to their own topic
                // holder and layout.
                case PageItemTypeSectionTopicHeaderTextAndImage:
                    viewHolder = new PageStyleTopicViewHolder.PageTopicHeaderTextAndImageViewHolder(
                            mLayoutInflater.inflate(R.layout.pageitem_style_topic_header_text_image,
                                    parent, false));
                    break;
                case PageItemTypeSectionTopicHeaderImage:
                    viewHolder = new PageStyleTopicViewHolder.PageTopicHeaderImageViewHolder(mLayoutInflater.inflate(
                            R.layout.pageitem_style_topic_header_image, parent, false));
                    break;
                case PageItemTypeSectionTopicHeaderDes:
                    viewHolder = new PageStyleTopicViewHolder.PageTopicHeaderTextViewHolder(mLayoutInflater.inflate(
                            R.layout.pageitem_style_topic_header_text, parent, false));
                    break;
                case PageItemTypeSectionTopicFooter:
                    viewHolder = new PageStyleTopicViewHolder.PageTopicFooterViewHolder(
                            mLayoutInflater.inflate(R.layout.pageitem_style_topic_footer, parent,
                                    false));
                    break;
                case PageItemTypeSectionCurrentRingtone:
                    viewHolder = new PageStyleLocalViewHolder.PageLocalCurrentRingtoneViewHolder(mLayoutInflater.inflate(
                            R.layout.pageitem_local_style_current_ringtone, parent, false));
                    break;
                case PageItemTypeSectionCurrentRingtoneSeparated:
                    viewHolder = new PageStyleLocalViewHolder.PageLocalCurrentRingtoneSeparatedViewHolder(
                            mLayoutInflater.inflate(
                                    R.layout.pageitem_local_style_current_ringtone_separated,
                                    parent, false));
                    break;
                // The title, tags and toolbar rows of the full player inflate view_fullplayer
                // layouts rather than pageitem ones.
                case PageItemTypeSectionFullPlayerTitle:
                    viewHolder = new PageStyleLocalViewHolder.FullPlayerTitleViewHolder(
                            mLayoutInflater.inflate(R.layout.view_fullplayer_title, parent, false));
                    break;
                case PageItemTypeSectionFullPlayerTags:
                    viewHolder = new PageStyleLocalViewHolder.FullPlayerTagsViewHolder(
                            mLayoutInflater.inflate(R.layout.view_fullplayer_tags, parent, false));
                    break;
                case PageItemTypeSectionFullPlayerToolbar:
                    viewHolder = new PageStyleLocalViewHolder.FullPlayerToolbarViewHolder(
                            mLayoutInflater.inflate(R.layout.view_fullplayer_toolbar, parent,
                                    false));
                    break;
                case PageItemTypeSectionSettingCell:
                    viewHolder = new PageStyleLocalViewHolder.SettingItemViewHolder(mLayoutInflater.inflate(
                            R.layout.pageitem_local_style_setting_cell, parent, false));
                    break;
                case PageItemTypeSectionSettingSeparatedCell:
                    viewHolder = new PageStyleLocalViewHolder.SettingSeparatedViewHolder(mLayoutInflater.inflate(
                            R.layout.pageitem_local_style_setting_separated, parent, false));
                    break;
                // The load-more footer is the only holder outside the ringtone rows that also
                // copies isSubFullPlayerFragment.
                case PageItemTypeSectionLoadMoreFooter:
                    viewHolder = new PageStyleLocalViewHolder.PageLocalLoadMoreFooterViewHolder(mLayoutInflater.inflate(
                            R.layout.pageitem_local_style_loadmore_footer, parent, false));
                    ((PageStyleLocalViewHolder.PageLocalLoadMoreFooterViewHolder)viewHolder).isSubFullPlayerFragment =
                            isSubFullPlayerFragment;
                    break;
                case PageItemTypeAboutUs:
                    viewHolder = new PageStyleLocalViewHolder.AboutUsViewHolder(mLayoutInflater.inflate(
                            R.layout.pageitem_local_style_aboutus, parent, false));
                    break;
                case PageItemTypeReport:
                    viewHolder = new PageStyleLocalViewHolder.ReportViewHolder(mLayoutInflater.inflate(
                            R.layout.pageitem_local_style_report, parent, false));
                    break;
                case PageItemTypeContact:
                    viewHolder = new PageStyleLocalViewHolder.PageLocalContactViewHolder(
                            mLayoutInflater.inflate(R.layout.pageitem_local_style_contact, parent,
                                    false));
                    break;
                // Any listed-but-unhandled or new constant lands here and keeps the header holder
                // built above.
                default:
                    break;
            }
        }
        // This runs after the switch, so every holder, the fallback included, gets the same
        // listener.
        viewHolder.setForwardListenter(forwardListenter);
        return viewHolder;
    }

    /**
     * The cast holds because onCreateViewHolder only returns BasePageStyleViewHolder subclasses.
     * The item is fetched by position and that position is passed on to updateData.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // 渲染数据
        SuperPageItem superPageItem = pageItems.get(position);
        ((BasePageStyleViewHolder)holder).updateData(superPageItem, position);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return this.pageItems == null ? 0 : this.pageItems.size();
    }
}
