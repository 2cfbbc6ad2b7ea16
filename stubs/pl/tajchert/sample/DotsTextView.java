// Stand-in for tajchert's waiting-dots DotsTextView, not served: a TextView showing "..." whose dots
// appear one by one in a loop while started; hide() blanks the dots, show() brings them back.
package pl.tajchert.sample;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

public class DotsTextView extends TextView {
    private static final long STEP_MS = 300;
    private int visibleDots = 3;
    private boolean hidden;
    private boolean playing;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            visibleDots = (visibleDots + 1) % 4;
            render();
            postDelayed(this, STEP_MS);
        }
    };

    public DotsTextView(Context context) {
        this(context, null);
    }

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        render();
    }

    public void start() {
        playing = true;
        removeCallbacks(step);
        postDelayed(step, STEP_MS);
    }

    public void stop() {
        playing = false;
        removeCallbacks(step);
    }

    public boolean isPlaying() {
        return playing;
    }

    public void show() {
        hidden = false;
        render();
    }

    public void hide() {
        hidden = true;
        render();
    }

    /** Hidden dots keep their place (drawn transparent), so the text does not change width. */
    private void render() {
        SpannableString dots = new SpannableString("...");
        int shown = hidden ? 0 : visibleDots;
        if (shown < 3) {
            dots.setSpan(new ForegroundColorSpan(Color.TRANSPARENT), shown, 3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        setText(dots);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (playing) {
            removeCallbacks(step);
            postDelayed(step, STEP_MS);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
