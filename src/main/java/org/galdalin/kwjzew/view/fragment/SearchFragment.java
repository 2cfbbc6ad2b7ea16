/*
 * Search tab screen that shows a grid of keywords loaded over the network and takes typed queries.
 * A typed query and a tapped keyword both go through PageItemForwardManager.buildPagesForKeyword.
 * When that yields at least one page, the pages are stored in the application's runtimeStorage and
 * ForwardPagesActivity is started with the keyword name as its title. onCreateView binds the
 * adapter to an empty list and starts the load, and didLoadKeywordsSuccess later swaps in the
 * results.
 */
package org.galdalin.kwjzew.view.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;

import java.util.ArrayList;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.activity.ForwardPagesActivity;
import org.galdalin.kwjzew.data.entity.Keyword;
import org.galdalin.kwjzew.data.entity.Page;
import org.galdalin.kwjzew.data.listenter.KeywordsDataModelListenter;
import org.galdalin.kwjzew.data.network.KeywordsDataModel;
import org.galdalin.kwjzew.listenter.SearchKeywordListenter;
import org.galdalin.kwjzew.manager.FlurryManager;
import org.galdalin.kwjzew.manager.PageItemForwardManager;
import org.galdalin.kwjzew.view.adapter.KeywordsAdapter;

public class SearchFragment extends BasePagesFragment implements
		SearchKeywordListenter, View.OnClickListener, KeywordsDataModelListenter {

	/**
	 * Built with this fragment as its listener, so load results come back through the
	 * didLoadKeywords callbacks at the end of this class.
	 */
	protected KeywordsDataModel keywordsDataService = new KeywordsDataModel(
			this);
	protected EditText searchEditText;
	protected GridView keywordsGridView;
	protected KeywordsAdapter keywordsAdapter;
	/**
	 * Starts empty so the adapter has a list to show before the load returns; a successful load
	 * replaces it rather than appending to it.
	 */
	protected ArrayList<Keyword> keywords = new ArrayList<Keyword>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_search,
				container, false);
		titleTextView = (TextView) contentView
				.findViewById(R.id.nav_title);
		titleTextView.setText(R.string.tab_search);
		// The back button is hidden on this screen, so the nav_back case in onClick is not reached
		// from this layout.
		contentView.findViewById(R.id.nav_back).setVisibility(View.GONE);
		fullPlayerButton = (ImageButton) contentView
				.findViewById(R.id.nav_fullplayer);
		fullPlayerButton.setOnClickListener(this);

		searchEditText = (EditText) contentView
				.findViewById(R.id.search_edittext);
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Trimmed, so a query of only spaces, such as "   ", becomes "" and is treated as
				// empty.
				String keywordName = searchEditText.getText().toString().trim();

				// An empty query only hides the keyboard and shows a tip; no search runs, and
				// returning true consumes the editor action.
				if (keywordName == null || "".equals(keywordName)) {
					((InputMethodManager) getActivity().getSystemService(
							Activity.INPUT_METHOD_SERVICE))
							.hideSoftInputFromWindow(getActivity()
									.getCurrentFocus().getWindowToken(),
									InputMethodManager.HIDE_NOT_ALWAYS);
					Toast.makeText(getActivity(), R.string.search_tip,
							Toast.LENGTH_SHORT).show();
					return true;
				}
				Keyword keyword = new Keyword();
				keyword.setName(keywordName);
				((InputMethodManager) getActivity().getSystemService(
						Activity.INPUT_METHOD_SERVICE))
						.hideSoftInputFromWindow(getActivity()
								.getCurrentFocus().getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
				// Typed queries pass false here while tapped keywords pass true; apart from the
				// analytics label, this is the only difference between the two paths.
				ArrayList<Page> pages = PageItemForwardManager
						.buildPagesForKeyword(keyword, false);
				if (pages != null && pages.size() > 0) {
					Intent activityIntent = new Intent();
					activityIntent.setClass(getActivity(),
							ForwardPagesActivity.class);
					activityIntent.putExtra(
							"ActivityTitle",
							String.valueOf(keyword.getName()));
					// The pages travel through shared static storage under the same key as in
					// clickKeyword, not as an intent extra.
					RingtonesBoxApplication.runtimeStorage.put(
							"RKPagesNameForActivity", pages);
					startActivity(activityIntent);
					FlurryManager.onEvent("SearchAction", "Search");
				}
				// Also returned when no pages were built, so the action is consumed with no
				// visible result.
				return true;
			}
		});

		keywordsGridView = (GridView) contentView
				.findViewById(R.id.search_gridView);
		keywordsAdapter = new KeywordsAdapter(this);
		keywordsAdapter.setKeywords(keywords);
		keywordsGridView.setAdapter(keywordsAdapter);
		// Runs each time the view is created, so returning to this tab reloads the keywords.
		keywordsDataService.loadKeywords();
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Refreshes the full player button each time the fragment comes back to the foreground.
		resetFullPlayerState();
	}

	@Override
	public void clickKeyword(Keyword keyword, int position) {
		ArrayList<Page> pages = PageItemForwardManager.buildPagesForKeyword(
				keyword, true);
		if (pages != null && pages.size() > 0) {
			Intent activityIntent = new Intent();
			activityIntent.setClass(getActivity(), ForwardPagesActivity.class);
			activityIntent.putExtra(
					"ActivityTitle",
					String.valueOf(keyword.getName()));
			RingtonesBoxApplication.runtimeStorage.put(
					"RKPagesNameForActivity", pages);
			startActivity(activityIntent);
			FlurryManager.onEvent("SearchAction", "Keyword");
		}

	}

	@Override
	public void onClick(View clickView) {
		switch (clickView.getId()) {
		case R.id.nav_back:
			finishActivity();
			break;
		case R.id.nav_fullplayer:
			toFullPlayActivity();
			break;
		}

	}

	@Override
	public void didLoadKeywordsStart(KeywordsDataModel handler) {

	}

	@Override
	public void didLoadKeywordsSuccess(KeywordsDataModel handler,
			ArrayList<Keyword> loadKeywords) {
		// A null result leaves the list already on screen unchanged.
		if (loadKeywords != null) {
			this.keywords = loadKeywords;
			keywordsAdapter.setKeywords(loadKeywords);
			keywordsAdapter.notifyDataSetChanged();
		}

	}

	@Override
	public void didLoadKeywordsFinished(KeywordsDataModel handler) {

	}

	/**
	 * Failures are ignored, so the grid keeps whatever it last showed, which is empty if no load
	 * has succeeded.
	 */
	@Override
	public void didLoadKeywordsFail(KeywordsDataModel handler, VolleyError error) {

	}

}
