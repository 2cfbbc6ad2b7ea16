/*
 * A ViewPager subclass with no added behaviour; its constructors pass straight to ViewPager, so it
 * can be built in code or inflated from XML.
 */
package org.galdalin.kwjzew.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class AWCustomViewPager extends ViewPager {
    public AWCustomViewPager(Context context) {
        super(context);
    }

    public AWCustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
