/*
 * Receives the config-update broadcast and, when AWUtils.needShowRateDialog allows it, shows a
 * prompt to rate the app after a configurable delay. onReceive reads the delay from AWConfig and
 * posts a delayed task that runs showRateDialog on the main thread. showRateDialog builds a
 * DialogPlus on the application's current activity, with an optional remote icon and text taken
 * from config. The OK button opens the store listing through a market: URI, cancel closes the
 * dialog, and the checkbox writes the app version and its checked state under ShowRateDialogKey.
 */
package org.galdalin.kwjzew.service;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.arasthel.asyncjob.AsyncJob;
import com.facebook.drawee.view.SimpleDraweeView;
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.SharedPreferencesManager;
import org.galdalin.kwjzew.utils.AWUtils;

public class RateAppService extends BroadcastReceiver {

    private volatile static RateAppService instance = null;
    /**
     * The last dialog built, kept so a new prompt first dismisses the one before it.
     */
    DialogPlus dialog;

    /**
     * Public no-argument constructor so Android can create the receiver; each creation replaces
     * the stored instance.
     */
    public RateAppService() {
        instance = this;
    }

    /**
     * Double-checked lazy creation locked on this class; the volatile field lets the unlocked
     * check see a fully built object.
     */
    public static RateAppService getInstance() {
        if (instance == null) {
            synchronized (RateAppService.class) {
                if (instance == null) {
                    instance = new RateAppService();
                }
            }
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(AWConfig.AWConfigUpdateAction)) {
            // Delay in milliseconds; 60000, one minute, when the config lacks the key or holds a
            // non-number.
            final int deLayedShow = AWConfig.getIntByName("rt_rate_delay", 60000);
            // Unlike the update prompt, there is no remote on/off flag here; only the AWUtils
            // check decides.
            if (AWUtils.needShowRateDialog()) {
                Handler handler = new Handler();
                // The handler is bound to the main thread, since onReceive runs there, and the job
                // below runs the dialog code on the UI thread.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                            @Override
                            public void doInUIThread() {
                                showRateDialog();
                            }
                        });
                    }
                }, deLayedShow);
            }
        }
    }

    public void showRateDialog() {
        // Dismissed before the activity check, so a prompt that cannot be rebuilt still closes the
        // old one.
        if (dialog != null) {
            dialog.dismiss();
        }
        final Activity activity = RingtonesBoxApplication.getInstance().getCurrentActivity();
        // With no current activity, nothing is shown.
        if (activity != null) {
            ViewHolder holder = new ViewHolder(R.layout.view_dialog_rate_content);
            dialog = DialogPlus.newDialog(activity)
                    .setHeader(R.layout.view_dialog_rate_header)
                    .setFooter(R.layout.view_dialog_three_action)
                    .setContentHolder(holder)
                    .setGravity(Gravity.CENTER)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            // Clicks on any id other than OK or cancel fall through the switch
                            // with no effect.
                            switch (view.getId()) {
                                case R.id.view_clear_history_dialog_ok: {
                                    Uri uri = Uri.parse("market://details?id=org.galdalin.kwjzew");
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    // If no app handles the market: URI, the exception is printed
                                    // and the dialog still closes below.
                                    try {
                                        activity.startActivity(goToMarket);
                                    } catch (ActivityNotFoundException e) {
                                        e.printStackTrace();
                                    }
                                    dialog.dismiss();
                                }
                                break;
                                case R.id.view_clear_history_dialog_cancel:
                                    dialog.dismiss();
                                    break;
                            }
                        }
                    })
                    .create();


            // No header title is set here; the rate header layout carries its own content, filled
            // with the icon below.
            TextView okTextView = (TextView) dialog.getFooterView().findViewById(R.id.view_clear_history_dialog_ok);
            okTextView.setText(R.string.give_rate);

            Button cancelButton = (Button) dialog.getFooterView().findViewById(R.id.view_clear_history_dialog_cancel);
            cancelButton.setBackgroundResource(R.drawable.dialog_cancel_button);

            CheckBox dontNotifCheckBox = (CheckBox) dialog.getFooterView().findViewById(R.id.view_clear_history_dialog_dont_notif);
            dontNotifCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // If AWUtils.appVersion() returned 1.0 and the box is ticked, the stored value
                    // is 1.0:true.
                    String rateString = AWUtils.appVersion() + ":" + String.valueOf(isChecked);
                    SharedPreferencesManager.getInstance().updateString("ShowRateDialogKey", rateString);
                }
            });
            // This prompt hides the footer's separator line, which the update prompt keeps.
            dialog.getFooterView().findViewById(R.id.view_dialog_spparated_line).setVisibility(View.GONE);

            SimpleDraweeView iconImageView = (SimpleDraweeView) dialog.getHeaderView().findViewById(R.id.view_dialog_rate_icon);
            // The icon is replaced only when the config holds a string under the key; otherwise
            // the layout's own image stays.
            if (AWConfig.getStringByName("rt_rate_icon", null) != null) {
                iconImageView.setImageURI(Uri.parse(AWConfig.getStringByName("rt_rate_icon", "")));
            }

            // Remote text wins when present as a string; otherwise the bundled rate_text resource
            // is used.
            String rateText = AWConfig.getStringByName("rt_rate_text", activity.getString(R.string.rate_text));
            TextView rateTextView = (TextView) holder.getInflatedView().findViewById(R.id.view_dialog_rate_text);
            rateTextView.setText(rateText);
            dialog.show();
        }
    }
}
