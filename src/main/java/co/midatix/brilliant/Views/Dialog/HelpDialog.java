/*
 * Shows a full-width dialog with the given text and an OK button. Tapping OK calls the optional
 * listener's okOk and then cancels the dialog.
 */
package co.midatix.brilliant.Views.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import co.midatix.brilliant.R;

public class HelpDialog implements View.OnClickListener{

    Dialog di;
    Context context;

    private Button btnOk;
    private TextView tvInfo;

    /**
     * Optional. When it is null, OK only closes the dialog. Closing with the back key or an
     * outside tap never calls it.
     */
    public HelpDialogListener listener=null;

    public HelpDialog(Context context) {
        this.context = context;
    }
    /**
     * Builds a fresh Dialog on each call and replaces di, so onClick always closes the most
     * recently shown one.
     */
    public void show(String text) {

        di = new Dialog(context, R.style.Dialog);
        di.requestWindowFeature(Window.FEATURE_NO_TITLE);
        di.setContentView(R.layout.dialog_info);

        di.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = di.getWindow();
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        btnOk = (Button)di.findViewById(R.id.btnOk);
        tvInfo = (TextView)di.findViewById(R.id.tvInfo);
        btnOk.setOnClickListener(this::onClick);

        tvInfo.setText(text);

        di.setCanceledOnTouchOutside(true);
        di.setCancelable(true);
        di.show();



    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btnOk){
            if(listener!=null){
                // The listener runs before cancel, while the dialog is still showing.
                listener.okOk();
            }
            di.cancel();
        }
    }

    public interface HelpDialogListener{
        void okOk();
    }
}
