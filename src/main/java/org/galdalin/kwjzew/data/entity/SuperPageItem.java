/*
 * Gson-exposed holder for one entry that may carry a PageItem, Ringtone or Category, together with
 * style and page names, section and child positions, a section-header flag and free-form extras in
 * userInfo or userObject. It has plain getters and setters only; nothing checks which payload is
 * set or keeps the indexes consistent with each other.
 */
package org.galdalin.kwjzew.data.entity;

import com.google.gson.annotations.Expose;
import com.google.gson.internal.LinkedTreeMap;

public class SuperPageItem{
    @Expose
    private String localStyleType;
    @Expose
    private String styleType;
    @Expose
    private String pageName;
    @Expose
    private PageItem pageItem;
    @Expose
    private Ringtone ringtone;
    @Expose
    private Category category;
    /**
     * -1 until a position is assigned, so 0 is a real first index.
     */
    @Expose
    private int childIndex = -1;
    @Expose
    private int sectionIndex = -1;
    /**
     * Boxed Boolean: it starts false, but setIsSection(null) makes getIsSection return null, and
     * unboxing that throws NullPointerException.
     */
    @Expose
    private Boolean isSection = false;
    /**
     * Starts as an empty map, so getUserInfo is non-null unless setUserInfo(null) was called;
     * LinkedTreeMap keeps insertion order.
     */
    @Expose
    private LinkedTreeMap<String,Object> userInfo = new LinkedTreeMap<String, Object>();
    /**
     * Gson writes an Object field by its runtime type but reads it back as generic types such as
     * LinkedTreeMap or Double.
     */
    @Expose
    private Object userObject;


    public String getLocalStyleType() {
        return localStyleType;
    }

    public void setLocalStyleType(String localStyleType) {
        this.localStyleType = localStyleType;
    }

    public String getStyleType() {
        return styleType;
    }

    public void setStyleType(String styleType) {
        this.styleType = styleType;
    }

    public String getPageName() {
        return pageName;
    }

    public void setPageName(String pageName) {
        this.pageName = pageName;
    }

    public PageItem getPageItem() {
        return pageItem;
    }

    public void setPageItem(PageItem pageItem) {
        this.pageItem = pageItem;
    }

    public Ringtone getRingtone() {
        return ringtone;
    }

    public void setRingtone(Ringtone ringtone) {
        this.ringtone = ringtone;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public int getChildIndex() {
        return childIndex;
    }

    public void setChildIndex(int childIndex) {
        this.childIndex = childIndex;
    }

    public int getSectionIndex() {
        return sectionIndex;
    }

    public void setSectionIndex(int sectionIndex) {
        this.sectionIndex = sectionIndex;
    }

    public Boolean getIsSection() {
        return isSection;
    }

    public void setIsSection(Boolean isSection) {
        this.isSection = isSection;
    }

    public LinkedTreeMap<String, Object> getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(LinkedTreeMap<String, Object> userInfo) {
        this.userInfo = userInfo;
    }

    public Object getUserObject() {
        return userObject;
    }

    public void setUserObject(Object userObject) {
        this.userObject = userObject;
    }
}
