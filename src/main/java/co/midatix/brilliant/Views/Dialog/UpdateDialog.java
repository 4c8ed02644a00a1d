/*
 * Shows a full-width dialog whose only action is an update row. Tapping it calls the optional
 * listener's onUpdateCliced and then cancels the dialog.
 */
package co.midatix.brilliant.Views.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import co.midatix.brilliant.R;

public class UpdateDialog implements View.OnClickListener{


    Dialog di;
    Context context;

    private LinearLayout btnUpdate;


    public UpdateDialogListener listener=null;

    public UpdateDialog(Context context) {
        this.context = context;
        Log.d("heyhey","i am in updateDialog");
    }
    /**
     * Each call builds a new Dialog into di, so onClick cancels the most recent one.
     */
    public void show() {

        di = new Dialog(context, R.style.Dialog);
        di.requestWindowFeature(Window.FEATURE_NO_TITLE);
        di.setContentView(R.layout.dialog_update);

        di.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = di.getWindow();
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        btnUpdate = (LinearLayout)di.findViewById(R.id.btnUpdate);
        btnUpdate.setOnClickListener(this::onClick);

        // Outside taps are ignored, but setCancelable(true) still lets the back key close the
        // dialog without reaching the listener.
        di.setCanceledOnTouchOutside(false);
        di.setCancelable(true);
        di.show();



    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btnUpdate){
            if(listener!=null){
                // Runs before cancel, while the dialog is still showing. With no listener, the tap
                // only closes the dialog.
                listener.onUpdateCliced();
            }
            di.cancel();
        }
    }

    public interface UpdateDialogListener{
        void onUpdateCliced();
    }
}
