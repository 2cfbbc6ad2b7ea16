/*
 * Turns page items into Android views: each nested holder extends BasePageStyleViewHolder and
 * fills its views in updateData from a SuperPageItem. The three grid holders rebuild a TableLayout
 * of icon-and-title cells from the item's categories. The two list holders show one icon and the
 * first three ringtones. The header holder shows a title and a "view more" label, and the
 * separator holder shows nothing. Every click goes through getForwardListenter(): when a listener
 * is set, the holder looks up a PageItemForwardTypeEnum from the forward type and calls
 * clickPageItem with itself, that type, the SuperPageItem and an index.
 */
package org.galdalin.kwjzew.view.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.List;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.entity.Category;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.galdalin.kwjzew.enums.PageItemForwardTypeEnum;
import org.galdalin.kwjzew.enums.PageItemStyleTypeEnum;
import org.galdalin.kwjzew.utils.AWUtils;
import org.galdalin.kwjzew.utils.ScreenUtil;

/**
 * Only groups the holder types as static nested classes; the outer class keeps no state of its
 * own.
 */
public class PageStyleCategoryViewHolder {

    /**
     * Grid of categories, at most four per row, each cell a 60dp circular icon with a title under
     * it; tapping either the icon or the title forwards the category at that cell's position.
     */
    public static class CategoryViewHolder1003 extends BasePageStyleViewHolder {

        /**
         * Found once in the constructor; its rows are thrown away and rebuilt on every bind.
         */
        TableLayout tableLayout;

        CategoryViewHolder1003(View itemView) {
            super(itemView);
            tableLayout = (TableLayout) itemView.findViewById(R.id.pageitem_category_tablelayout);
            // Stretching and shrinking all columns makes the columns share the row width instead
            // of sizing to their content.
            tableLayout.setStretchAllColumns(true);
            tableLayout.setShrinkAllColumns(true);
        }

        /**
         * Rebuilds the whole table from the category list: it caps the column count, works out the
         * row count, then fills rows left to right with cells created in code, keeping one running
         * index across all rows. If the item, its page item or its category list is null, nothing
         * is touched.
         */
        @Override
        public void updateData(final SuperPageItem superPageItem, int position) {

            final Context context = RingtonesBoxApplication.getInstance();
            if (superPageItem != null &&
                    superPageItem.getPageItem() != null &&
                    superPageItem.getPageItem().getCategories() != null) {
                ArrayList<Category> tempdata = superPageItem.getPageItem().getCategories();

                // Clearing first keeps a second bind of the same holder from stacking new rows
                // under the old ones.
                tableLayout.removeAllViews();
                // The column count is four unless the list is shorter: with 3 categories it
                // becomes 3, so one row of three wider cells is built instead of a row with an
                // empty slot.
                int numberOfColumn = 4;
                if (numberOfColumn > tempdata.size()) {
                    numberOfColumn = tempdata.size();
                }
                // nothing to lay out for an empty list
                if (numberOfColumn == 0) {
                    return;
                }
                float screenWith = ScreenUtil.getScreenWidth(RingtonesBoxApplication.getInstance());
                // Each cell gets an equal share of the screen width, e.g. 1080 px over 4 columns
                // gives 270 px, later used as the title width.
                float cellWidth = screenWith / numberOfColumn;
                // Ceiling division: 6 categories over 4 columns gives 6 / 4 = 1 plus 1 for the
                // remainder of 2, so 2 rows.
                int numberOfRows = tempdata.size() / numberOfColumn + ((tempdata.size() % numberOfColumn) == 0 ? 0 : 1);

                // Runs across all rows and is advanced only when a cell is actually built, so it
                // always equals the category's position in the list.
                int cellIndex = 0;
                for (int i = 0; i < numberOfRows; i++) {
                    TableRow tableRow = new TableRow(RingtonesBoxApplication.getInstance());
                    tableRow.setBackgroundColor(Color.WHITE);
                    for (int j = 0; j < numberOfColumn; j++) {
                        Category temp = null;
                        if (cellIndex < tempdata.size()) {
                            temp = tempdata.get(cellIndex);
                        }
                        // Once the index passes the end of the list, temp stays null and the index
                        // stops moving, so each remaining column of the last row is skipped: with
                        // 6 categories the second row gets only 2 cells.
                        if (temp == null) {
                            continue;
                        }

                        RelativeLayout cellLayout = new RelativeLayout(RingtonesBoxApplication.getInstance());
                        cellLayout.setGravity(Gravity.CENTER);

                        //draw radius image
                        SimpleDraweeView imageView = (SimpleDraweeView) View.inflate(RingtonesBoxApplication.getInstance(), R.layout.pageitem_draweeview_roundascircle, null);
                        // The id must be set before the title's BELOW rule is added, because that
                        // rule anchors the title to the view with this id inside the cell.
                        imageView.setId(R.id.pageitem_category_1003_image);
                        imageView.setAdjustViewBounds(true);
                        // Icon is a 60dp square, converted to pixels for the current screen
                        // density, centered horizontally with 5dp above and below.
                        int iconWidth = ScreenUtil.dip2px(context, 60);
                        RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
                        imageParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        imageParam.topMargin = ScreenUtil.dip2px(context, 5);
                        imageParam.bottomMargin = ScreenUtil.dip2px(context, 5);
                        imageView.setLayoutParams(imageParam);
                        // A null icon leaves the inflated view without an image; only a non-null
                        // string is parsed into a Uri.
                        if (temp.getIcon() != null) {
                            imageView.setImageURI(Uri.parse(temp.getIcon()));
                        }
                        // Stores the category's list position on the view so the shared click code
                        // can tell which cell was tapped.
                        imageView.setTag(cellIndex);

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getForwardListenter() != null) {

                                    // The category is read from the item's list again at click
                                    // time, using the stored tag as its position, rather than from
                                    // the loop variable.
                                    Category category = superPageItem.getPageItem().getCategories().get((Integer) v.getTag());
                                    PageItemForwardTypeEnum forwardType = PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(category.getForwardType()));
                                    getForwardListenter().clickPageItem(CategoryViewHolder1003.this, forwardType, superPageItem, (Integer) v.getTag());
                                }
                            }
                        });
                        cellLayout.addView(imageView);

