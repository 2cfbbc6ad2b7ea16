/*
 * Callbacks a PageItemsDataModel raises about a page-items load: start, success with the parsed
 * PageItem list, failure with the VolleyError, and a separate finished notice.
 */
package org.galdalin.kwjzew.data.listenter;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.galdalin.kwjzew.data.entity.PageItem;
import org.galdalin.kwjzew.data.network.PageItemsDataModel;

public interface PageItemsDataModelListenter {
    public void didPageItemsLoadStart(PageItemsDataModel pageItemsDataModel);
    public void didPageItemsLoadSuccess(PageItemsDataModel pageItemsDataModel, ArrayList<PageItem> pageItems);
    public void didPageItemsLoadFail(PageItemsDataModel pageItemsDataModel, VolleyError volleyError);
    public void didPageItemsLoadFinished(PageItemsDataModel pageItemsDataModel);
}
