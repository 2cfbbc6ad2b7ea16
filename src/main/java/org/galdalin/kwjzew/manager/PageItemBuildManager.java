/*
 * Builds the list of pages shown for one ringtone in the full player. The result always starts
 * with an info page holding three items for the ringtone, one for each style index: title, tags
 * and toolbar. Each of those items is marked preload 1 and gets a local style type equal to its
 * style string. When the application's runtime storage holds an item under
 * "RKSuperPageItemForFullPlayer", a second page is added, named after that item's page and holding
 * just that item.
 */
package org.galdalin.kwjzew.manager;

import java.util.ArrayList;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.entity.Page;
import org.galdalin.kwjzew.data.entity.PageItem;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.galdalin.kwjzew.enums.PageItemStyleTypeEnum;

public class PageItemBuildManager
{
    public static ArrayList<Page> buildRingtonePages(Ringtone ringtone)
    {
        ArrayList<Page> pages = new ArrayList<Page>();
        
        int[] styleTypes = {PageItemStyleTypeEnum.PageItemTypeSectionFullPlayerTitle.getIndex(), PageItemStyleTypeEnum.PageItemTypeSectionFullPlayerTags.getIndex(), PageItemStyleTypeEnum.PageItemTypeSectionFullPlayerToolbar.getIndex()};
        
        RingtonesBoxApplication application = RingtonesBoxApplication.getInstance();
        
        Page infoPage = new Page();
        
        infoPage.setName("FullPlayPageInfo");
        infoPage.setTitle((String) application.getResources().getText(R.string.ringtone_info));
        // Each pass creates a new SuperPageItem and a new PageItem, so the three items share only
        // the ringtone and the page name.
        for (int i = 0; i < styleTypes.length; i++)
        {
            SuperPageItem infoSuperPageItem = new SuperPageItem();
            infoSuperPageItem.setPageName(infoPage.getName());
            PageItem infoPageItem = new PageItem();
            infoPageItem.setPreload(1);
            infoPageItem.setStyle(String.valueOf(styleTypes[i]));
            infoSuperPageItem.setRingtone(ringtone);
            infoSuperPageItem.setPageItem(infoPageItem);
            // The local style type is copied from the style string set just above, which is the
            // enum index as text.
            infoSuperPageItem.setLocalStyleType(infoPageItem.getStyle());
            infoPage.getSuperPageItems().add(infoSuperPageItem);
        }
        pages.add(infoPage);
        
        // The stored item is added as is, not copied, so the second page holds the same object
        // that runtime storage holds.
        SuperPageItem fullplayCurrentPageItem = (SuperPageItem) RingtonesBoxApplication.getInstance().runtimeStorage.get("RKSuperPageItemForFullPlayer");
        
        // Without a stored item the result holds only the info page.
        if (fullplayCurrentPageItem != null)
        {
            String pageName = fullplayCurrentPageItem.getPageName();
            Page page = new Page();
            page.setName(pageName);
            page.setTitle((String) application.getResources().getText(R.string.ringtone_list));
            page.getSuperPageItems().add(fullplayCurrentPageItem);
            pages.add(page);
        }
        return pages;
    }
}
