/*
 * Receives the config-update broadcast and, when the remote flag and AWUtils.needShowUpdateDialog
 * both allow it, shows an update prompt after a configurable delay. onReceive reads the delay and
 * flag from AWConfig, then posts a delayed task that runs showUpdateDialog on the main thread.
 * showUpdateDialog builds a DialogPlus on the application's current activity, fills its header,
 * footer and content from config values with fallbacks, and shows it. The OK button opens the
 * store listing through a market: URI, cancel closes the dialog, and the checkbox writes the app
 * version and its checked state under ShowUpdateDialogKey.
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
import com.orhanobut.dialogplus.DialogPlus;
import com.orhanobut.dialogplus.OnClickListener;
import com.orhanobut.dialogplus.ViewHolder;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.RingtonesBoxApplication;
import org.galdalin.kwjzew.data.SharedPreferencesManager;
import org.galdalin.kwjzew.utils.AWUtils;

public class CheckUpdateService extends BroadcastReceiver {

    private volatile static CheckUpdateService instance = null;
    /**
     * The last dialog built, kept so a new prompt first dismisses the one before it.
     */
    DialogPlus dialog;

    /**
     * Public no-argument constructor so Android can create the receiver; each creation replaces
     * the stored instance, so getInstance returns the newest one.
     */
    public CheckUpdateService() {
        instance = this;
    }

    /**
     * Double-checked lazy creation under a class lock; the field is volatile so the unlocked check
     * sees a fully built object.
     */
    public static CheckUpdateService getInstance() {
        if (instance == null) {
            synchronized (AWConfig.class) {
                if (instance == null) {
                    instance = new CheckUpdateService();
                }
            }
        }
        return instance;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored.
        if (intent.getAction().equals(AWConfig.AWConfigUpdateAction)) {
            // Delay in milliseconds; 10000, ten seconds, when the config lacks the key or holds a
            // non-number.
            final int deLayedShow = AWConfig.getIntByName("rt_update_delay", 10000);
            // Only the exact value 1 enables the prompt; the default 0 keeps it off when the
            // config lacks the key.
            final int isShowUpdateDialog = AWConfig.getIntByName("rt_show_update_dialog", 0);
            if (AWUtils.needShowUpdateDialog() && isShowUpdateDialog == 1) {
                // A handler created with no arguments binds to the looper of the current thread,
                // which for onReceive is the main thread.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Runs the dialog code on the UI thread, where views must be built and
                        // shown.
                        AsyncJob.doOnMainThread(new AsyncJob.OnMainThreadJob() {
                            @Override
                            public void doInUIThread() {
                                showUpdateDialog();
                            }
                        });
                    }
                }, deLayedShow);
            }
        }
    }

    public void showUpdateDialog() {
        // Dismissed before the activity check, so a prompt that cannot be rebuilt still closes the
        // old one.
        if (dialog != null) {
            dialog.dismiss();
        }
        final Activity activity = RingtonesBoxApplication.getInstance().getCurrentActivity();
        // With no current activity, nothing is shown.
        if (activity != null) {
            ViewHolder holder = new ViewHolder(R.layout.view_dialog_update_content);
            dialog = DialogPlus.newDialog(activity)
                    .setHeader(R.layout.view_dialog_setringtone_header)
                    .setFooter(R.layout.view_dialog_three_action)
                    .setContentHolder(holder)
                    .setGravity(Gravity.CENTER)
                    .setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(DialogPlus dialog, View view) {
                            // The footer layout holds three views; clicks on any other id fall
                            // through the switch with no effect.
                            switch (view.getId()) {
                                case R.id.view_clear_history_dialog_ok: {
                                    Uri uri = Uri.parse("market://details?id=org.galdalin.kwjzew");
                                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                                    // Opens this package's store page through the market: scheme
                                    // (when the phone has an app for it), then closes the dialog.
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
            // Header and footer text is set after create(), on the views the dialog inflated from
            // the layouts passed above.
            TextView titleTextView = (TextView) dialog.getHeaderView().findViewById(R.id.view_dialog_title);
            titleTextView.setText(R.string.update_dialog_title);

            TextView okTextView = (TextView) dialog.getFooterView().findViewById(R.id.view_clear_history_dialog_ok);
            okTextView.setText(R.string.update_now);

            Button cancelButton = (Button) dialog.getFooterView().findViewById(R.id.view_clear_history_dialog_cancel);
            cancelButton.setBackgroundResource(R.drawable.dialog_cancel_button);

            // If AWUtils.appVersion() returned 1.0 and the box is ticked, the stored value is
            // 1.0:true; unticking writes 1.0:false.
            CheckBox dontNotifCheckBox = (CheckBox) dialog.getFooterView().findViewById(R.id.view_clear_history_dialog_dont_notif);
            dontNotifCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String checkString = AWUtils.appVersion() + ":" + String.valueOf(isChecked);
                    SharedPreferencesManager.getInstance().updateString("ShowUpdateDialogKey", checkString);
                }
            });

            // Falls back to the installed version when the config has no string under the key.
            String newVersion = AWConfig.getStringByName("rt_app_version", AWUtils.appVersion());
            String versionDescription = String.format(activity.getResources().getString(R.string.version_description), newVersion);
            TextView updateVersionTextView = (TextView) holder.getInflatedView().findViewById(R.id.view_update_version_description);
            updateVersionTextView.setText(versionDescription);

            // The size string is placed into the version_size format; 6.2M is used when the key is
            // absent.
            String sizeString = String.format(activity.getResources().getString(R.string.version_size), AWConfig.getStringByName("rt_apk_size", "6.2M"));
            TextView updateVersionSizeTextView = (TextView) holder.getInflatedView().findViewById(R.id.view_update_version_size);
            updateVersionSizeTextView.setText(sizeString);

            TextView instructionTextView = (TextView) holder.getInflatedView().findViewById(R.id.view_update_instructions);
            // Looked up under the key exactly as spelt; the built-in text is shown when the key is
            // missing or not a string.
            instructionTextView.setText(AWConfig.getStringByName("rt_update_nstructions", "1：新增排行榜\n2：新增铃声设置\n3：新增循环播放"));

            dialog.show();
        }
    }
}
