/*
 * Shows a full-width dialog offering three daily word counts, 4, 8 and 12, each as a tappable row.
 * show builds the window, binds the rows and labels, applies asset typefaces, and calls
 * checkActiveItem to fill the row matching Config.WORDS_IN_DAY. A tap goes to onClick, which
 * passes the count to Config.SET_WORDS_IN_DAY and repaints the rows so only the chosen one is
 * filled. closeWithDelay then closes the dialog 250 ms later. The context must be an Activity,
 * because the typefaces are loaded through its assets.
 */
package co.midatix.brilliant.Views.Dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.midatix.brilliant.Conf.ArabicNumers;
import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.R;

public class DialogChooseWordsInDay implements View.OnClickListener{

    /**
     * Dialog built by the latest show call. onClick and closeWithDelay act on this instance, so
     * show must run before any tap.
     */
    Dialog di;
    Context context;

    private Button btnOk;
    private TextView tvInfo;

    TextView tvExtra,tvTitle,tv4,tv8,tv12;

    public DialogChooseWordsInDay(Context context) {
        this.context = context;

    }

    public void show() {

        di = new Dialog(context, R.style.Dialog);
        di.requestWindowFeature(Window.FEATURE_NO_TITLE);
        di.setContentView(R.layout.dialog_choose_words_in_day);

        // A transparent window background leaves only the layout's own drawables visible, without
        // the theme's default frame.
        di.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = di.getWindow();
        // Copying the current attributes first keeps the theme's other window settings. Only width
        // and height are overridden, so the dialog spans the screen width and is as tall as its
        // content.
        lp.copyFrom(window.getAttributes());

        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setAttributes(lp);

        btn4 = (LinearLayout)di.findViewById(R.id.btn4);
        btn8 = (LinearLayout)di.findViewById(R.id.btn8);
        btn12 = (LinearLayout)di.findViewById(R.id.btn12);

        tv4 = (TextView)di.findViewById(R.id.tv4);
        tv8 = (TextView)di.findViewById(R.id.tv8);
        tv12 = (TextView)di.findViewById(R.id.tv12);

        // The counts are set in code through ArabicNumers.rep, so the layout's own text for these
        // labels is replaced.
        tv4.setText(ArabicNumers.rep("4"));
        tv8.setText(ArabicNumers.rep("8"));
        tv12.setText(ArabicNumers.rep("12"));

        tvExtra = (TextView)di.findViewById(R.id.tvExtra);
        tvTitle = (TextView)di.findViewById(R.id.tvTitle);

        // The cast throws ClassCastException when the dialog was created with a non-Activity
        // context.
        Typeface da_m = Typeface.createFromAsset(((Activity)context).getAssets(), "da_m.ttf");
        Typeface da_sb = Typeface.createFromAsset(((Activity)context).getAssets(), "da_sb.ttf");
        tvTitle.setTypeface(da_sb);
        tvExtra.setTypeface(da_m);


        // All three rows share one listener, and onClick tells them apart by view id.
        btn4.setOnClickListener(this::onClick);
        btn8.setOnClickListener(this::onClick);
        btn12.setOnClickListener(this::onClick);

        checkActiveItem();
        di.setCanceledOnTouchOutside(true);
        di.setCancelable(true);
        di.show();



    }

    /**
     * Tappable rows for the three counts. They are assigned in show, so they stay null until it
     * runs.
     */
    LinearLayout btn4,btn8,btn12;


    /**
     * Fills the row whose count equals Config.WORDS_IN_DAY and empties the other two. Any other
     * value, for example 6, matches no branch and leaves all three backgrounds as the layout set
     * them.
     */
    void checkActiveItem(){
        if(Config.WORDS_IN_DAY==4){
            btn4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_full));
            btn8.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_empty));
            btn12.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_empty));
        }else if(Config.WORDS_IN_DAY==8){
            btn8.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_full));
            btn4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_empty));
            btn12.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_empty));
        }else if(Config.WORDS_IN_DAY==12){
            btn12.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_full));
            btn4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_empty));
            btn8.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_empty));
        }
    }

    @Override
    public void onClick(View v) {
        // Tapping btn8, for example, passes 8 to Config.SET_WORDS_IN_DAY, fills btn8, empties btn4
        // and btn12, then schedules the close. Views with other ids do nothing.
        if(v.getId()==R.id.btn4){
            Config.SET_WORDS_IN_DAY(context,4);
            btn4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_full));
            btn8.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_empty));
            btn12.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_empty));
            closeWithDelay();
        }else if(v.getId()==R.id.btn8){
            Config.SET_WORDS_IN_DAY(context,8);
            btn8.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_full));
            btn4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_empty));
            btn12.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_empty));
            closeWithDelay();
        }else if(v.getId()==R.id.btn12){
            Config.SET_WORDS_IN_DAY(context,12);
            btn12.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_full));
            btn4.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_empty));
            btn8.setBackgroundDrawable(context.getResources().getDrawable(R.drawable.cv_linear_progress_empty));
            closeWithDelay();
        }
    }

    /**
     * Waits 250 ms so the newly filled row is visible before the dialog closes. The Handler binds
     * to the calling thread's looper, which is the UI thread when called from onClick.
     */
    void closeWithDelay(){
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                di.cancel();
            }
        }, 250);
    }

}
