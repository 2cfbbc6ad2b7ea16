package org.galdalin.kwjzew.data.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One page (tab); "/v2/pages" gives name and title. superPageItems starts empty, so callers can add
 * to it straight after new Page().
 */
public class Page {
    private String name;
    private String title;
    private List<SuperPageItem> superPageItems = new ArrayList<SuperPageItem>();

    public Page() {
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

    public List<SuperPageItem> getSuperPageItems() {
        return superPageItems;
    }
}
