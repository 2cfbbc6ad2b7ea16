package org.galdalin.kwjzew;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.os.SystemClock;
import android.widget.Scroller;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * The host's part for scrolling: on a phone time passes while a scroll runs, but Robolectric's
 * paused clock stands still while the main looper works, so a runnable that posts itself until its
 * Scroller finishes (ultra-ptr's pull-to-refresh header) would run forever. Each step of a running
 * scroll here lets one frame (16 ms) pass. Registered for every test in robolectric.properties.
 */
@Implements(Scroller.class)
public class ShadowScrollerFrames {
    @RealObject
    Scroller real;

    @Implementation
    protected boolean computeScrollOffset() {
        boolean running = reflector(ScrollerReflector.class, real).computeScrollOffset();
        if (running) {
            SystemClock.sleep(16);
        }
        return running;
    }

    @ForType(Scroller.class)
    interface ScrollerReflector {
        @Direct
        boolean computeScrollOffset();
    }
}
