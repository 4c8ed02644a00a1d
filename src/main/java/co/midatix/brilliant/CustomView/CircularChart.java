/*
 * Draws a ring split into two coloured arcs, one for the progress percentage and one for the rest.
 * It can add percentage labels outside each arc, and it always stacks a word count and a fixed
 * label in the centre. setProgress stores sizes and the target, then either sets progress and
 * invalidates at once or steps it through a Handler runnable that invalidates on each tick. onDraw
 * reads these shared fields on every pass. Text sizes are measured once through throwaway
 * TextViews and cached until the next setProgress call clears isTextSized.
 */
package co.midatix.brilliant.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import co.midatix.brilliant.Conf.Config;

public class CircularChart extends View {
    Paint paint = new Paint();
    Context context;
    /**
     * radius is recomputed from the view width in every onDraw, so the value set in init only
     * holds until the first draw.
     */
    int radius = 0, stroke = 0;
    int space4Dp, space16Dp, space48Dp, space32Dp;
    int colorEmpty = Color.parseColor("#BFF3FE");
    int colorFull = Color.parseColor("#00CDFB");
    int color2 = Color.parseColor("#FF4F9A");
    int colorText = Color.parseColor("#454F63");
    boolean showPercents;
    int PADDING_LEFT;
    /**
     * Percentage from 0 to 100, kept as a float so animation ticks can be fractional; onDraw
     * truncates it for the arc angle but rounds it for the labels.
     */
    float progress = 0;
    int numberOfWords = 0;
    int sizeAlkalemat = 0;
    int sizeNumOfWords = 0;

    public CircularChart(Context context) {
        super(context);
        init(context);
    }