                        TextView textView = new TextView(RingtonesBoxApplication.getInstance());
                        textView.setId(R.id.pageitem_category_1003_text);
                        // Full cell width with centered gravity keeps the title centered under the
                        // icon even for short titles.
                        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams((int) cellWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
                        textParam.bottomMargin = ScreenUtil.dip2px(context, 7.5f);
                        textParam.addRule(RelativeLayout.BELOW, R.id.pageitem_category_1003_image);
                        textView.setGravity(Gravity.CENTER);
                        textView.setLayoutParams(textParam);
                        textView.setTextColor(context.getResources().getColor(R.color.pageitem_cell_text_color));
                        textView.setTextSize(12);
                        textView.setText(temp.getTitle());
                        textView.setTag(cellIndex);
                        // Same handler as the icon's, so a tap on either part of the cell forwards
                        // the same category and position.
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getForwardListenter() != null) {
                                    Category category = superPageItem.getPageItem().getCategories().get((Integer) v.getTag());
                                    PageItemForwardTypeEnum forwardType = PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(category.getForwardType()));
                                    getForwardListenter().clickPageItem(CategoryViewHolder1003.this, forwardType, superPageItem, (Integer) v.getTag());
                                }
                            }
                        });

                        cellLayout.addView(textView);
                        tableRow.addView(cellLayout);
                        // Advanced only after the cell is added, keeping the tag of the next cell
                        // equal to its list position.
                        cellIndex++;
                    }
                    tableLayout.addView(tableRow);
                }
            }
        }
    }

    /**
     * Same four-column category grid as the 1003 holder, but with 5dp rounded-corner icons and a
     * title area of fixed height.
     */
    public static class CategoryViewHolder1005 extends BasePageStyleViewHolder {

        TableLayout tableLayout;

        CategoryViewHolder1005(View itemView) {
            super(itemView);
            tableLayout = (TableLayout) itemView.findViewById(R.id.pageitem_category_tablelayout);
            tableLayout.setStretchAllColumns(true);
            tableLayout.setShrinkAllColumns(true);
        }

        /**
         * Builds the table the same way as the 1003 holder: capped column count, ceiling row
         * count, running index used as tag and list position. Only the icon layout, ids and title
         * sizing differ.
         */
        @Override
        public void updateData(final SuperPageItem superPageItem, int position) {

            final Context context = RingtonesBoxApplication.getInstance();
            if (superPageItem != null &&
                    superPageItem.getPageItem() != null &&
                    superPageItem.getPageItem().getCategories() != null) {
                ArrayList<Category> tempdata = superPageItem.getPageItem().getCategories();

                // Clearing first keeps rebinds from adding rows to the old table.
                tableLayout.removeAllViews();
                // With 2 categories the column count drops to 2; with 9 it stays at 4, giving 9 /
                // 4 = 2 plus 1, so 3 rows.
                int numberOfColumn = 4;
                if (numberOfColumn > tempdata.size()) {
                    numberOfColumn = tempdata.size();
                }
                // nothing to lay out for an empty list
                if (numberOfColumn == 0) {
                    return;
                }
                float screenWith = ScreenUtil.getScreenWidth(RingtonesBoxApplication.getInstance());
                // Equal share of the screen width per column, used as the title width.
                float cellWidth = screenWith / numberOfColumn;
                int numberOfRows = tempdata.size() / numberOfColumn + ((tempdata.size() % numberOfColumn) == 0 ? 0 : 1);

                int cellIndex = 0;
                for (int i = 0; i < numberOfRows; i++) {
                    TableRow tableRow = new TableRow(RingtonesBoxApplication.getInstance());
                    tableRow.setBackgroundColor(Color.WHITE);
                    for (int j = 0; j < numberOfColumn; j++) {
                        Category temp = null;
                        if (cellIndex < tempdata.size()) {
                            temp = tempdata.get(cellIndex);
                        }
                        // Columns past the end of the list in the last row are skipped without
                        // building a cell.
                        if (temp == null) {
                            continue;
                        }

                        RelativeLayout cellLayout = new RelativeLayout(RingtonesBoxApplication.getInstance());
                        cellLayout.setGravity(Gravity.CENTER);

                        //draw radius image

                        SimpleDraweeView imageView = (SimpleDraweeView) View.inflate(RingtonesBoxApplication.getInstance(), R.layout.pageitem_draweeview_round_5dp, null);
                        // Set before the title's BELOW rule so that rule finds its anchor inside
                        // the cell.
                        imageView.setId(R.id.pageitem_category_1005_image);
                        imageView.setAdjustViewBounds(true);
                        int iconWidth = ScreenUtil.dip2px(context, 60);
                        RelativeLayout.LayoutParams imageParam = new RelativeLayout.LayoutParams(iconWidth, iconWidth);
                        imageParam.addRule(RelativeLayout.CENTER_HORIZONTAL);
                        imageParam.topMargin = ScreenUtil.dip2px(context, 5);
                        imageParam.bottomMargin = ScreenUtil.dip2px(context, 5);
                        imageView.setLayoutParams(imageParam);
                        if (temp.getIcon() != null) {
                            imageView.setImageURI(Uri.parse(temp.getIcon()));
                        }
                        // Position tag read back by the click handlers to find the tapped
                        // category.
                        imageView.setTag(cellIndex);

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getForwardListenter() != null) {

                                    Category category = superPageItem.getPageItem().getCategories().get((Integer) v.getTag());
                                    PageItemForwardTypeEnum forwardType = PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(category.getForwardType()));
                                    getForwardListenter().clickPageItem(CategoryViewHolder1005.this, forwardType, superPageItem, (Integer) v.getTag());
                                }
                            }
                        });
                        cellLayout.addView(imageView);

                        TextView textView = new TextView(RingtonesBoxApplication.getInstance());
                        textView.setId(R.id.pageitem_category_1005_text);
                        // Fixed 25dp height with top-aligned, horizontally centered text, so every
                        // cell in a row keeps the same title area whatever the title length.
                        RelativeLayout.LayoutParams textParam = new RelativeLayout.LayoutParams((int) cellWidth, ScreenUtil.dip2px(context, 25));
                        textParam.addRule(RelativeLayout.BELOW, R.id.pageitem_category_1005_image);
                        textView.setGravity(Gravity.CENTER_HORIZONTAL);
                        textView.setLayoutParams(textParam);
                        textView.setTextColor(context.getResources().getColor(R.color.pageitem_cell_text_color));
                        textView.setTextSize(12);
                        textView.setText(temp.getTitle());
                        textView.setTag(cellIndex);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getForwardListenter() != null) {
                                    Category category = superPageItem.getPageItem().getCategories().get((Integer) v.getTag());
                                    PageItemForwardTypeEnum forwardType = PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(category.getForwardType()));
                                    getForwardListenter().clickPageItem(CategoryViewHolder1005.this, forwardType, superPageItem, (Integer) v.getTag());
                                }
                            }
                        });
                        cellLayout.addView(textView);
                        tableRow.addView(cellLayout);
                        // Advanced only for built cells, so tags match list positions.
                        cellIndex++;
                    }
                    tableLayout.addView(tableRow);
                }
            }
        }
    }

    /**
     * Two-column category grid whose cells come from an inflated layout, with a bottom divider
     * drawn under every row but the last.
     */
    public static class CategoryViewHolder1006 extends BasePageStyleViewHolder {

        TableLayout tableLayout;

        CategoryViewHolder1006(View itemView) {
            super(itemView);
            // The item view itself is cast to TableLayout, so its root must be a TableLayout; a
            // different root type fails here with a ClassCastException.
            tableLayout = (TableLayout) itemView;
            tableLayout.setStretchAllColumns(true);
            tableLayout.setShrinkAllColumns(true);
        }

        /**
         * Same row and column arithmetic as the other grids, capped at two columns. Each cell is
         * inflated, its icon and title are looked up by id and filled, and its bottom line is
         * shown or hidden depending on the row.
         */
        @Override
        public void updateData(final SuperPageItem superPageItem, int position) {

            final Context context = RingtonesBoxApplication.getInstance();
            if (superPageItem != null &&
                    superPageItem.getPageItem() != null &&
                    superPageItem.getPageItem().getCategories() != null) {
                ArrayList<Category> tempdata = superPageItem.getPageItem().getCategories();

                // Clearing first keeps rebinds from adding rows to the old table.
                tableLayout.removeAllViews();
                // With one category the column count becomes 1, so that single cell spans the full
                // screen width.
                int numberOfColumn = 2;
                if (numberOfColumn > tempdata.size()) {
                    numberOfColumn = tempdata.size();
                }
                // nothing to lay out for an empty list
                if (numberOfColumn == 0) {
                    return;
                }
                float screenWith = ScreenUtil.getScreenWidth(RingtonesBoxApplication.getInstance());
                float cellWidth = screenWith / numberOfColumn;
                // 5 categories over 2 columns gives 5 / 2 = 2 plus 1, so 3 rows.
                int numberOfRows = tempdata.size() / numberOfColumn + ((tempdata.size() % numberOfColumn) == 0 ? 0 : 1);

                int cellIndex = 0;
                for (int i = 0; i < numberOfRows; i++) {
                    TableRow tableRow = new TableRow(RingtonesBoxApplication.getInstance());
                    tableRow.setBackgroundColor(Color.WHITE);
                    for (int j = 0; j < numberOfColumn; j++) {
                        Category temp = null;
                        if (cellIndex < tempdata.size()) {
                            temp = tempdata.get(cellIndex);
                        }
                        if (temp == null) {
                            continue;
                        }

                        // Each cell is a fresh inflation, so cells share no views between rows.
                        RelativeLayout cellLayout = (RelativeLayout) View.inflate(context, R.layout.pageitem_style_category_1006_cell, null);
                        cellLayout.setGravity(Gravity.CENTER);

                        SimpleDraweeView imageView = (SimpleDraweeView) cellLayout.findViewById(R.id.pageitem_category_1006_cell_icon);
                        if (temp.getIcon() != null) {
                            imageView.setImageURI(Uri.parse(temp.getIcon()));
                        }
                        // Stores the list position for the click handlers.
                        imageView.setTag(cellIndex);

                        imageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getForwardListenter() != null) {
                                    Category category = superPageItem.getPageItem().getCategories().get((Integer) v.getTag());
                                    PageItemForwardTypeEnum forwardType = PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(category.getForwardType()));
                                    getForwardListenter().clickPageItem(CategoryViewHolder1006.this, forwardType, superPageItem, (Integer) v.getTag());
                                }
                            }
                        });

                        TextView textView = (TextView) cellLayout.findViewById(R.id.pageitem_category_1006_cell_text);
                        textView.setText(temp.getTitle());
                        textView.setTag(cellIndex);
                        textView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (getForwardListenter() != null) {
                                    Category category = superPageItem.getPageItem().getCategories().get((Integer) v.getTag());
                                    PageItemForwardTypeEnum forwardType = PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(category.getForwardType()));
                                    getForwardListenter().clickPageItem(CategoryViewHolder1006.this, forwardType, superPageItem, (Integer) v.getTag());
                                }
                            }
                        });

                        // True only on the last row: with 3 rows, i = 2 gives 3 <= 3 and hides the
                        // line, while rows 0 and 1 keep it. INVISIBLE keeps the line's space, so
                        // every cell has the same height.
                        if (numberOfRows <= i + 1) {
                            cellLayout.findViewById(R.id.pageitem_category_1006_cell_bottom_line).setVisibility(View.INVISIBLE);
                        } else {
                            cellLayout.findViewById(R.id.pageitem_category_1006_cell_bottom_line).setVisibility(View.VISIBLE);
                        }

                        tableRow.addView(cellLayout);
                        // Width is the column share of the screen and height a fixed 80dp; these
                        // table-row params replace whatever the inflated root carried.
                        TableRow.LayoutParams layoutParams = new TableRow.LayoutParams((int) (cellWidth), ScreenUtil.dip2px(context, 80));
                        cellLayout.setLayoutParams(layoutParams);
                        cellIndex++;
                    }
                    tableLayout.addView(tableRow);
                }
            }
        }
    }

    /**
     * Single block showing the page item's icon next to the names and descriptions of its first
     * three ringtones; a tap anywhere forwards the whole item.
     */
    public static class CategoryViewHolder2002 extends BasePageStyleViewHolder {

        View contentView;
        SimpleDraweeView imageView;
        TextView titleTextView1;
        TextView titleTextView2;
        TextView titleTextView3;
        TextView desTextView1;
        TextView desTextView2;
        TextView desTextView3;

        /**
         * Looks up the icon, the three title views and the three description views once, by id,
         * inside the item view.
         */
        CategoryViewHolder2002(View itemView) {
            super(itemView);
            contentView = itemView;
            imageView = (SimpleDraweeView) itemView.findViewById(R.id.pageitem_category_2002_image);
            titleTextView1 = (TextView) itemView.findViewById(R.id.pageitem_category_2002_text1);
            titleTextView2 = (TextView) itemView.findViewById(R.id.pageitem_category_2002_text2);
            titleTextView3 = (TextView) itemView.findViewById(R.id.pageitem_category_2002_text3);

            desTextView1 = (TextView) itemView.findViewById(R.id.pageitem_category_2002_des_text1);
            desTextView2 = (TextView) itemView.findViewById(R.id.pageitem_category_2002_des_text2);
            desTextView3 = (TextView) itemView.findViewById(R.id.pageitem_category_2002_des_text3);
        }

        /**
         * Binds only when the page item and its ringtone list are present. Names and descriptions
         * are written only when at least three ringtones exist; with fewer, the six text views
         * keep what they held before.
         */
        @Override
        public void updateData(final SuperPageItem superPageItem, int position) {

            Context context = RingtonesBoxApplication.getInstance();
            if (superPageItem != null &&
                    superPageItem.getPageItem() != null &&
                    superPageItem.getPageItem().getRingtones() != null) {

                if (superPageItem.getPageItem().getIcon() != null) {
                    imageView.setImageURI(Uri.parse(superPageItem.getPageItem().getIcon()));
                } else {
                    // Clearing the image when there is no icon stops an icon from an earlier bind
                    // from staying on screen.
                    imageView.setImageURI(null);
                }

                List<Ringtone> tempdata = superPageItem.getPageItem().getRingtones();
                if (tempdata.size() >= 3) {
                    titleTextView1.setText(tempdata.get(0).getName());
                    titleTextView2.setText(tempdata.get(1).getName());
                    titleTextView3.setText(tempdata.get(2).getName());

                    String des = tempdata.get(0).getDescription();
                    // Treats null, empty and the literal text "null" in any case as no
                    // description; otherwise it is prefixed with " · ", so "Pop" is shown as " ·
                    // Pop".
                    if (des != null && !"".equals(des) && !"null".equalsIgnoreCase(des)) {
                        desTextView1.setText(String.format(" · %s", des));
                    } else {
                        desTextView1.setText("");
                    }

                    des = tempdata.get(1).getDescription();
                    if (des != null && !"".equals(des) && !"null".equalsIgnoreCase(des)) {
                        desTextView2.setText(String.format(" · %s", des));
                    } else {
                        desTextView2.setText("");
                    }

                    des = tempdata.get(2).getDescription();
                    if (des != null && !"".equals(des) && !"null".equalsIgnoreCase(des)) {
                        desTextView3.setText(String.format(" · %s", des));
                    } else {
                        desTextView3.setText("");
                    }
                }
                // The block is forced to full width and a fixed 114dp height on each bind.
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 114));
                contentView.setLayoutParams(layoutParams);
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getForwardListenter() != null) {
                            PageItemForwardTypeEnum forwardType = PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(superPageItem.getPageItem().getForwardType()));
                            // Passes -1 as the index because the tap refers to the whole item, not
                            // to one ringtone.
                            getForwardListenter().clickPageItem(CategoryViewHolder2002.this, forwardType, superPageItem, -1);
                        }
                    }
                });
            }
        }
    }

    /**
     * One category block inside a list of child blocks: icon plus the first three ringtones, with
     * a separator line above every child except the first.
     */
    public static class CategoryViewHolder1008 extends BasePageStyleViewHolder {

        View contentView;
        SimpleDraweeView imageView;
        TextView titleTextView1;
        TextView titleTextView2;
        TextView titleTextView3;
        TextView desTextView1;
        TextView desTextView2;
        TextView desTextView3;
        View separatedView;

        /**
         * Looks up the separator, the icon and the six text views once, by id, inside the item
         * view.
         */
        CategoryViewHolder1008(View itemView) {
            super(itemView);
            contentView = itemView;

            separatedView = itemView.findViewById(R.id.pageitem_category_1008_separated_line);

            imageView = (SimpleDraweeView) itemView.findViewById(R.id.pageitem_category_1008_image);
            titleTextView1 = (TextView) itemView.findViewById(R.id.pageitem_category_1008_text1);
            titleTextView2 = (TextView) itemView.findViewById(R.id.pageitem_category_1008_text2);
            titleTextView3 = (TextView) itemView.findViewById(R.id.pageitem_category_1008_text3);

            desTextView1 = (TextView) itemView.findViewById(R.id.pageitem_category_1008_des_text1);
            desTextView2 = (TextView) itemView.findViewById(R.id.pageitem_category_1008_des_text2);
            desTextView3 = (TextView) itemView.findViewById(R.id.pageitem_category_1008_des_text3);
        }

        /**
         * Reads from the item's own category rather than the page item's list, and binds only when
         * that category and its ringtones are present. The child index decides the separator and
         * the height, and it is also the index passed on click.
         */
        @Override
        public void updateData(final SuperPageItem superPageItem, int position) {

            Context context = RingtonesBoxApplication.getInstance();
            if (superPageItem != null &&
                    superPageItem.getPageItem() != null &&
                    superPageItem.getCategory() != null &&
                    superPageItem.getCategory().getRingtones() != null) {

                // The first child has no separator and is 104dp tall; later children show the
                // separator and take 114dp, 10dp more.
                if (superPageItem.getChildIndex() == 0) {
                    separatedView.setVisibility(View.GONE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 104));
                    contentView.setLayoutParams(layoutParams);
                } else {
                    separatedView.setVisibility(View.VISIBLE);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, ScreenUtil.dip2px(context, 114));
                    contentView.setLayoutParams(layoutParams);
                }
                // The image is set only for a non-null icon; there is no else branch clearing it.
                if (superPageItem.getCategory().getIcon() != null) {
                    imageView.setImageURI(Uri.parse(superPageItem.getCategory().getIcon()));
                }

                List<Ringtone> tempdata = superPageItem.getCategory().getRingtones();
                // Fewer than three ringtones leaves the six text views with what they held before.
                if (tempdata.size() >= 3) {
                    titleTextView1.setText(tempdata.get(0).getName());
                    titleTextView2.setText(tempdata.get(1).getName());
                    titleTextView3.setText(tempdata.get(2).getName());

                    String des = tempdata.get(0).getDescription();
                    // Null, empty or literal "null" (any case) gives an empty description; any
                    // other text gets the " · " prefix.
                    if (des != null && !"".equals(des) && !"null".equalsIgnoreCase(des)) {
                        desTextView1.setText(String.format(" · %s", des));
                    } else {
                        desTextView1.setText("");
                    }

                    des = tempdata.get(1).getDescription();
                    if (des != null && !"".equals(des) && !"null".equalsIgnoreCase(des)) {
                        desTextView2.setText(String.format(" · %s", des));
                    } else {
                        desTextView2.setText("");
                    }

                    des = tempdata.get(2).getDescription();
                    if (des != null && !"".equals(des) && !"null".equalsIgnoreCase(des)) {
                        desTextView3.setText(String.format(" · %s", des));
                    } else {
                        desTextView3.setText("");
                    }

                }
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getForwardListenter() != null) {
                            // The forward type comes from the item's category, not from the page
                            // item.
                            PageItemForwardTypeEnum forwardType = PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(superPageItem.getCategory().getForwardType()));
                            getForwardListenter().clickPageItem(CategoryViewHolder1008.this, forwardType, superPageItem, superPageItem.getChildIndex());
                        }
                    }
                });
            }
        }
    }

    /**
     * Holder for a separator row: it keeps the inflated view as its content view and binds no
     * data.
     */
    public static class PageSeparapedViewHolder extends BasePageStyleViewHolder {

        PageSeparapedViewHolder(View itemView) {
            super(itemView);
            contentView = itemView;
        }

        /**
         * Left empty because the separator row shows only its static layout.
         */
        @Override
        public void updateData(final SuperPageItem superPageItem, int position) {
        }
    }

    /**
     * Section header showing a title and a "view more" label; a tap anywhere on the header
     * forwards the page item.
     */
    public static class PageHeaderViewHolder extends BasePageStyleViewHolder {

        TextView textView;
        TextView viewMoreTextView;

        PageHeaderViewHolder(View itemView) {
            super(itemView);
            // Stored in the inherited contentView field, which the click listener in updateData is
            // attached to.
            contentView = itemView;

            textView = (TextView) itemView.findViewById(R.id.pageitem_header_text);
            viewMoreTextView = (TextView) itemView.findViewById(R.id.pageitem_header_viewmore);
        }

        /**
         * Decides the visibility of the "view more" label, picks the title or the name as header
         * text, and attaches the forward listener. Nothing changes when the item or its page item
         * is null.
         */
        @Override
        public void updateData(final SuperPageItem superPageItem, int position) {
            if (superPageItem != null &&
                    superPageItem.getPageItem() != null) {

                // "View more" is hidden when the item does not forward (isforward is 0) or its
                // style is not one that AWUtils accepts for forwarding.
                if (superPageItem.getPageItem().getIsforward() == 0 || !AWUtils.isSupportForwardStyle(superPageItem.getPageItem())) {
                    viewMoreTextView.setVisibility(View.GONE);
                } else {
                    // Even for forwarding items, the label is hidden for the two flow-layout
                    // styles (four round and double rectangle) and shown for every other style.
                    if (Integer.valueOf(superPageItem.getPageItem().getStyle()) == PageItemStyleTypeEnum.PageItemTypeFlowLayoutFourRound.getIndex()
                            || Integer.valueOf(superPageItem.getPageItem().getStyle()) == PageItemStyleTypeEnum.PageItemTypeFlowLayoutDoubleRectangle.getIndex()) {
                        viewMoreTextView.setVisibility(View.GONE);
                    } else {
                        viewMoreTextView.setVisibility(View.VISIBLE);
                    }
                }

                // Section headers use the page item's title; other headers use its name.
                if(superPageItem.getIsSection()){
                    textView.setText(superPageItem.getPageItem().getTitle());
                }else{
                    textView.setText(superPageItem.getPageItem().getName());
                }

                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (getForwardListenter() != null) {
                            PageItemForwardTypeEnum forwardType = PageItemForwardTypeEnum.getEnumByIndex(Integer.valueOf(superPageItem.getPageItem().getForwardType()));
                            // Passes -1 as the index because the header stands for the whole page
                            // item.
                            getForwardListenter().clickPageItem(PageHeaderViewHolder.this, forwardType, superPageItem, -1);
                        }
                    }
                });
            }

        }
    }
}
