/*
 * Shows a full-width message dialog with a single OK button, taking the text either as a String or
 * as a string resource id. Both show overloads build a new Dialog into di and bind btnOk to
 * onClick. onClick calls the optional listener's okOk and then cancels the dialog. Only the String
 * overload applies the type setting and the asset typeface; the resource overload skips both.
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

public class OneItemDialog implements View.OnClickListener{

    Dialog di;
    Context context;

    private Button btnOk;
    private TextView tvInfo;

    /**
     * Written by setCancleable and by each show call. Both show overloads overwrite it with their
     * own argument before the window is configured.
     */
    boolean cancleable=true;


    /***Type==-1 : OK button shows the error icon***/

    public int type=0;

    /**
     * Must be called before show(String, boolean) to take effect, because type is read only while
     * that overload builds the view.
     */
    public void setType(int type){
        this.type=type;
    }

    public void setCancleable(boolean cancle){
        cancleable=cancle;
    }

    public InfoDialogListener listener=null;

    public OneItemDialog(Context context) {
        this.context = context;
    }
    /**
     * cancleable controls only taps outside the window. setCancelable(true) below keeps the back
     * key able to close the dialog, and that path does not call the listener.
     */
    public void show(String text,boolean cancleable) {
        this.cancleable=cancleable;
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
        if(type==-1){
            btnOk.setBackgroundResource(R.mipmap.ic_error);
        }
        btnOk.setOnClickListener(this::onClick);

        tvInfo.setText(text);
        // Requires an Activity context; any other Context makes this cast throw
        // ClassCastException.
        Typeface da_m = Typeface.createFromAsset(((Activity)context).getAssets(), "da_m.ttf");

        tvInfo.setTypeface(da_m);





        di.setCanceledOnTouchOutside(cancleable);
        di.setCancelable(true);
        di.show();



    }

    /**
     * textRes goes to TextView.setText(int), so it must be a valid string resource id or
     * Resources.NotFoundException is thrown.
     */
    public void show(int textRes,boolean cancleable) {
        this.cancleable=cancleable;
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

        tvInfo.setText(textRes);

        di.setCanceledOnTouchOutside(cancleable);
        di.setCancelable(true);
        di.show();



    }
    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btnOk){
            if(listener!=null){
                listener.okOk();
            }
            di.cancel();
        }
    }

    public interface InfoDialogListener{
        void okOk();
    }
}
