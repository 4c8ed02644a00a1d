package co.midatix.brilliant.TextViews;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws with the da_m.ttf font from assets.
 */
public class DiodrumArabicMedium extends TextView {


    public DiodrumArabicMedium(Context context) {
        super(context);
        init(context);
    }

    public DiodrumArabicMedium(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DiodrumArabicMedium(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        // The context is cast to Activity, so creating this view from a non-Activity context
        // throws ClassCastException. Every instance loads the font again.
        Typeface typeface = Typeface.createFromAsset(((Activity) context).getAssets(), "da_m.ttf");
        this.setTypeface(typeface);
    }
}
