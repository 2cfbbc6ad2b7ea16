/*
 * Shows a pages screen whose title comes from the launching intent and whose page list is taken
 * from application runtime storage and handed to the fragment declared in the layout.
 */
package org.galdalin.kwjzew.activity;

import android.os.Bundle;
import android.widget.TextView;

import java.util.ArrayList;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.entity.Page;
import org.galdalin.kwjzew.view.fragment.ForwardPagesFragment;

public class ForwardPagesActivity extends BasePagesActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_pages);

        navTitleView = (TextView) findViewById(R.id.nav_title);
        navTitleView.setText(getIntent().getStringExtra("ActivityTitle"));

        // The fragment gets this same list object; if storage has nothing under this key, both end
        // up holding null.
        this.pages = (ArrayList<Page>) RingtonesBoxApplication.runtimeStorage.get("RKPagesNameForActivity");

        pagesFragment = (ForwardPagesFragment) getSupportFragmentManager().findFragmentById(R.id.forward_pages_fragment);
        pagesFragment.pages = this.pages;

    }
}
