package org.galdalin.kwjzew.view.fragment;

import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.function.Predicate;

import org.galdalin.kwjzew.AppRun;
import org.galdalin.kwjzew.data.entity.Ringtone;
import org.galdalin.kwjzew.data.entity.SuperPageItem;

/** What the browsing tests do as a user would: wait, scroll a list, pull it, tap a text. */
public class Browse {
    /** Runs the main looper until the condition holds, at most ms of real time. */
    public static boolean until(Callable<Boolean> condition, long ms) throws Exception {
        long end = System.currentTimeMillis() + ms;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            AppRun.settle(100);
        }
        return true;
    }

    /** Runs the main looper, 400 steps at most, until the condition holds; fails the test if it never does. */
    public static void settleUntil(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 400 && !done.call(); i++) {
            AppRun.settle(10);
        }
        assertTrue(done.call());
    }

    /**
     * Waits for the paged section's first page from the server. The app rebuilds the list on each
     * page reply, the bundled one and the server's; a server reply that comes after the list's first
     * load leaves the section without rows until a refresh, so then it pulls once, as a user would.
     */
    public static boolean firstPage(RingtonesLoadMorePageFragment page, String name) throws Exception {
        Callable<Boolean> shown = () -> loaded(page, 25) && name.equals(page.ringtonesDataService.name);
        if (until(shown, 10000)) {
            return true;
        }
        pull(page);
        return until(shown, 20000);
    }

    public static RingtonesLoadMorePageFragment page(BasePagesFragment tab, int i) {
        return (RingtonesLoadMorePageFragment) tab.pageFragments.get(i);
    }

    public static boolean loaded(RingtonesLoadMorePageFragment page, int n) {
        return !page.ringtonesDataService.isLoading && rows(page).size() == n;
    }

    /** The ringtones of the paged section's rows, in list order. */
    public static List<Ringtone> rows(RingtonesLoadMorePageFragment page) {
        List<Ringtone> l = new ArrayList<>();
        for (SuperPageItem s : page.pageItemRecyclerViewAdapter.getPageItems()) {
            if (s.getRingtone() != null && s.getPageItem() == page.loadMorePageItem.getPageItem() && s.getLocalStyleType().equals(s.getPageItem().getStyle())) {
                l.add(s.getRingtone());
            }
        }
        return l;
    }

    /** Scrolls the list to its end screen by screen, as a finger would; gives the holders seen on the way. */
    public static Set<String> scrollThrough(RingtonesLoadMorePageFragment page) {
        RecyclerView list = page.recyclerView;
        Set<String> holders = new LinkedHashSet<>();
        do {
            for (int i = 0; i < list.getChildCount(); i++) {
                holders.add(list.getChildViewHolder(list.getChildAt(i)).getClass().getSimpleName());
            }
            list.scrollBy(0, list.getHeight() / 2);
            AppRun.settle(100);
        } while (list.canScrollVertically(1));
        return holders;
    }

    /** Scrolls the list from its top until a row's holder fits the test; gives that row, or null. */
    public static View showRow(RingtonesLoadMorePageFragment page, Predicate<RecyclerView.ViewHolder> test) {
        RecyclerView list = page.recyclerView;
        list.scrollToPosition(0);
        AppRun.settle(300);
        while (true) {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (test.test(list.getChildViewHolder(list.getChildAt(i)))) {
                    return list.getChildAt(i);
                }
            }
            if (!list.canScrollVertically(1)) {
                return null;
            }
            list.scrollBy(0, list.getHeight() / 3);
            AppRun.settle(100);
        }
    }

    /** A finger drags the list down from its top and lets go. */
    public static void pull(RingtonesLoadMorePageFragment page) {
        page.recyclerView.scrollToPosition(0);
        AppRun.settle(300);
        View frame = page.refreshPtrFrameLayout;
        long t = SystemClock.uptimeMillis();
        float x = frame.getWidth() / 2f;
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 20, 0));
        for (int i = 1; i <= 10; i++) {
            frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 16 * i, MotionEvent.ACTION_MOVE, x, 20 + 40 * i, 0));
        }
        frame.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, 420, 0));
    }

    /** The shown view whose text is the given one, or null. */
    public static View text(View view, String text) {
        if (!view.isShown()) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = text(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    public static List<String> tabTitles(BasePagesFragment tab) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tab.pageFragmentPagerAdapter.getCount(); i++) {
            titles.add(((TextView) tab.smartTabLayoutHdicator.getTabAt(i)).getText().toString());
        }
        return titles;
    }
}
