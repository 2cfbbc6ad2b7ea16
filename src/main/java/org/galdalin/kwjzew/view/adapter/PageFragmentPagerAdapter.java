/*
 * An abstract FragmentPagerAdapter base that only forwards its FragmentManager; subclasses supply
 * the page count and the fragments.
 */
package org.galdalin.kwjzew.view.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public abstract class PageFragmentPagerAdapter extends FragmentPagerAdapter {

    public PageFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

}
