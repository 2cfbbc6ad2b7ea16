/*
 * Gson target for one category or topic record. The forward_type and link_url JSON keys reach
 * camel-case fields through @SerializedName, and the other keys map by field name.
 */
package org.galdalin.kwjzew.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A category or topic; name is the list id for "/v2/ringtones", forwardType an index of
 * PageItemForwardTypeEnum.
 */
public class Category {
    private String name;
    private String title;
    private String icon;
    private String sort;
    private String description;
    /**
     * Boxed, so a record without forward_type leaves it null rather than 0.
     */
    @SerializedName("forward_type")
    private Integer forwardType;
    @SerializedName("link_url")
    private String linkUrl;
    /**
     * Filled from the embedded JSON ringtones and null when that key is absent; there is no
     * setter.
     */
    private List<Ringtone> ringtones;

    public Category() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getSort() {
        return sort;
    }

    public void setSort(String sort) {
        this.sort = sort;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * There is no setter; the value comes from the parsed JSON.
     */
    public Integer getForwardType() {
        return forwardType;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public void setLinkUrl(String linkUrl) {
        this.linkUrl = linkUrl;
    }

    public List<Ringtone> getRingtones() {
        return ringtones;
    }
}
