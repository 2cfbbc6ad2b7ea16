/*
 * The base for the row holders that PageItemRecyclerViewAdapter creates. It keeps the item view as
 * contentView and holds a forward listener that the adapter sets after construction. Subclasses
 * fill their views from a SuperPageItem in updateData, which the adapter calls on every bind.
 */
package org.galdalin.kwjzew.view.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.galdalin.kwjzew.listenter.PageItemForwardListenter;

public abstract class BasePageStyleViewHolder extends RecyclerView.ViewHolder {
    public View contentView;

    public PageItemForwardListenter getForwardListenter() {
        return forwardListenter;
    }

    public void setForwardListenter(PageItemForwardListenter forwardListenter) {
        this.forwardListenter = forwardListenter;
    }

    private PageItemForwardListenter forwardListenter;

    public BasePageStyleViewHolder(View itemView) {
        super(itemView);
        contentView = itemView;
    }

    /**
     * Called on every bind, including on reused holders, with the item and the adapter position it
     * is shown at, so implementations must overwrite every view they touch.
     */
    public abstract void updateData(SuperPageItem pageItem, int position);
}
