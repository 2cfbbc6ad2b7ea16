/*
 * Maps the action a tapped page item triggers to an integer code. Local actions use negative
 * codes, and server-driven destinations use 1001–1003 and 2001–2004.
 */
package org.galdalin.kwjzew.enums;

public enum PageItemForwardTypeEnum {
    PageItemForwardTypeNotFound (-1),
    PageItemForwardTypePlayRingtone(-2),
    PageItemForwardTypeSetCurrentCallRingtone(-3),
    PageItemForwardTypeSetCurrentNotificationRingtone(-4),
    PageItemForwardTypeSetCurrentAlarmRingtone (-5),
    PageItemForwardTypeToSetting(-6),
    PageItemForwardTypeToContactUs(-7),
    PageItemForwardTypeToAboutUs(-8),
    PageItemForwardTypeToReport(-9),
    PageItemForwardTypeToSetContactRingtone(-10),
    PageItemForwardTypeToSearchList(-100000),
    PageItemForwardTypeToTopics(1001),
    PageItemForwardTypeToCategories(1002),
    PageItemForwardTypeToKeyWords(1003),
    PageItemForwardTypeToTopic(2001),
    PageItemForwardTypeToCategory(2002),
    PageItemForwardTypeToList(2003),
    PageItemForwardTypeToRankList(2004)
    ;

    private int index;

    private PageItemForwardTypeEnum (int index) {
        this.index = index;
    }

    public int getIndex() {
        return this.index;
    }

    /**
     * Enum constants are shared singletons, so changing an index here alters every later
     * getEnumByIndex lookup in the app.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Linear scan over all constants; an unknown code such as 1004 returns null, so callers must
     * check before using the result.
     */
    public static PageItemForwardTypeEnum getEnumByIndex (int index) {
        for (PageItemForwardTypeEnum type : PageItemForwardTypeEnum.values()) {
            if (type.index == index) return type;
        }

        return null;
    }
}
