package co.midatix.brilliant.TextViews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws with the da_sb.ttf font from assets.
 */
public class DiodrumArabicSemiBold extends TextView {


    public DiodrumArabicSemiBold(Context context) {
        super(context);
        init(context);
    }

    public DiodrumArabicSemiBold(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DiodrumArabicSemiBold(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        // Any context gives the app's assets, so the view works outside an Activity too. Every
        // instance loads the font again.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "da_sb.ttf");
        this.setTypeface(typeface);
    }
}