    public CircularChart(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircularChart(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        radius = (int) Config.convertDpToPixel(50, context);
        stroke = (int) Config.convertDpToPixel(10, context);
        PADDING_LEFT = (int) Config.convertDpToPixel(16, context);
        space4Dp = (int) Config.convertDpToPixel(4, context);
        space16Dp = (int) Config.convertDpToPixel(16, context);
        space32Dp = (int) Config.convertDpToPixel(32, context);
        space48Dp = (int) Config.convertDpToPixel(48, context);
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    /**
     * Identity of the current animation; each run compares itself with this field, so assigning a
     * new runnable stops the old one at its next tick.
     */
    Runnable progressRunnable = null;
    int animationStep = 0;

    /**
     * Sizes, padding and stroke arrive in dp and are converted to pixels here. With animation the
     * change is split into ten equal steps 20 ms apart after a 300 ms delay, each step computed
     * from the progress at call time; a later call replaces an animation still running.
     */
    public void setProgress(int progress, int numberOfWords, int padding, boolean showPercents, boolean animation, int sizeAlkalemat, int sizeNumOfWords, int stroke) {
        this.stroke = (int) Config.convertDpToPixel(stroke, context);
        this.PADDING_LEFT = (int) Config.convertDpToPixel(padding, context);
        this.showPercents = showPercents;
        this.numberOfWords = numberOfWords;
        this.sizeAlkalemat = (int) Config.convertDpToPixel(sizeAlkalemat, context);
        this.sizeNumOfWords = (int) Config.convertDpToPixel(sizeNumOfWords, context);
        isTextSized = false;
        // The step comes from the progress at call time, so going from 20 to a target of 70 adds 5
        // per tick, and ten ticks add 50.
        final float step = (progress - this.progress) / 10;
        // The Handler binds to the calling thread's Looper, so this must be called from a Looper
        // thread such as the UI thread.
        final Handler h = new Handler();
        if (animation) {
            animationStep = 0;
            progressRunnable = new Runnable() {
                @Override
                public void run() {
                    // Stale runnables from an earlier call exit here without changing progress or
                    // reposting.
                    if (progressRunnable != this) return;
                    if (animationStep < 10) {
                        CircularChart.this.progress += step;
                        invalidate();
                        animationStep++;
                        h.postDelayed(this, 20);
                    } else {
                        animationStep = 0;
                    }
                }
            };
            h.postDelayed(progressRunnable, 300);
        } else {
            this.progress = progress;
            invalidate();
        }

    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int mHeight = getHeight();
        int mWidth = getWidth();
        int centerY = mHeight / 2;
        int centerX = mWidth / 2;

        // The paint is shared with the text drawing below, which switches it to FILL and changes
        // its width, so the stroke settings are restored at the start of each draw.
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);

        // The ring fits inside the width after the stroke and twice the padding: a 400 px wide
        // view with a 20 px stroke and 16 px padding gives 200 − 20 − 32 = 148 px. Height is not
        // considered.
        radius = (mWidth / 2) - stroke - PADDING_LEFT * 2;
        paint.setStrokeWidth(stroke);
        paint.setColor(colorEmpty);
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        // The cast applies to progress before the multiplication, so 37.6 becomes 37 and the angle
        // is 37 × 360 / 100 = 133 degrees.
        int deg = (int) progress * 360 / 100;
        int remainDeg = 360 - deg;

        paint.setColor(colorFull);
        // The arcs start at 0 degrees, the three o'clock position, and sweep clockwise. The second
        // arc starts where the first ends, so together they close the circle.
        canvas.drawArc(oval, 0, deg, false, paint);

        paint.setColor(color2);
        canvas.drawArc(oval, deg, remainDeg, false, paint);

        // Each label sits at the middle angle of its own arc: with deg 133 the labels go at 66 and
        // 133 + 113 = 246 degrees.
        int degMid1 = deg / 2;
        int degMid2 = deg + remainDeg / 2;

        if (showPercents && progress > 0) {
            // Labels sit space32Dp beyond the radius. Screen y grows downward, so a positive sine
            // puts a label below the centre, which matches the clockwise arcs.
            int xDeg1 = (int) ((radius + space32Dp) * Math.cos(Math.toRadians(degMid1)));
            int yDeg1 = (int) ((radius + space32Dp) * Math.sin(Math.toRadians(degMid1)));

            paint.setTextSize(Config.convertDpToPixel(12, context));
            paint.setColor(colorFull);
            paint.setStrokeWidth(Config.convertDpToPixel(1, context));
            // drawText treats the point as the left end of the baseline; the point is moved one
            // stroke width left and down from the computed position.
            canvas.drawText(Math.round(progress) + "%", centerX - stroke + xDeg1, centerY + stroke + yDeg1, paint);

            int xDeg2= (int) ((radius + space32Dp) * Math.cos(Math.toRadians(degMid2)));
            int yDeg2 = (int) ((radius + space32Dp) * Math.sin(Math.toRadians(degMid2)));

            paint.setTextSize(Config.convertDpToPixel(12, context));
            paint.setColor(color2);
            paint.setStrokeWidth(Config.convertDpToPixel(1, context));
            canvas.drawText(Math.round(100-progress) + "%", centerX - stroke + xDeg2, centerY + stroke + yDeg2, paint);
        }


        //NumberOfWords and Kalemat
        if (!isTextSized) {
            // This runs only when isTextSized is false, which is the first draw after each
            // setProgress call, so every animation frame reuses the cached sizes.
            TextView numOfWordsView = new TextView(context);
            numOfWordsView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.sizeNumOfWords);
            numOfWordsView.setText(numberOfWords+"");
            numberSize = Config.getTextViewSize(numOfWordsView);
            TextView alkmatView = new TextView(context);
            alkmatView.setTextSize(TypedValue.COMPLEX_UNIT_PX, this.sizeAlkalemat);
            alkmatView.setText("الكلمات");
            wordsLabelSize = Config.getTextViewSize(alkmatView);
            isTextSized = true;
        }
        // The count's baseline sits on the vertical centre and the label's baseline one label
        // height lower. Both are centred horizontally by subtracting half their measured widths.
        int alkalematY = (centerY + wordsLabelSize[1]);
        int alkNumX = (canvas.getWidth()/2)-(numberSize[0]/2);
        int alkalematX = (canvas.getWidth()/2)-(wordsLabelSize[0]/2);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(this.sizeNumOfWords);
        paint.setColor(colorText);
        paint.setStrokeWidth(Config.convertDpToPixel(1, context));
        canvas.drawText(numberOfWords + "",  alkNumX, centerY, paint);

        paint.setTextSize(this.sizeAlkalemat);
        canvas.drawText("الكلمات", alkalematX, alkalematY, paint);

    }

    /**
     * Cached text sizes: index 0 is used as the width and index 1 as the height.
     */
    boolean isTextSized = false;
    int[] numberSize = new int[2];
    int[] wordsLabelSize = new int[2];

}
