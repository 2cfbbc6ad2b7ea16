/*
 * Maps an integer style code to the row or block layout a page item is drawn with. Negative codes
 * cover fixed sections, dialogs and ad rows, and positive codes cover flow and list layouts.
 */
package org.galdalin.kwjzew.enums;

public enum PageItemStyleTypeEnum {
    PageItemTypeNotFound (-1),
    PageItemTypeSectionHeader(-2),
    PageItemTypeSectionSeparated (-3),
    PageItemTypeSectionLoadMoreFooter(-4),
    PageItemTypeSectionTopicHeaderTextAndImage(-5),
    PageItemTypeSectionTopicHeaderImage(-6),
    PageItemTypeSectionTopicHeaderDes(-7),
    PageItemTypeSectionTopicFooter(-8),
    PageItemTypeSectionCurrentRingtone(-9),
    PageItemTypeSectionFullPlayerTitle(-10),
    PageItemTypeSectionFullPlayerTags(-11),
    PageItemTypeSectionFullPlayerToolbar(-12),
    PageItemTypeSectionSettingCell (-13),
    PageItemTypeSectionSettingSeparatedCell (-14),
    PageItemTypeClearHistoryDialog (-15),
    PageItemTypeSectionCurrentRingtoneSeparated (-16),
    PageItemTypeAboutUs (-17),
    PageItemTypeSectionNativeAds(-18),
    PageItemTypeReport (-19),
    PageItemTypeContact (-20),
    PageItemTypeSectionNativeAdsMini (-21),
    /**
     * The positive codes are not contiguous: 1001 and anything past 1008 or 2005 are unused, so
     * those codes resolve to null.
     */
    PageItemTypeFlowLayoutCycleScroll(1002),
    PageItemTypeFlowLayoutFourRound(1003),
    PageItemTypeFlowLayoutDoubleRectangle (1004),
    PageItemTypeFlowLayoutFourRectangle (1005),
    PageItemTypeFlowLayoutDoubleRound (1006),
    PageItemTypeFlowLayoutThreeOneLine (1007),
    PageItemTypeFlowLayoutRankCategorys (1008),//排行榜分类
    PageItemTypeFlowLayoutSingleList(2001),
    PageItemTypeComplexLayoutCoverList(2002),
    PageItemTypeFlowLayoutRankList(2003),
    PageItemTypeFlowLayoutTopics(2004),
    PageItemTypeFlowLayoutWebView(2005)
    ;


    private int index;

    private PageItemStyleTypeEnum (int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Mutating a constant's index changes how getEnumByIndex resolves codes for all callers.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Returns the first constant whose current index matches, or null when none does; the codes
     * are distinct, so at most one can match.
     */
    public static PageItemStyleTypeEnum getEnumByIndex (int index) {
        for (PageItemStyleTypeEnum style : PageItemStyleTypeEnum.values()) {
            if (style.index == index) return style;
        }

        return null;
    }
}
