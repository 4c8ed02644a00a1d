/*
 * Draws a pale full circle with a coloured arc that starts at the top and sweeps clockwise for a
 * value on a 0 to 5 scale, and writes the raw value near the centre. setProgress only stores the
 * value and invalidates; onDraw recomputes the radius, the angle and the text size on every pass.
 */
package co.midatix.brilliant.CustomView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import co.midatix.brilliant.Conf.Config;

public class CircularProgressBar extends View {
    Paint paint = new Paint();
    Context context;
    int radius = 0, stroke = 0;
    int colorEmpty = Color.parseColor("#BFF3FE");
    int colorFull = Color.parseColor("#00CDFB");
    int progress = 0;

    public CircularProgressBar(Context context) {
        super(context);
        init(context);
    }

    public CircularProgressBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CircularProgressBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public void init(Context context) {
        this.context = context;
        stroke = (int) Config.convertDpToPixel(6, context);
        paint.setStrokeWidth(stroke);
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int mHeight = getHeight();
        int mWidth = getWidth();
        int centerY = mHeight / 2;
        int centerX = mWidth / 2;

        // The ring fits the view's width minus one stroke on each side; height is not considered.
        radius = (mWidth / 2) - stroke;
        paint.setStrokeWidth(stroke);
        paint.setColor(colorEmpty);
        RectF oval = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
        canvas.drawCircle(centerX, centerY, radius, paint);

        // The value is scaled to a percentage before it becomes degrees: 3 gives 0.6 × 100 = 60,
        // then 60 × 360 / 100 = 216 degrees, and 5 gives the full 360.
        int deg = (int) (((float) progress / 5) * 100) * 360 / 100;

        paint.setColor(colorFull);
        // Starting at −90 degrees puts the start of the arc at twelve o'clock.
        canvas.drawArc(oval, -90, deg, false, paint);

        // A throwaway TextView is built on each draw only to measure the text. The quarter-size
        // offsets below move the baseline start left and down from the centre.
        TextView txtView = new TextView(context);
        txtView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Config.convertDpToPixel(14,context));
        txtView.setText(progress+"");
        int[] dims = Config.getTextViewSize(txtView);

        paint.setTextSize(Config.convertDpToPixel(14, context));
        paint.setColor(colorFull);
        paint.setStrokeWidth(Config.convertDpToPixel(1, context));
        canvas.drawText(progress+"", centerX - (dims[0] / 4), centerY + (dims[1] / 4), paint);

    }
}
