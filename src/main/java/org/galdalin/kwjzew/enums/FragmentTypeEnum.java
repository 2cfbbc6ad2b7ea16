package org.galdalin.kwjzew.enums;

/**
 * The main screen's tabs, in tab order: values()[i] is the fragment of tab i.
 */
public enum FragmentTypeEnum {
    FragmentTypeEnumSearch,
    FragmentTypeEnumCategories,
    FragmentTypeEnumHome,
    FragmentTypeEnumEssence,
    FragmentTypeEnumMine;
}
