/*
 * Draws a rounded track on a 0 to finalNum scale, filled up to progress, with a rounded flag that
 * shows progressText/finalNum passed through ArabicNumers.rep. setProgress sets the flag text at
 * once and animates progress through a Handler runnable that invalidates on each tick. onDraw
 * recomputes all the geometry and measures the flag text with a throwaway TextView on every pass.
 * The flag has three placements: pinned left at 0, pinned right at finalNum, and otherwise centred
 * on the end of the fill.
 */
package co.midatix.brilliant.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import co.midatix.brilliant.Conf.ArabicNumers;
import co.midatix.brilliant.Conf.Config;

public class CustomLinearProgressBarWithFlag extends View {

    Context context;
    int corners, space8, space12, space16, space22;
    Paint paint = new Paint();
    int stroke = 0;
    float progress = 0;
    /**
     * Whole-number target shown in the flag; it changes immediately while progress is still
     * animating.
     */
    int progressText = 0;
    int colorEmpty = Color.parseColor("#BFF3FE");
    int colorFull = Color.parseColor("#00CDFB");

    /**
     * Denominator for both the fill width and the flag text. It is read on every draw, so a change
     * shows at the next invalidate.
     */
    public int finalNum = 8;

    public CustomLinearProgressBarWithFlag(Context context) {
        super(context);
        init(context);
    }

    public CustomLinearProgressBarWithFlag(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CustomLinearProgressBarWithFlag(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void setFinalNum(int finalNum) {
        this.finalNum = finalNum;
    }

    public void init(Context context) {
        this.context = context;
        stroke = (int) Config.convertDpToPixel(8, context);
        corners = (int) Config.convertDpToPixel(32, context);
        space8 = (int) Config.convertDpToPixel(8, context);
        space12 = (int) Config.convertDpToPixel(12, context);
        space16 = (int) Config.convertDpToPixel(16, context);
        space22 = (int) Config.convertDpToPixel(22, context);
    }

    /**
     * The flag text switches to the target value at once while the bar animates toward it in ten
     * steps of 20 ms, starting from the current progress; a later call replaces an animation still
     * running. The last step lands on the target exactly, so the flag is pinned at 0 and finalNum.
     * Only the integer part of progress is shown.
     */
    public void setProgress(float progress) {
        progressText = (int) progress;
        // Going from 0 to a target of 8 adds 0.8 per tick. After ten ticks an eleventh run assigns
        // the exact target.
        final float step = (progress - this.progress) / 10;
        // The Handler binds to the caller's Looper, so calls need a Looper thread such as the UI
        // thread.
        final Handler h = new Handler();
        counter = 0;
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                if (progressRunnable != this) return;
                if (counter < 10) {
                    CustomLinearProgressBarWithFlag.this.progress += step;
                    invalidate();
                    h.postDelayed(this, 20);
                    counter++;
                } else {
                    counter = 0;
                    CustomLinearProgressBarWithFlag.this.progress = progress;
                    invalidate();
                }
            }
        };

        h.postDelayed(progressRunnable, 20);
    }

    int counter = 0;
    Runnable progressRunnable = null;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int mWidth = canvas.getWidth();
        int mHeight = canvas.getHeight();
        int stroke = (int) Config.convertDpToPixel(8, context);

        int centerY = mHeight / 2;
        // The fill scales progress to the view: with a width of 800 and finalNum 8, progress 3
        // gives 300 px.
        int progressWidth = (int) (this.progress * mWidth / finalNum);


        paint.setStrokeWidth(this.stroke);
        paint.setStrokeWidth(Config.convertDpToPixel(8, context));
        paint.setColor(colorEmpty);
        // The paint keeps its default FILL style, so both rounded rects are solid bars 8 dp tall,
        // centred vertically.
        canvas.drawRoundRect(new RectF(0, centerY - stroke / 2, mWidth, centerY + stroke / 2), corners, corners, paint);

        paint.setColor(colorFull);
        canvas.drawRoundRect(new RectF(0, centerY - stroke / 2, progressWidth, centerY + stroke / 2), corners, corners, paint);

        TextView txtView = new TextView(context);
        // The text is measured in bold at 22 sp. The width sets the horizontal placement of the
        // box and text, and the height sets the box height and the baseline.
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
        String flagText = ArabicNumers.rep(progressText + "/" + finalNum);
        txtView.setTypeface(txtView.getTypeface(), Typeface.BOLD);
        txtView.setText(flagText);
        int[] dims = Config.getTextViewSize(txtView);

        // flag position: progress end shifted left by one padding unit
        int flagX = (int) (this.progress * mWidth / finalNum) - space12;

        // The exact float comparisons hold at the ends because the animation's final run assigns
        // the target itself; ticks in between use the middle branch. The box still uses colorFull
        // from the fill above.
        if (this.progress == 0) {
            // At 0 the box starts at the left edge and is the text width plus space12 on each
            // side.
            canvas.drawRoundRect(new RectF(0, centerY - dims[1] / 2 - space8, dims[0] + (space12 * 2), centerY + dims[1] / 2 + space8), corners, corners, paint);
        } else if (this.progress == finalNum) {
            // At finalNum the box ends at the right edge and extends left by the text width plus
            // two space12 paddings beyond flagX.
            canvas.drawRoundRect(new RectF(flagX - ((space12 * 2) + dims[0]), centerY - dims[1] / 2 - space8, mWidth, centerY + (dims[1] / 2) + space8), corners, corners, paint);
        } else {
            // Otherwise the box runs from half the text width left of flagX to half the text width
            // right of it, plus two space12 paddings.
            canvas.drawRoundRect(new RectF(flagX - (dims[0] / 2), centerY - dims[1] / 2 - space8, ((dims[0] / 2) + flagX) + (space12 * 2), centerY + (dims[1] / 2) + space8), corners, corners, paint);

        }
        paint.setTextSize(space22);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(Config.convertDpToPixel(1, context));
        paint.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));

        // At 0 and in the middle case the text starts space12 inside the box's left edge; at
        // finalNum it ends space12 short of the right edge. The baseline sits a quarter of the
        // text height below the centre.
        if (this.progress == 0) {
            canvas.drawText(flagText, (space12), centerY + (dims[1] / 4), paint);
        } else if (this.progress == finalNum) {
            canvas.drawText(flagText, mWidth - (dims[0]) - (space12), centerY + (dims[1] / 4), paint);

        } else {
            canvas.drawText(flagText, flagX - (dims[0] / 2) + (space12), centerY + (dims[1] / 4), paint);

        }

    }
}
