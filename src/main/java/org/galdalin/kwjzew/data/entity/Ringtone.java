/*
 * Gson target for one ringtone. is_crbt and created_utc map through @SerializedName and the other
 * keys map by field name. Only name, description and url have setters, so those are the only
 * fields that can be rewritten after parsing.
 */
package org.galdalin.kwjzew.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A ringtone as the server sends it. fullname is its id; name arrives as "Title-Description" and
 * url encrypted, and the parsers split and decrypt them.
 */
public class Ringtone {
    /**
     * DBRingtonesManager matches history rows on this key, and AWUtils formats it with %d into
     * share links.
     */
    private long fullname;
    private String name;
    private String description;
    /**
     * AWUtils.decryptionUrl turns the encrypted form into plain text and returns an empty string
     * if that fails.
     */
    private String url;
    private String icon;
    /**
     * Seconds.
     */
    private Integer duration;
    /**
     * Primitive, like listen and favourite, so a missing key reads as 0, whereas duration and hot
     * stay null.
     */
    @SerializedName("is_crbt")
    private int isCrbt;
    /**
     * Seconds since 1970.
     */
    @SerializedName("created_utc")
    private Long createdUtc;
    private Integer hot;
    private int listen;
    private int favourite;
    /**
     * Comma-separated.
     */
    private String tags;
    /**
     * Comma-separated.
     */
    private String hints;
    private String source;

    public Ringtone() {
    }

    public long getFullname() {
        return fullname;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getIcon() {
        return icon;
    }

    public Integer getDuration() {
        return duration;
    }

    public int getIsCrbt() {
        return isCrbt;
    }

    public Long getCreatedUtc() {
        return createdUtc;
    }

    public Integer getHot() {
        return hot;
    }

    public int getListen() {
        return listen;
    }

    public int getFavourite() {
        return favourite;
    }

    public String getTags() {
        return tags;
    }

    public String getHints() {
        return hints;
    }

    public String getSource() {
        return source;
    }
}
