/*
 * Callbacks a KeywordsDataModel raises about a keywords load: start, success with the parsed
 * Keyword list, failure with the VolleyError, and a separate finished notice.
 */
package org.galdalin.kwjzew.data.listenter;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.galdalin.kwjzew.data.entity.Keyword;
import org.galdalin.kwjzew.data.network.KeywordsDataModel;

public interface KeywordsDataModelListenter {
    public void didLoadKeywordsStart(KeywordsDataModel keywordsDataModel);
    public void didLoadKeywordsSuccess(KeywordsDataModel keywordsDataModel, ArrayList<Keyword> keywords);
    public void didLoadKeywordsFail(KeywordsDataModel keywordsDataModel, VolleyError volleyError);
    public void didLoadKeywordsFinished(KeywordsDataModel keywordsDataModel);

}
