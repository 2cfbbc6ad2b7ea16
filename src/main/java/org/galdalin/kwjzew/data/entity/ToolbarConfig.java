package org.galdalin.kwjzew.data.entity;

import com.google.gson.annotations.Expose;

/**
 * No SerializedName is used, so the JSON keys must match the field names "toolbar" and "type".
 */
public class ToolbarConfig {
    @Expose
    private String toolbar;
    @Expose
    private String type;

    /**
     * @return The toolbar
     */
    public String getToolbar() {
        return toolbar;
    }

    /**
     * @param toolbar The toolbar
     */
    public void setToolbar(String toolbar) {
        this.toolbar = toolbar;
    }

    /**
     * @return The type
     */
    public String getType() {
        return type;
    }

    /**
     * @param type The type
     */
    public void setType(String type) {
        this.type = type;
    }

}
