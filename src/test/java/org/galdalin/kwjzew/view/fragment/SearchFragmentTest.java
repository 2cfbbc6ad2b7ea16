/*
 * Robolectric tests of the Search tab against RingServer. The keyword grid first shows the bundled
 * keywords, then the /v2/keywords reply, which is kept so the next launch starts with it. The
 * search action and a keyword tap each open ForwardPagesActivity, whose list is filled from
 * /v2/search and loads the next page on scroll; blank input hides the keyboard and shows a tip.
 * Helpers poll with AppRun.settle in 100 ms steps for up to 10 s, and they read the search calls
 * back from RingServer's call log, which start clears.
 */
package org.galdalin.kwjzew.view.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.activity.ForwardPagesActivity;
import org.galdalin.kwjzew.activity.RingtonesBoxMainActivity;
import org.galdalin.kwjzew.data.entity.Keyword;
import org.galdalin.kwjzew.data.entity.SuperPageItem;
import org.galdalin.kwjzew.view.adapter.KeywordsAdapter;
import org.galdalin.kwjzew.view.adapter.PageItemRecyclerViewAdapter;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.RingServer;

/** The Search tab from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    /**
     * Keywords the grid holds before any reply, and those the /v2/keywords reply gives; the two
     * share two words, so only whole lists in order tell them apart.
     */
    static final List<String> BUNDLED = Arrays.asList("流行", "经典", "搞笑", "短信", "闹钟", "纯音乐");
    static final List<String> SERVED = Arrays.asList("钢琴", "雨声", "游戏", "闹钟", "搞笑", "民乐", "清晨", "史诗");

    RingtonesBoxMainActivity main;

    @Before
    public void start() throws Exception {
        AppRun.startServer();
        // Cleared after the server starts, so searches() sees only this test's calls.
        RingServer.calls().clear();
        main = (RingtonesBoxMainActivity) AppRun.launchToRest(500);
    }

    /** Opens the Search tab; its view is made at once, before any reply can arrive. */
    static GridView openSearchTab(RingtonesBoxMainActivity activity) {
        activity.findViewById(R.id.tab_search).performClick();
        // Runs the tab switch's fragment transaction now, so the grid exists on return and still
        // shows the bundled list.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (GridView) activity.findViewById(R.id.search_gridView);
    }

    static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        for (Keyword keyword : ((KeywordsAdapter) grid.getAdapter()).getKeywords()) {
            names.add(keyword.getName());
        }
        return names;
    }

    /** Waits until the /v2/keywords reply gives the grid its own new list; returns its names. */
    static List<String> awaitReply(GridView grid) {
        // Compares by identity: it waits for the adapter to hold a new list object, not different
        // names. That lets the second launch, whose kept list already equals the reply, still wait
        // for the reply. It gives up after 100 × 100 ms = 10 s and returns whatever is shown.
        List<Keyword> shown = ((KeywordsAdapter) grid.getAdapter()).getKeywords();
        for (int i = 0; i < 100 && ((KeywordsAdapter) grid.getAdapter()).getKeywords() == shown; i++) {
            AppRun.settle(100);
        }
        return names(grid);
    }

    /** The search calls made, as "q=..&page=..&iw=..". */
    static List<String> searches() {
        List<String> found = new ArrayList<>();
        // Loops over a copy of the log, so calls logged while it runs don't disturb the iteration.
        for (String call : new ArrayList<>(RingServer.calls())) {
            if (call.contains("/v2/search?")) {
                // Keeps the q and page parameters and the iw flag: /v2/search?q=-&page=2&k=5&iw=0
                // becomes q=-&page=2&iw=0; a call with no iw after page is kept whole.
                found.add(call.replaceAll(".*\\?(q=[^&]*&page=\\d+).*(&iw=\\d).*", "$1$2"));
            }
        }
        return found;
    }

    /** The ringtone rows of the result list. */
    static int rows(RecyclerView list) {
        int rows = 0;
        for (SuperPageItem item : ((PageItemRecyclerViewAdapter) list.getAdapter()).getPageItems()) {
            if ("2001".equals(item.getLocalStyleType())) {
                rows++;
            }
        }
        return rows;
    }

    static RecyclerView resultsWith(Activity results, int count) {
        RecyclerView list = (RecyclerView) results.findViewById(R.id.recycler_view);
        // Polls until at least count ringtone rows are in; the caller asserts the exact number.
        for (int i = 0; i < 100 && rows(list) < count; i++) {
            AppRun.settle(100);
        }
        return list;
    }

    /** Types into the search box, which has the focus, and presses the keyboard's search action. */
    EditText search(String text) {
        EditText input = (EditText) main.findViewById(R.id.search_edittext);
        // Focus is set on the view and on the activity's shadow, so code reading the current focus
        // finds the box.
        input.requestFocus();
        shadowOf(main).setCurrentFocus(input);
        input.setText(text);
        // Fires the keyboard's search action directly, with no key event.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        return input;
    }

    static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.nav_title)).getText().toString();
    }

    @Test
    public void keywordGridShowsBundledDataThenTheReplyWhichIsCachedForTheNextStart() throws Exception {
        GridView grid = openSearchTab(main);
        // The bundled keywords show first, since the view is made before any reply.
        assertEquals(BUNDLED, names(grid));
        assertEquals(SERVED, awaitReply(grid));
        assertEquals(SERVED.size(), grid.getChildCount());
        assertEquals("钢琴", ((TextView) grid.getChildAt(0).findViewById(R.id.grid_item_title)).getText().toString());

        // A new launch starts from the kept reply; awaitReply still sees a fresh list when the
        // reply arrives.
        GridView again = openSearchTab((RingtonesBoxMainActivity) AppRun.launchToRest(500));
        assertEquals(SERVED, names(again));
        assertEquals(SERVED, awaitReply(again));
    }

    @Test
    public void searchActionOpensResultsTitledWithTheWordThatLoadMoreOnScroll() throws Exception {
        awaitReply(openSearchTab(main));
        // The padding spaces are dropped: both the title and q are "-".
        search(" - ");

        Activity results = AppRun.next();
        assertTrue(results instanceof ForwardPagesActivity);
        assertEquals("-", title(results));
        RecyclerView list = resultsWith(results, 25);
        // The first page gives 25 rows; scrolling far past the end asks for page 2, which adds 5
        // more, both calls with iw=0.
        assertEquals(25, rows(list));
        assertEquals(Arrays.asList("q=-&page=1&iw=0"), searches());

        list.scrollBy(0, 100000);
        resultsWith(results, 30);
        assertEquals(30, rows(list));
        assertEquals(Arrays.asList("q=-&page=1&iw=0", "q=-&page=2&iw=0"), searches());
    }

    @Test
    public void tappingAKeywordOpensItsResultsAsKeyword() throws Exception {
        GridView grid = openSearchTab(main);
        awaitReply(grid);
        grid.getChildAt(0).performClick();

        Activity results = AppRun.next();
        assertTrue(results instanceof ForwardPagesActivity);
        assertEquals("钢琴", title(results));
        // A keyword tap sends iw=1 where a typed search sends iw=0; its reply has 3 rows.
        assertEquals(3, rows(resultsWith(results, 3)));
        assertEquals(Arrays.asList("q=%E9%92%A2%E7%90%B4&page=1&iw=1"), searches());
    }

    @Test
    public void emptyInputHidesTheKeyboardAndTips() throws Exception {
        awaitReply(openSearchTab(main));
        InputMethodManager keyboard = (InputMethodManager) main.getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is shown first, so the blank search is what must hide it.
        keyboard.showSoftInput(main.findViewById(R.id.search_edittext), 0);
        assertTrue(shadowOf(keyboard).isSoftInputVisible());

        // Blank text of two spaces starts no search and opens no activity; it only shows the
        // search_tip toast.
        search("  ");
        assertFalse(shadowOf(keyboard).isSoftInputVisible());
        assertEquals(main.getString(R.string.search_tip), ShadowToast.getTextOfLatestToast());
        assertNull(AppRun.next());
    }
}
