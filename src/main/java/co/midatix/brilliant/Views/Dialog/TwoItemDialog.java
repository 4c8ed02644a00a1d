/*
 * Shows a full-width confirmation dialog with OK and Cancel buttons over a String or
 * string-resource message. Each show overload creates a new Dialog in di with the default dialog
 * theme rather than R.style.Dialog, binds both buttons to onClick, and displays it. onClick sends
 * OK to the listener's okOk and Cancel to onCancel, then cancels the dialog in both cases.
 */
package co.midatix.brilliant.Views.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import co.midatix.brilliant.R;

public class TwoItemDialog implements View.OnClickListener{

    Dialog di;
    Context context;

    private Button btnOk,btnCancel;
    private TextView info;

    boolean cancleable=true;

    /**
     * Optional. When it is null, both buttons just close the dialog. Closing with the back key or
     * an outside tap calls neither method.
     */
    public DialogListener listener=null;

    public TwoItemDialog(Context context) {
        this.context = context;
    }

    public void setCancleable(boolean cancle){
        cancleable=cancle;
    }

    /**
     * The parameter cancleable shadows the field, so setCanceledOnTouchOutside receives the
     * argument. setCancelable(true) keeps the back key able to close the dialog.
     */
    public void show(String text,boolean cancleable) {

        this.cancleable=cancleable;

        di = new Dialog(context);
        di.requestWindowFeature(Window.FEATURE_NO_TITLE);
        di.setContentView(R.layout.dialog_two_item);

        di.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = di.getWindow();
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        btnCancel = (Button)di.findViewById(R.id.btnCancel);
        btnOk = (Button)di.findViewById(R.id.btnOk);
        info = (TextView)di.findViewById(R.id.tvInfo);

        // Only this overload sets the typeface. Its cast needs an Activity context or throws
        // ClassCastException.
        Typeface da_m = Typeface.createFromAsset(((Activity)context).getAssets(), "da_m.ttf");
        info.setTypeface(da_m);

        info.setText(text);
        btnCancel.setOnClickListener(this::onClick);
        btnOk.setOnClickListener(this::onClick);

        di.setCanceledOnTouchOutside(cancleable);
        di.setCancelable(true);
        di.show();


    }

    /**
     * textRes must be a string resource id. The message keeps the layout's typeface because none
     * is applied here.
     */
    public void show(int textRes,boolean cancleable) {
        this.cancleable=cancleable;
        di = new Dialog(context);
        di.requestWindowFeature(Window.FEATURE_NO_TITLE);
        di.setContentView(R.layout.dialog_two_item);

        di.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = di.getWindow();
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        btnCancel = (Button)di.findViewById(R.id.btnCancel);
        btnOk = (Button)di.findViewById(R.id.btnOk);
        info = (TextView)di.findViewById(R.id.tvInfo);
        info.setText(textRes);
        btnCancel.setOnClickListener(this::onClick);
        btnOk.setOnClickListener(this::onClick);


        di.setCanceledOnTouchOutside(cancleable);
        di.setCancelable(true);
        di.show();



    }
    @Override
    public void onClick(View v) {
        // Both branches notify the listener first and cancel after, so listener code runs while
        // the dialog is still on screen. A click from any other view is ignored.
        if(v.getId()==R.id.btnOk){
            if(listener!=null){
                listener.okOk();
            }
            di.cancel();
        }else if(v.getId()==R.id.btnCancel){
            if(listener!=null){
                listener.onCancel();
            }
            di.cancel();
        }
    }

    /**
     * Each button tap calls exactly one of these methods, never both.
     */
    public interface DialogListener{
        void okOk();
        void onCancel();
    }
}
