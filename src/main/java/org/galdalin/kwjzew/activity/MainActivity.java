/*
 * Entry screen that shows a splash ad in the splash container when the config value
 * rt_open_gdt_launch reads 1, and otherwise goes straight to the launch animation. A dismissed ad
 * opens the main ringtone screen directly, while a failed ad load falls back to the launch
 * animation; on both paths this activity finishes.
 */
package org.galdalin.kwjzew.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import com.orhanobut.logger.Logger;
import com.qq.e.ads.splash.SplashADListener;

import org.galdalin.kwjzew.R;
import org.galdalin.kwjzew.manager.ADManager;
import org.galdalin.kwjzew.service.AWConfig;

public class MainActivity extends BaseActivity {

    private ViewGroup container;
    Intent intentMain;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        container = (ViewGroup) this.findViewById(R.id.splash_container);
        intentMain = new Intent();
                intentMain.setClass(MainActivity.this, RingtonesBoxMainActivity.class);

        int isOpenGDTSplashAD = AWConfig.getIntByName("rt_open_gdt_launch",1);
       if (isOpenGDTSplashAD == 1)
       {

        ADManager.getInstance().GDTSplashAD(MainActivity.this,container,new SplashADListener() {
            @Override
            public void onADDismissed() {

                // intentMain is built in onCreate before the ad is requested, so it is ready
                // whenever the dismiss callback fires.
                startActivity(intentMain);
                finish();
            }

            @Override
            public void onNoAD(int errorCode) {
                Log.d("debug","SplashAD load fail:" + errorCode);
                Logger.d("onNoAd");
                launch();
            }

            @Override
            public void onADPresent() {

            }

            @Override
            public void onADClicked() {

            }

        });


       }else
       {
        launch();
       }

    }


    /**
     * Finishing after the start takes this entry screen off the back stack.
     */
    private void launch() {
        Intent intent = new Intent();
        intent.setClass(MainActivity.this, LaunchAnimationActivity.class);
        startActivity(intent);
        finish();
    }

  @Override
protected void attachBaseContext(Context newBase) {
    // Runs before onCreate, after super has attached the new base context.
    super.attachBaseContext(newBase);
    RequestEncryptor.reportAppId(newBase);
}


  @Override
public void onBackPressed() {
    // super is not called, so the back key does not finish this screen by itself; handling is left
    // entirely to RequestEncryptor.handleBackPress.
    RequestEncryptor.handleBackPress(this);
}

}
