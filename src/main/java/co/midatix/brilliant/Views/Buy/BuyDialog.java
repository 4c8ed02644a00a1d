/*
 * Shows a full-width dialog offering a subscription and reports the user's choice through
 * BuyDialogListener. Each call to show builds a fresh Dialog. show hides the decline option when
 * Config.freeSituation is -1 and keeps Config.IsAnyDialogOpen true until dismissal. Either choice
 * notifies the listener, if one is set, and then cancels the dialog, which also clears that flag
 * through the dismiss listener.
 */
package co.midatix.brilliant.Views.Buy;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.R;

public class BuyDialog implements View.OnClickListener {
    Context context;
    Dialog di;
    /**
     * Controls only closing on an outside touch; the back key always cancels because
     * setCancelable(true) is fixed in show.
     */
    boolean cancleable = true;
    private Button btnOk;
    private TextView tvInfo;
    LinearLayout btnEshterak;

    TextView tvWithoutEshterak;

    /**
     * When this is null, clicks still close the dialog without notifying anyone.
     */
    public BuyDialogListener listener = null;

    public BuyDialog(Context context) {
        this.context = context;
    }

    public void setCancleable(boolean cancleable) {
        this.cancleable = cancleable;
    }

    public void show(boolean cancleable) {
        this.cancleable = cancleable;
        di = new Dialog(context, R.style.Dialog);
        di.requestWindowFeature(Window.FEATURE_NO_TITLE);
        di.setContentView(R.layout.dialog_buy);
        di.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Copying the current window attributes before changing width and height keeps the theme's
        // other window settings; the dialog then spans the screen width and is as tall as its
        // content.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = di.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        btnEshterak = (LinearLayout) di.findViewById(R.id.btnEshterak);
        tvWithoutEshterak = (TextView) di.findViewById(R.id.tvWithOutEshterak);

        // With -1 the decline text is removed, leaving only the subscribe button, so
        // onCancelClicked cannot be reached from this dialog.
        if(Config.freeSituation == -1) {
            tvWithoutEshterak.setVisibility(View.GONE);
        }

        btnEshterak.setOnClickListener(this::onClick);
        tvWithoutEshterak.setOnClickListener(this::onClick);

        // Set before showing and reset only in the dismiss listener, so every way of closing,
        // including the back key and an outside touch, clears it.
        Config.IsAnyDialogOpen = true;
        di.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                Config.IsAnyDialogOpen = false;
            }
        });
        di.setCanceledOnTouchOutside(cancleable);
        di.setCancelable(true);
        di.show();
    }



    /**
     * The listener runs before cancel, so its callback sees the dialog still on screen.
     */
    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.btnEshterak) {
            if(this.listener != null) {
                this.listener.onBuyClicked();
            }
            di.cancel();
        }
        else if(v.getId() == R.id.tvWithOutEshterak) {
            if(this.listener != null) {
                this.listener.onCancelClicked();
            }
            di.cancel();
        }
    }


    public interface BuyDialogListener {
        void onBuyClicked();
        void onCancelClicked();
    }
}
