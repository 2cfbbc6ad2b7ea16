/*
 * Shared base for the app's fragments: it opens the full-screen player or shows a toast, finishes
 * the host activity, and logs analytics events through FlurryManager. The two statistics methods
 * pick the event category from the main activity's current tab, so what they log depends on that
 * activity's currentTabPosition at the moment of the call. Under any other host activity they log
 * nothing.
 */
package org.galdalin.kwjzew.view.fragment;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.activity.RingtoneFullPlayerActivity;
import org.galdalin.kwjzew.activity.RingtonesBoxMainActivity;
import org.galdalin.kwjzew.manager.FlurryManager;
import org.galdalin.kwjzew.utils.AWUtils;

public class BaseFragment extends Fragment{
    //全平播放显示
    protected void toFullPlayActivity() {
        // The player opens only when AWUtils reports a ringtone to show; otherwise the user gets a
        // short toast instead.
        if (AWUtils.hasPlayRingtone()) {
            Intent intent = new Intent();
            intent.setClass(getActivity(), RingtoneFullPlayerActivity.class);
            startActivity(intent);
        } else {
            Toast.makeText(getActivity(), R.string.not_play_ringtone, Toast.LENGTH_SHORT).show();
        }
        // The event is logged on both branches, whether or not the player opened.
        FlurryManager.onEvent("SearchAction", "FullPlay");
    }


    /**
     * The fragment must be attached, because the result of getActivity() is used without a null
     * check.
     */
    protected void finishActivity() {
        getActivity().finish();
    }

    //在主页进入分析tab页INTENT
    protected void addActionFlurryStatistics(String actionId) {
        String className = getActivity().getClass().getName();
        // Exact class names are compared, so only RingtonesBoxMainActivity itself matches and a
        // subclass does not; the cast below relies on this check.
        if (className.equals(RingtonesBoxMainActivity.class.getName())) {
            RingtonesBoxMainActivity ringtonesBoxMainActivity = (RingtonesBoxMainActivity) getActivity();
            // Tab positions 0 to 4 map to event categories. For example, tab 2 with actionId "X"
            // logs ("HomeAction", "X"). Any other position falls through the switch and logs
            // nothing.
            switch (ringtonesBoxMainActivity.currentTabPosition) {
                case 0:
                    FlurryManager.onEvent("SearchAction", actionId);
                    break;
                case 1:
                    FlurryManager.onEvent("CategoryAction", actionId);
                    break;
                case 2:
                    FlurryManager.onEvent("HomeAction", actionId);
                    break;
                case 3:
                    FlurryManager.onEvent("EssenceAction", actionId);
                    break;
                case 4:
                    FlurryManager.onEvent("MineAction", actionId);
                    break;
            }
        }
    }

    /**
     * Uses the same tab-to-category mapping as addActionFlurryStatistics, but with ScrollPage
     * event names. It logs nothing outside the main activity or outside tabs 0 to 4.
     */
    protected void addScrollPageFlurryStatistics(String key) {
        String className = getActivity().getClass().getName();
        if (className.equals(RingtonesBoxMainActivity.class.getName())) {
            RingtonesBoxMainActivity ringtonesBoxMainActivity = (RingtonesBoxMainActivity) getActivity();
            switch (ringtonesBoxMainActivity.currentTabPosition) {
                case 0:
                    FlurryManager.onEvent("SearchScrollPage", key);
                    break;
                case 1:
                    FlurryManager.onEvent("CategoryScrollPage", key);
                    break;
                case 2:
                    FlurryManager.onEvent("HomeScrollPage", key);
                    break;
                case 3:
                    FlurryManager.onEvent("EssenceScrollPage", key);
                    break;
                case 4:
                    FlurryManager.onEvent("MineScrollPage", key);
                    break;
            }
        }
    }
}
