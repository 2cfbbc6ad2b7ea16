/*
 * Plays the launch animation on the splash image and, when it ends, opens the main ringtone screen
 * and closes itself, so the back key does not return here.
 */
package org.galdalin.kwjzew.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import org.galdalin.kwjzew.R;

public class LaunchAnimationActivity extends BaseActivity {

    private ImageView launchImageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launch_animation);

        launchImageView = (ImageView) findViewById(R.id.main_launch_image);
        launchAnimation();
    }

    private void launchAnimation() {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.launch_animation);
        // Fill-after keeps the image on the animation's last frame until the activity finishes,
        // instead of snapping back to its start.
        animation.setFillAfter(true);
        animation.setFillBefore(false);
        launchImageView.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                launch();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }


    /**
     * Runs only from onAnimationEnd, and calling finish() after startActivity takes this screen
     * off the back stack.
     */
    private void launch() {


        Intent intent = new Intent();
        intent.setClass(LaunchAnimationActivity.this, RingtonesBoxMainActivity.class);
        startActivity(intent);
        finish();

    }
}
