/*
 * Binds page items to the header, footer, carousel and image-grid rows of a page list, with one
 * nested holder class per layout, each extending BasePageStyleViewHolder and overriding
 * updateData. Every holder reads its data from a SuperPageItem and sizes images from the screen
 * width. Every click handler asks getForwardListenter() at click time and, if one is set, reports
 * the holder, a PageItemForwardTypeEnum and an index through clickPageItem. Headers and the footer
 * pass -1 as that index, and the carousel and grid pass the tapped category's position. The
 * carousel can also open a link on its own and adds one configured entry to the page item's
 * category list.
 */
package org.galdalin.kwjzew.view.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.view.PagerAdapter;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import cn.trinea.android.view.autoscrollviewpager.AutoScrollViewPager;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ogaclejapan.smarttablayout.SmartTabLayout;

import java.util.ArrayList;
import java.util.List;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.entity.Category;
import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.galdalin.kwjzew.enums.PageItemForwardTypeEnum;
import org.galdalin.kwjzew.service.AWConfig;
import org.galdalin.kwjzew.utils.ScreenUtil;

/**
 * Page Style Topic 简介
 * PageStyle顶部的
 * Topic 相关页面显示内容的view holder
 */

public class PageStyleTopicViewHolder {
    /**
     * PageStyle 顶部，主题 header PageItem 对应的ViewHolder
     */
    public static class PageTopicHeaderImageViewHolder extends BasePageStyleViewHolder {
        /**
         * Found once in the constructor and reused on every bind, since holders are recycled.
         */
        SimpleDraweeView imageView;
        PageTopicHeaderImageViewHolder(View view) {
            super(view);
            imageView = (SimpleDraweeView) view.findViewById(R.id.pageitem_topicheader_image);
        }

