package co.midatix.brilliant.TextViews;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView that draws with the sf_light.otf font from assets.
 */
public class SFLight extends TextView {

    public SFLight(Context context) {
        super(context);
        init(context);
    }

    public SFLight(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public SFLight(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context) {
        // Any context gives the app's assets, so the view works outside an Activity too. Every
        // instance loads the font again.
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "sf_light.otf");
        this.setTypeface(typeface);
    }
}
