/*
 * Builds its whole view in code: a RecyclerView with a vertical LinearLayoutManager, bound to the
 * adapter and pageItems it gets from BasePageFragment.
 */
package org.galdalin.kwjzew.view.fragment;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Page whose rows are carried by the page itself (local rows), shown in one RecyclerView on
 * backgroundColorID.
 */
public class FixedPageFragment extends BasePageFragment {
    /**
     * Background resource id, set before the view is created; 0 keeps the RecyclerView's default
     * background.
     */
    public int backgroundColorID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = new RecyclerView(getActivity());
        if (backgroundColorID != 0) {
            recyclerView.setBackgroundResource(backgroundColorID);
        }
        pageRecyclerManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(pageRecyclerManager);
        // The items are handed to the adapter before setAdapter, so the first layout already sees
        // them.
        pageItemRecyclerViewAdapter.setPageItems(pageItems);
        recyclerView.setAdapter(pageItemRecyclerViewAdapter);
        return recyclerView;
    }
}
