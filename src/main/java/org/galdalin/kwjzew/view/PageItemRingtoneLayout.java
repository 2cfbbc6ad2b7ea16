/*
 * A RelativeLayout subclass with no added behaviour; its three constructors forward unchanged to
 * RelativeLayout for creation in code, from XML attributes, or with a default style attribute.
 */
package org.galdalin.kwjzew.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class PageItemRingtoneLayout extends RelativeLayout {

    public PageItemRingtoneLayout(Context context) {
        super(context);
    }

    public PageItemRingtoneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PageItemRingtoneLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
