/*
 * Plain holder for one page section. AWUtils parses its style and forwardType strings with
 * Integer.valueOf and maps them through PageItemStyleTypeEnum and PageItemForwardTypeEnum to
 * decide whether the section can be shown and whether it can be clicked. Which list carries the
 * content follows from the style: category styles use categories and ringtone styles use
 * ringtones, so the other list can stay null.
 */
package org.galdalin.kwjzew.data.entity;

import java.util.ArrayList;

/**
 * One section of a page. Filled from the server by PageItemDeserializer, or built by hand.
 * forwardType and style hold enum indexes as numeric strings.
 */
public class PageItem {
    /**
     * Must be a decimal integer string, such as "3", because AWUtils parses it with
     * Integer.valueOf.
     */
    private String forwardType;
    private String icon;
    /**
     * Primitive, so it reads 0 when never set.
     */
    private int isforward;
    private int limit;
    private String name;
    private int offset;
    /**
     * Boxed, so an unset value stays null and can be told apart from 0.
     */
    private Integer preload;
    private String section;
    private String sort;
    /**
     * Same numeric-string form as forwardType; AWUtils.isRingtonesStyle takes the parsed int.
     */
    private String style;
    private String title;
    private String description;
    private String type;
    /**
     * Null until set; a fresh PageItem has neither list.
     */
    private ArrayList<Category> categories;
    private ArrayList<Ringtone> ringtones;

    public PageItem() {
    }

    public String getForwardType() {
        return forwardType;
    }

    public void setForwardType(String forwardType) {
        this.forwardType = forwardType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public int getIsforward() {
        return isforward;
    }

    public void setIsforward(int isforward) {
        this.isforward = isforward;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public Integer getPreload() {
        return preload;
    }

    public void setPreload(Integer preload) {
        this.preload = preload;
    }

    public void setSection(String section) {
        this.section = section;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getStyle() {
        return style;
    }

    public void setStyle(String style) {
        this.style = style;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<Category> getCategories() {
        return categories;
    }

    public void setCategories(ArrayList<Category> categories) {
        this.categories = categories;
    }

    public ArrayList<Ringtone> getRingtones() {
        return ringtones;
    }

    public void setRingtones(ArrayList<Ringtone> ringtones) {
        this.ringtones = ringtones;
    }
}
