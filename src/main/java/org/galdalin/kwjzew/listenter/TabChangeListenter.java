/*
 * Callback fired with the index of the newly selected tab.
 */
package org.galdalin.kwjzew.listenter;

public interface TabChangeListenter {
    void didTabChange (int tabIndex);
}
