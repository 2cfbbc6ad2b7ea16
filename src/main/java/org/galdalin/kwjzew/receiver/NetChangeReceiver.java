/*
 * Reacts to a broadcast by reading the current network type through NetworkUtil.getNetype. When
 * that type differs from the last one seen, it shows a toast naming the new kind of network. It
 * then reloads the visible page whenever that page is a RingtonesLoadMorePageFragment inside the
 * foreground activity. The last type seen is kept in a static field, so it is shared by every
 * receiver instance.
 */
package org.galdalin.kwjzew.receiver;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.activity.BasePagesActivity;
import org.galdalin.kwjzew.activity.RingtonesBoxMainActivity;
import org.galdalin.kwjzew.utils.NetworkUtil;
import org.galdalin.kwjzew.view.fragment.BasePageFragment;
import org.galdalin.kwjzew.view.fragment.BasePagesFragment;
import org.galdalin.kwjzew.view.fragment.RingtonesLoadMorePageFragment;

public class NetChangeReceiver extends BroadcastReceiver {

    /**
     * Holds the last network type seen; it starts at 1, which maps to Wi-Fi, so a first broadcast
     * while on Wi-Fi shows no toast.
     */
    public static int NetworkType = 1;

    @Override
    public void onReceive(Context context, Intent intent) {


        RingtonesBoxApplication rba = RingtonesBoxApplication.getInstance();
        int type = NetworkUtil.getNetype(rba);

        if (type != NetworkType) {
            NetworkType = type;

            int messageId;

            // -1 selects the bad-network text and 1 the Wi-Fi text; any other value counts as a
            // mobile network.
            if (type == -1) {
                messageId = R.string.bad_network;
            } else if (type == 1) {
                messageId = R.string.wifi_network;
            } else {
                messageId = R.string.moblie_network;
            }

            Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
        }

        // This reload step runs on every broadcast, even when the network type has not changed.
        Activity activity = rba.getCurrentActivity();
        BasePagesFragment basePagesFragment = null;
        // The main activity exposes its fragment through a getter and BasePagesActivity through a
        // field; any other activity leaves this null, so nothing is reloaded.
        if (activity instanceof RingtonesBoxMainActivity) {
            basePagesFragment = ((RingtonesBoxMainActivity) activity).getCurrentFragment();
        } else if (activity instanceof BasePagesActivity) {
            basePagesFragment = ((BasePagesActivity) activity).pagesFragment;
        }

        if (basePagesFragment != null) {
            BasePageFragment basePageFragment = basePagesFragment.getCurrentPageFragment();
            if (basePageFragment instanceof RingtonesLoadMorePageFragment) {
                ((RingtonesLoadMorePageFragment) basePageFragment).loadPageItemsData();
            }
        }
    }
}
