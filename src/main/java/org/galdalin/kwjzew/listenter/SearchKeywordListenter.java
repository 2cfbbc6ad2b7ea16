/*
 * Callback fired when a search keyword at a given position is tapped.
 */
package org.galdalin.kwjzew.listenter;

import org.galdalin.kwjzew.data.entity.Keyword;

public interface SearchKeywordListenter {
    void clickKeyword(Keyword keyword, int position);
}
