package org.galdalin.kwjzew;

import android.app.Activity;
import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.HashMap;
import java.util.Map;

import org.galdalin.kwjzew.activity.RingtonesBoxMainActivity;
import org.galdalin.kwjzew.manager.FlurryManager;
import org.galdalin.kwjzew.receiver.NetChangeReceiver;
import org.galdalin.kwjzew.service.AWConfig;
import org.galdalin.kwjzew.service.CheckUpdateService;
import org.galdalin.kwjzew.service.RateAppService;

public class RingtonesBoxApplication extends Application {
    private static RingtonesBoxApplication instance;

    /**
     * Objects handed from one screen to the next under the RK* keys; a key may hold null.
     */
    public static Map<String, Object> runtimeStorage = new HashMap<String, Object>();

    public RingtonesBoxMainActivity mainActivity;
    /**
     * The resumed screen, kept by BaseActivity; null while none is.
     */
    public Activity currentActivity;

    public static RingtonesBoxApplication getInstance() {
        return instance;
    }

    public Activity getCurrentActivity() {
        return currentActivity;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        Fresco.initialize(this);
        FlurryManager.init(this);

        // The config update broadcast and connectivity changes reach these only when registered
        // at run time.
        registerReceiver(new NetChangeReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(new CheckUpdateService(), new IntentFilter(AWConfig.AWConfigUpdateAction));
        registerReceiver(new RateAppService(), new IntentFilter(AWConfig.AWConfigUpdateAction));
        AWConfig.getInstance().initialization();

        MiPushClient.registerPush(this, AppConstants.APP_ID, AppConstants.APP_KEY);
    }
}
