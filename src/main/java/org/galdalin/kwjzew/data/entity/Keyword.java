/*
 * Gson-filled search keyword with a name and an icon; icon has a getter but no setter.
 */
package org.galdalin.kwjzew.data.entity;

public class Keyword {
    private String name;
    private String icon;

    public Keyword() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }
}
