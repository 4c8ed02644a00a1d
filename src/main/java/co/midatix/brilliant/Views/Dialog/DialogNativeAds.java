/*
 * Each call to show builds a new titleless dialog, stretches it to the full screen width with a
 * transparent window background, fills in the ad's headline, and opens it. The dialog is kept in
 * the field di so that the OK listener can reach it. OK, back and a tap outside the dialog all
 * cancel it.
 */
package co.midatix.brilliant.Views.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import co.midatix.brilliant.R;

import com.google.android.gms.ads.formats.UnifiedNativeAd;

/**
 * Shows a loaded native ad in a dialog; OK closes it.
 */
public class DialogNativeAds {

    Dialog di;
    Context context;

    public DialogNativeAds(Context context) {
        this.context = context;
    }

    public void show(UnifiedNativeAd ad) {
        di = new Dialog(context, R.style.Dialog);
        di.requestWindowFeature(Window.FEATURE_NO_TITLE);
        di.setContentView(R.layout.dialog_native_ads);

        // A transparent window background means only the layout's own background is drawn behind
        // the content.
        di.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = di.getWindow();
        // The current attributes are copied first, so that only the width and height set below
        // change and every other window setting stays as it was.
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        ((TextView) di.findViewById(R.id.tvHeadline)).setText(ad.getHeadline());
        Button btnOk = (Button) di.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(v -> di.cancel());

        // Together with setCancelable, this lets a tap outside or the back key close the dialog,
        // as OK does.
        di.setCanceledOnTouchOutside(true);
        di.setCancelable(true);
        di.show();
    }
}
