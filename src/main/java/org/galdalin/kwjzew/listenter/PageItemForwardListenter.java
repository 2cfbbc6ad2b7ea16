/*
 * Callback fired when a page item is tapped. It carries the view holder, the resolved forward
 * action, the item and its position.
 */
package org.galdalin.kwjzew.listenter;

import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.galdalin.kwjzew.enums.PageItemForwardTypeEnum;
import org.galdalin.kwjzew.view.adapter.BasePageStyleViewHolder;

public interface PageItemForwardListenter {

    void clickPageItem (BasePageStyleViewHolder viewHolder, PageItemForwardTypeEnum forwardType, SuperPageItem pageItem, int position);
}
