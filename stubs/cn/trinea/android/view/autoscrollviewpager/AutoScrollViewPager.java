// Stand-in for Trinea's AutoScrollViewPager, not served: a ViewPager that moves to the next page
// (wrapping to the first) every interval ms once started, each move's scroll lasting
// durationFactor times the usual time.
package cn.trinea.android.view.autoscrollviewpager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * This stub does not override touch handling, so dragging the pager does not pause auto-scrolling.
 * Trinea's AutoScrollViewPager, by default, stops auto-scrolling when touched and starts it again
 * on release.
 */
public class AutoScrollViewPager extends ViewPager {
    private long interval = 1500;
    private double durationFactor = 1.0;
    private boolean started;

    private final Runnable next = new Runnable() {
        @Override
        public void run() {
            int count = getAdapter() == null ? 0 : getAdapter().getCount();
            if (count > 1) {
                setCurrentItem((getCurrentItem() + 1) % count, true);
            }
            postDelayed(this, interval);
        }
    };

    public AutoScrollViewPager(Context context) {
        this(context, null);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        try {
            // ViewPager takes its page-move time from its private scroller.
            Field field = ViewPager.class.getDeclaredField("mScroller");
            field.setAccessible(true);
            field.set(this, new Scroller(context, new Interpolator() {
                @Override
                public float getInterpolation(float t) {
                    t -= 1.0f;
                    return t * t * t * t * t + 1.0f;
                }
            }) {
                @Override
                public void startScroll(int startX, int startY, int dx, int dy, int duration) {
                    super.startScroll(startX, startY, dx, dy, (int) (duration * durationFactor));
                }
            });
        } catch (ReflectiveOperationException e) {
            // The usual page-move time stays.
        }
    }

    public void startAutoScroll() {
        started = true;
        removeCallbacks(next);
        postDelayed(next, interval);
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setAutoScrollDurationFactor(double durationFactor) {
        this.durationFactor = durationFactor;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (started) {
            removeCallbacks(next);
            postDelayed(next, interval);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(next);
        super.onDetachedFromWindow();
    }
}
