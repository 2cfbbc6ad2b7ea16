/*
 * A LinearLayout that adds one thing: it holds a GestureDetector that callers set and read back.
 * The class never calls the detector itself, so storing one changes nothing about how the layout
 * handles touches.
 */
package org.galdalin.kwjzew.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.widget.LinearLayout;

public class AWCustomToolbarLayout extends LinearLayout {

    public GestureDetector getGestureDetector() {
        return gestureDetector;
    }

    public void setGestureDetector(GestureDetector gestureDetector) {
        this.gestureDetector = gestureDetector;
    }

    /**
     * Null until setGestureDetector is called, and nothing here assigns it otherwise.
     */
    private GestureDetector gestureDetector;

    public AWCustomToolbarLayout(Context context) {
        super(context);
    }

    public AWCustomToolbarLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AWCustomToolbarLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