        @Override
        public void updateData(final SuperPageItem superPageItem, int recyclerviewPosition) {
            // A null item or a null inner page item leaves the views as the last bind left them,
            // listener included.
            if (superPageItem != null && superPageItem.getPageItem() != null) {
                Context context = RingtonesBoxApplication.getInstance();
                float width = ScreenUtil.getScreenWidth(context);
                // The banner is 0.55833334 of the screen width tall, so a 1080 px wide screen
                // gives a banner of about 603 px.
                float height = width * 0.55833334f;
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height));
                // When a category is attached, its icon wins. If that icon is null, the page
                // item's icon is not used as a fallback, and the recycled view keeps the image it
                // last showed.
                if (superPageItem.getCategory() != null) {
                    if (superPageItem.getCategory().getIcon() != null) {
                        imageView.setImageURI(Uri.parse(superPageItem.getCategory().getIcon()));
                    }
                } else if (superPageItem.getPageItem().getIcon() != null) {
                    imageView.setImageURI(Uri.parse(superPageItem.getPageItem().getIcon()));
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getForwardListenter() != null) {
                            // The page item's forward type is read when the user taps, not at bind
                            // time, and is turned into an enum through Integer.valueOf. The -1
                            // index marks a tap on the header as a whole rather than on one
                            // category.
                            PageItemForwardTypeEnum type = PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(superPageItem.getPageItem().getForwardType()));
                            getForwardListenter().clickPageItem(PageTopicHeaderImageViewHolder.this, type, superPageItem, -1);
                        }
                    }
                });
            }
        }
    }

    /**
     * PageStyle 顶部，主题 header PageItem 对应的ViewHolder
     * 文字
     */
    public static class PageTopicHeaderTextViewHolder extends BasePageStyleViewHolder {
        TextView textView;
        PageTopicHeaderTextViewHolder(View view) {
            super(view);
            textView = (TextView) view.findViewById(R.id.pageitem_topicheader_text);
        }

        @Override
        public void updateData(final SuperPageItem superPageItem, int recyclerviewPosition) {
            // Here width and height are computed but not applied, because this holder only shows
            // text.
            if (superPageItem != null && superPageItem.getPageItem() != null) {

                Context context = RingtonesBoxApplication.getInstance();
                float width = ScreenUtil.getScreenWidth(context);
                float height = width * 0.55833334f;

                // A null description hides the view with GONE, so it takes no space. The empty
                // text also stops a recycled holder from keeping the old string.
                if (superPageItem.getPageItem().getDescription() != null) {
                    textView.setText(superPageItem.getPageItem().getDescription());
                    textView.setVisibility(View.VISIBLE);
                } else {
                    textView.setText("");
                    textView.setVisibility(View.GONE);

                }
                // Tapping the text forwards like the image header does, with index -1.
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getForwardListenter() != null) {
                            PageItemForwardTypeEnum type = PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(superPageItem.getPageItem().getForwardType()));
                            getForwardListenter().clickPageItem(PageTopicHeaderTextViewHolder.this, type, superPageItem, -1);
                        }
                    }
                });

            }

        }
    }

    /**
     * PageStyle 顶部，主题 header PageItem 对应的ViewHolder
     * 文字和图像
     */
    public static class PageTopicHeaderTextAndImageViewHolder extends BasePageStyleViewHolder {
        SimpleDraweeView imageView;
        TextView titleTextView;
        TextView desTextView;
        PageTopicHeaderTextAndImageViewHolder(View view) {
            super(view);
            imageView = (SimpleDraweeView) view.findViewById(R.id.pageitem_topicheader_image);
            titleTextView = (TextView) view.findViewById(R.id.pageitem_topicheader_title);
            desTextView = (TextView) view.findViewById(R.id.pageitem_topicheader_des);
        }

        @Override
        public void updateData(final SuperPageItem superPageItem, int recyclerviewPosition) {
            if (superPageItem != null && superPageItem.getPageItem() != null) {
                Context context = RingtonesBoxApplication.getInstance();
                float width = ScreenUtil.getScreenWidth(context);
                float height = width * 0.55833334f;

                // The image gets the same 0.55833334 width-to-height ratio as the image-only
                // header, with full width.
                imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height));
                // This holder ignores any attached category and uses only the page item's icon. A
                // null icon leaves whatever image the recycled view showed before.
                if (superPageItem.getPageItem().getIcon() != null) {
                    imageView.setImageURI(Uri.parse(superPageItem.getPageItem().getIcon()));
                }
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getForwardListenter() != null) {
                            PageItemForwardTypeEnum type = PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(superPageItem.getPageItem().getForwardType()));
                            getForwardListenter().clickPageItem(PageTopicHeaderTextAndImageViewHolder.this, type, superPageItem, -1);
                        }
                    }
                });

                // Both texts are cleared first, so a recycled holder whose new item has a null
                // title or description shows nothing instead of the last item's text.
                titleTextView.setText("");
                desTextView.setText("");

                if (superPageItem.getPageItem().getTitle() != null) {
                    titleTextView.setText(superPageItem.getPageItem().getTitle());
                }
                if (superPageItem.getPageItem().getDescription() != null)
                    desTextView.setText(superPageItem.getPageItem().getDescription());
            }
        }
    }


    /**
     * PageStyle 主题 footer ViewHolder
     * 点击整个 footer 跳转
     */
    public static class PageTopicFooterViewHolder extends BasePageStyleViewHolder {
        View contentView;
        TextView textView;

        PageTopicFooterViewHolder(View view) {
            super(view);
            // The root view is kept so the whole footer, not just its label, takes taps.
            contentView = view;
            textView = (TextView) view.findViewById(R.id.pageitem_topic_footer_text);
        }

        @Override
        public void updateData(final SuperPageItem superPageItem, int recyclerviewPosition) {
            if (superPageItem != null && superPageItem.getPageItem() != null) {
                // The label always comes from the pageitem_viewmore string resource, whatever the
                // page item holds.
                textView.setText(RingtonesBoxApplication.getInstance().getResources().getText(R.string.pageitem_viewmore));
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getForwardListenter() != null) {
                            PageItemForwardTypeEnum type = PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(superPageItem.getPageItem().getForwardType()));
                            getForwardListenter().clickPageItem(PageTopicFooterViewHolder.this, type, superPageItem, -1);
                        }
                    }
                });
            }
        }
    }


    /**
     * PageStyle 主题轮播图 ViewHolder
     */
    public static class TopicViewHolder1002 extends BasePageStyleViewHolder {
        /**
         * Returns true if any category's link equals linkUrl. The call is linkUrl.equals(...), so
         * categories with a null link simply don't match. This check keeps updateData from adding
         * the configured entry again each time the holder is rebound with the same list.
         */
        private static boolean hasLinkUrl(List<Category> categories, String linkUrl) {
            for (Category category : categories) {
                if (linkUrl.equals(category.getLinkUrl())) {
                    return true;
                }
            }
            return false;
        }


        AutoScrollViewPager autoScrollViewPager;
        SmartTabLayout smartTabLayout;
        /**
         * Pages are cached by position and reused across binds, and the list only grows. If a
         * later bind has fewer categories, the extra views stay cached but are never shown,
         * because getCount uses the category list size.
         */
        List<View> listViews = new ArrayList<>();
        /**
         * Holds the last bound item so the adapter's getCount reads the current category list.
         */
        SuperPageItem pageItem;
        PagerAdapter pagerAdapter;
        TopicViewHolder1002(View view) {
            super(view);
            autoScrollViewPager = (AutoScrollViewPager) view.findViewById(R.id.pageitem_topic_1002_viewpager);
            smartTabLayout = (SmartTabLayout) view.findViewById(R.id.pageitem_topic_1002_viewpager_smarttablayout);

        }

        @Override
        public void updateData(final SuperPageItem superPageItem, int recyclerviewPosition) {
            Context context = RingtonesBoxApplication.getInstance();
            if (superPageItem == null || superPageItem.getPageItem() == null
                    || superPageItem.getPageItem().getCategories() == null) {
                return;
            }
            // The item is stored before the category list changes, so the adapter counts the list
            // after the configured entry has been added.
            pageItem = superPageItem;
            // This is the page item's own list, not a copy, so the insertion below changes the
            // data model. Click handlers read the changed list by index.
            List<Category> categories = superPageItem.getPageItem().getCategories();
            // 配置格式: 插入位置;图片地址;链接地址
            String miguInfoString = AWConfig.getStringByName("rt_migu_ad_info", "10;http://images.example/df/09/cover.jpg;http://downloads.example/app.apk");
            // The setting must split into exactly three fields, "position;image;link"; any other
            // field count adds nothing, and an entry already added by an earlier bind is not added again.
            if (miguInfoString != null && miguInfoString != "") {
                // Splitting "10;<image>;<link>" gives position 10, the image URL used as the icon
                // and the link URL. A non-numeric position makes Integer.valueOf throw.
                String[] miguInfoArray = miguInfoString.split(";");
                if (miguInfoArray.length == 3 && !hasLinkUrl(categories, miguInfoArray[2])) {
                    Category category = new Category();
                    category.setIcon(miguInfoArray[1]);
                    category.setLinkUrl(miguInfoArray[2]);
                    int insertIndex = Integer.valueOf(miguInfoArray[0]);
                    // For example, position 10 with 4 categories appends the entry at index 4.
                    // With 12 categories it goes to index 10 and moves the old items 10 and 11
                    // back by one.
                    if (insertIndex < categories.size()) {
                        categories.add(insertIndex, category);
                    } else {
                        categories.add(category);
                    }
                }
            }
            int pos = 0;
            // Each category fills the cached page at its position, or inflates and caches a new
            // one. The icon, position tag and click listener are reset on every bind.
            for (Category category : categories) {
                View view = null;
                if (pos < listViews.size()) {
                    view = listViews.get(pos);
                }
                if (view == null) {
                    view = View.inflate(RingtonesBoxApplication.getInstance(), R.layout.pageitem_topicitem, null);
                    listViews.add(view);
                }
                SimpleDraweeView imageView = (SimpleDraweeView) view.findViewById(R.id.pageitem_topicitem_image);
                // A null icon leaves the cached page's previous image in place.
                if (category.getIcon() != null)
                    imageView.setImageURI(Uri.parse(category.getIcon()));
                // The tag stores the category index, which the click handler uses to look up the
                // category again at tap time.
                imageView.setTag(pos);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getForwardListenter() != null) {
                            Category btnCategory = superPageItem.getPageItem().getCategories().get((int) v.getTag());
                            // Categories without a link go through the forward listener with their
                            // own forward type. Linked ones, including the configured entry, open
                            // the URL with a VIEW intent. Even that path runs only when a forward
                            // listener is set.
                            if(btnCategory.getLinkUrl() == null) {
                                PageItemForwardTypeEnum type = PageItemForwardTypeEnum.getEnumByIndex(btnCategory.getForwardType());
                                getForwardListenter().clickPageItem(TopicViewHolder1002.this, type, superPageItem, (int) v.getTag());
                            } else {
                                Intent intent = new Intent();
                                intent.setAction("android.intent.action.VIEW");
                                // Starting an activity from the application context, which is not
                                // an Activity, needs FLAG_ACTIVITY_NEW_TASK.
                                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.setData(Uri.parse(btnCategory.getLinkUrl()));
                                RingtonesBoxApplication.getInstance().startActivity(intent);
                            }
                        }
                    }
                });
                pos++;
            }
            // The adapter is built once per holder. Later binds notify it and attach it again so
            // the pager and tab strip pick up a changed page count.
            if (pagerAdapter == null) {
                pagerAdapter = new PagerAdapter() {
                    @Override
                    public int getCount() {
                        return pageItem.getPageItem().getCategories().size();
                    }

                    @Override
                    public boolean isViewFromObject(View view, Object object) {
                        return view == object;
                    }

                    @Override
                    public Object instantiateItem(ViewGroup container, int position) {
                        // Pages come from the cache by position, so the cache must hold at least
                        // getCount views. The loop above ensures that for the current list.
                        container.addView(listViews.get(position), 0);
                        return listViews.get(position);
                    }

                    @Override
                    public void destroyItem(ViewGroup container, int position, Object object) {
                        container.removeView(listViews.get(position));

                    }
                };
                autoScrollViewPager.setAdapter(pagerAdapter);
                smartTabLayout.setViewPager(autoScrollViewPager);
            } else {
                pagerAdapter.notifyDataSetChanged();
                autoScrollViewPager.setAdapter(pagerAdapter);
                smartTabLayout.setViewPager(autoScrollViewPager);
            }

            // The pager gets the same width-based height as the headers, about 603 px on a 1080 px
            // wide screen.
            float width = ScreenUtil.getScreenWidth(context);
            float height = width * 0.55833334f;
            autoScrollViewPager.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height));

            autoScrollViewPager.startAutoScroll();
            autoScrollViewPager.setAutoScrollDurationFactor(3.5);
            // Pages advance every 3000 ms, and the slide animation is stretched by a factor of
            // 3.5.
            autoScrollViewPager.setInterval(3000);
            // With no page or only one page the indicator dots are hidden.
            if (pagerAdapter.getCount() <= 1) {
                smartTabLayout.setVisibility(View.GONE);
            } else {
                smartTabLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * PageStyle 主题图片表格 ViewHolder
     */
    public static class TopicViewHolder1004 extends BasePageStyleViewHolder {
        TableLayout tableLayout;
        TopicViewHolder1004(View view) {
            super(view);
            // The root view itself must be a TableLayout. Stretching and shrinking all columns
            // makes the cells share the row width evenly.
            tableLayout = (TableLayout) view;
            tableLayout.setStretchAllColumns(true);
            tableLayout.setShrinkAllColumns(true);
        }

        @Override
        public void updateData(final SuperPageItem superPageItem, int recyclerviewPosition) {
            Context context = RingtonesBoxApplication.getInstance();
            if (superPageItem == null || superPageItem.getPageItem() == null || superPageItem.getPageItem().getCategories() == null) {
                return;
            }
            final ArrayList<Category> categories = superPageItem.getPageItem().getCategories();
            // Old rows are removed first so rebinding a recycled holder does not stack rows. An
            // empty list therefore leaves the table empty.
            tableLayout.removeAllViews();
            if (categories.isEmpty()) {
                return;
            }
            int numColumns = 2;
            // There are at most 2 columns, and with one category there is a single column.
            if (numColumns > categories.size()) numColumns = categories.size();

            int i = 0;
            // Cell width is the screen width minus 30 dp, split over the columns, and height is
            // 0.56363636 of that width. For example, on a 1080 px screen where dip2px(30) is 90,
            // two columns give 495 px wide and about 279 px tall.
            float width = (ScreenUtil.getScreenWidth(context) - ScreenUtil.dip2px(context, 30))/numColumns;
            float height = width * 0.56363636f;

            int rows = categories.size()/numColumns + 1;
            if (0 == categories.size() % numColumns) {
                rows--;
            }
            // 只显示一行
            int len = 1;



            // With a single row, at most numColumns categories are drawn, and the rest of the list
            // is skipped.
            for(int n = 0; n < len; n++) {
                TableRow tableRow = new TableRow(RingtonesBoxApplication.getInstance());
                for (int j = 0; j < numColumns; j++) {
                    Category category = null;
                    // i runs across the whole table, so it is both the category index and the
                    // click tag.
                    if (i < categories.size()) {
                        category = categories.get(i);
                    }
                    if (category != null) {
                        RelativeLayout imageViewContainer = new RelativeLayout(RingtonesBoxApplication.getInstance());
                        imageViewContainer.setGravity(Gravity.CENTER);
                        imageViewContainer.setBackgroundColor(Color.WHITE);
                        SimpleDraweeView imageView = new SimpleDraweeView(RingtonesBoxApplication.getInstance());
                        imageView.setId(R.id.pageitem_category_1005_image);
                        imageView.setAdjustViewBounds(true);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int)width, (int)height);
                        // Even indices get only a 10 dp left margin. Odd indices, the second
                        // column, also get a 10 dp right margin so the pair sits inside the screen
                        // edges.
                        if (i % 2 == 0) {
                            layoutParams.leftMargin = ScreenUtil.dip2px(context, 10);
                        } else {
                            layoutParams.leftMargin = ScreenUtil.dip2px(context, 10);
                            layoutParams.rightMargin = ScreenUtil.dip2px(context, 10);
                        }
                        layoutParams.bottomMargin = ScreenUtil.dip2px(context, 10);

                        imageView.setLayoutParams(layoutParams);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        if (category.getIcon() != null)
                            imageView.setImageURI(Uri.parse(category.getIcon()));
                        // The default topic drawable is set as the background, so it shows behind
                        // the image view.
                        imageView.setBackgroundResource(R.drawable.icon_topic_default);
                        imageView.setTag(i);
                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getForwardListenter() != null) {
                                    Category category = superPageItem.getPageItem().getCategories().get((int) v.getTag());
                                    PageItemForwardTypeEnum type = PageItemForwardTypeEnum.getEnumByIndex(category.getForwardType());
                                    // The tapped category's own forward type is used, and the
                                    // index from the tag tells the listener which category was
                                    // tapped.
                                    getForwardListenter().clickPageItem(TopicViewHolder1004.this, type, superPageItem, (int) v.getTag());
                                }
                            }
                        });
                        imageViewContainer.addView(imageView);
                        // The container is 10 dp taller than the image to make room for the
                        // image's bottom margin.
                        TableRow.LayoutParams rLayoutParms = new TableRow.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)height + ScreenUtil.dip2px(context, 10));
                        imageViewContainer.setLayoutParams(rLayoutParms);
                        tableRow.addView(imageViewContainer);
                        i++;
                    }
                }
                tableLayout.addView(tableRow);
            }
        }
    }
}
