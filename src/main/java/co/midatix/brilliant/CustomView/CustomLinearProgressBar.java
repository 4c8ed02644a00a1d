/*
 * Shows a horizontal bar by keeping the empty-track drawable as its own background. On each update
 * it replaces its children with one child that carries the full-track drawable, sized to the
 * progress share of the measured width. setProgress either posts one update or runs a ten-tick
 * Handler animation, and both paths end in mPaint, which does the resizing.
 */
package co.midatix.brilliant.CustomView;

import android.content.Context;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import co.midatix.brilliant.R;

public class CustomLinearProgressBar extends LinearLayout {

    Context context;

    public CustomLinearProgressBar(Context context) {
        super(context);
        init(context);
    }

    public CustomLinearProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomLinearProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        setOrientation(HORIZONTAL);
        // The background stays for the life of the view; only the child added in mPaint changes.
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_empty));
    }

    float progress = 0;
    Runnable progressRunnable = null;
    int animationStep = 0;

    /**
     * Progress is a percentage 0–100. Animated changes run ten equal steps 20 ms apart after 300
     * ms; a later call replaces an animation still running. Otherwise the update is posted so it
     * runs after layout, when the measured width is known.
     */
    public void setProgress(float progress, boolean animation) {
        if (animation) {
            final float dif = (progress - this.progress) / 10;
            // The Handler binds to the calling thread's Looper, so calls must come from a Looper
            // thread such as the UI thread.
            final Handler h = new Handler();
            animationStep = 0;
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    if (progressRunnable != this) return;
                    if (animationStep < 10) {
                        CustomLinearProgressBar.this.progress += dif;
                        // Progress stays a float between ticks but is truncated to a whole percent
                        // for each repaint.
                        CustomLinearProgressBar.this.mPaint((int) CustomLinearProgressBar.this.progress);
                        h.postDelayed(this, 20);
                        animationStep++;
                    } else {
                        animationStep = 0;
                    }
                }
            };
            h.postDelayed(progressRunnable, 300);
        } else {
            post(new Runnable() {
                @Override
                public void run() {
                    CustomLinearProgressBar.this.progress = progress;
                    CustomLinearProgressBar.this.mPaint((int) CustomLinearProgressBar.this.progress);
                }
            });
        }
    }

    /**
     * Uses the measured size, so before the first layout pass both values are 0 and the child gets
     * zero width.
     */
    public void mPaint(int progessPercent) {
        int mWidth = this.getMeasuredWidth();
        int mHeight = this.getMeasuredHeight();
        // Removing all children first keeps exactly one filled child however often this runs.
        removeAllViews();
        LinearLayout ln = new LinearLayout(context);
        ln.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_full));
        // The width is a share of the measured width: 300 px at 40 percent gives 3 × 40 = 120 px.
        // The height matches the bar.
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams((int) (((float) mWidth / 100) * progessPercent), mHeight);
        ln.setLayoutParams(params);
        addView(ln);
        invalidate();
    }

}
