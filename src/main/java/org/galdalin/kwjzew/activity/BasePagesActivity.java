/*
 * Base for screens that show pages in a fragment: subclasses set navTitleView, pages and
 * pagesFragment in onCreate, and resetFullPlayerState forwards to that fragment.
 */
package org.galdalin.kwjzew.activity;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.galdalin.kwjzew.data.entity.Page;
import org.galdalin.kwjzew.view.fragment.BasePagesFragment;

public abstract class BasePagesActivity extends BaseActivity {

    protected TextView navTitleView;
    protected List<Page> pages = new ArrayList<>();

    public BasePagesFragment pagesFragment;

    /**
     * pagesFragment must be set by the subclass first, otherwise this throws NullPointerException.
     */
    public void resetFullPlayerState() {
        pagesFragment.resetFullPlayerState();
    }
}
