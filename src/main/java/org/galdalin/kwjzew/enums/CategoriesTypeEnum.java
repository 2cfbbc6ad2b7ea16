package org.galdalin.kwjzew.enums;

/**
 * Which categories "/v2/categories" returns; the index is sent as isvisible.
 */
public enum CategoriesTypeEnum {
    CategoriesTypeInvisible(0),
    CategoriesTypeVisible(1)
    ;

    private int index;

    private CategoriesTypeEnum (int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }
}
