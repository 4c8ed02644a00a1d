/*
 * Shows a full-screen subscription picker with three plans and keeps exactly one plan marked as
 * selected. show creates a fresh Dialog and sets its content, then calls init, which needs that
 * content to find its views. init wires the clicks, selects the six-month plan and starts a
 * BillingProcessor with this object as its handler. Clicking a plan runs active1, active6 or
 * active12. Each of these records activeItem, resets all six circle backgrounds through
 * deactiveAll, and then fills in the name, price and discount views for that plan.
 */
package co.midatix.brilliant.Views.Buy;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.midatix.brilliant.Conf.ArabicNumers;
import co.midatix.brilliant.R;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class SubscribeDialog implements View.OnClickListener, BillingProcessor.IBillingHandler {
    Context context;
    Dialog di;
    boolean cancleable = true;
    TextView tvRealPrice, tvEshterakName,tvStatus, tvOff,tvCurrentPrice,btnReuse;
    Button btnSubs;

    TextView e12Tv,e6Tv,e1Tv,e6OffTv,e12OffTv;

    RelativeLayout btnEshterak1,btnEshterak6,btnEshterak12;
    LinearLayout boxOff;
    LinearLayout e12_1,e12_2,e6_1,e6_2,e1_1,e1_2;

    /**
     * Months of the selected plan, 1, 6 or 12; it starts at 6 to match the active6 call at the end
     * of init.
     */
    int activeItem = 6;


    public SubscribeDialogListener listener = null;

    public SubscribeDialog(Context context) {
        this.context = context;
    }

    BillingProcessor bp;

    /**
     * Must run after setContentView, since every findViewById here searches di; called before
     * show, di is null and the first lookup throws.
     */
    private void init() {
        tvRealPrice = (TextView)di.findViewById(R.id.tvRealPrice);
        tvEshterakName = (TextView)di.findViewById(R.id.tvEshterakNAme);
        tvOff = (TextView)di.findViewById(R.id.tvOff);
        tvCurrentPrice = (TextView) di.findViewById(R.id.tvCurrentPrice);
        tvStatus = (TextView) di.findViewById(R.id.tvStatus);
        // The status line starts hidden, and nothing in this class shows it again.
        tvStatus.setVisibility(View.GONE);
        btnReuse = (TextView) di.findViewById(R.id.btnReUse);
        btnReuse.setOnClickListener(this::onClick);
        btnSubs = (Button) di.findViewById(R.id.btnBuy);
        btnSubs.setOnClickListener(this::onClick);

        e12Tv = (TextView)di.findViewById(R.id.e12_tv);
        e6Tv = (TextView)di.findViewById(R.id.e6_tv);
        e1Tv = (TextView)di.findViewById(R.id.e1_tv);
        boxOff = (LinearLayout)di.findViewById(R.id.boxOff);



        // Each plan label is its month count passed through ArabicNumers.rep, a line break, then
        // the same fixed text.
        e12Tv.setText(ArabicNumers.rep("12")+ "\n" + "\u0627\u0634\u0647\u0631");
        e6Tv.setText(ArabicNumers.rep("6")+ "\n" + "\u0627\u0634\u0647\u0631");
        e1Tv.setText(ArabicNumers.rep("1")+ "\n" + "\u0627\u0634\u0647\u0631");

        e6OffTv = (TextView)di.findViewById(R.id.e6_off_tv);
        e12OffTv = (TextView)di.findViewById(R.id.e12_tv_off);

        // These badges carry the same percentages that active6 and active12 put into tvOff.
        e6OffTv.setText(ArabicNumers.rep("15")+"%");
        e12OffTv.setText(ArabicNumers.rep("25")+"%");

        btnEshterak1 = (RelativeLayout) di.findViewById(R.id.btnEshterak1);
        btnEshterak6 = (RelativeLayout) di.findViewById(R.id.btnEshterak6);
        btnEshterak12 = (RelativeLayout) di.findViewById(R.id.btnEshterak12);

        btnEshterak1.setOnClickListener(this::onClick);
        btnEshterak6.setOnClickListener(this::onClick);
        btnEshterak12.setOnClickListener(this::onClick);


        e12_1 = (LinearLayout) di.findViewById(R.id.e12_1);
        e12_2 = (LinearLayout) di.findViewById(R.id.e12_2);
        e6_1 = (LinearLayout) di.findViewById(R.id.e6_1);
        e6_2 = (LinearLayout) di.findViewById(R.id.e6_2);
        e1_1 = (LinearLayout) di.findViewById(R.id.e1_1);
        e1_2 = (LinearLayout) di.findViewById(R.id.e1_2);

        // Called only after every view above is found, because it touches the circle layouts,
        // tvEshterakName, tvCurrentPrice, tvRealPrice, tvOff and boxOff.
        active6();

        // The processor reports back through the four IBillingHandler callbacks on this object;
        // initialize must follow construction before the processor is used.
        bp = new BillingProcessor(context, "YOUR_LICENSE_KEY", this);
        bp.initialize();
    }

    public void setCancleable(boolean cancleable) {
        this.cancleable = cancleable;
    }

    public void show(boolean cancleable) {
        this.cancleable = cancleable;
        di = new Dialog(context, R.style.Dialog);
        di.requestWindowFeature(Window.FEATURE_NO_TITLE);
        di.setContentView(R.layout.activity_billing);
        di.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        Window window = di.getWindow();
        lp.copyFrom(window.getAttributes());
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        // Unlike BuyDialog, the height also matches the parent, so the picker covers the whole
        // screen; this dialog does not touch Config.IsAnyDialogOpen.
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);

        // Runs after setContentView, because init looks its views up inside the dialog's content.
        init();

        // Outside-touch cancelling follows the argument, while the back key always cancels.
        di.setCanceledOnTouchOutside(cancleable);
        di.setCancelable(true);
        di.show();
    }



    @Override
    public void onClick(View v) {
        if(v.getId() ==R.id.btnReUse || v.getId() == R.id.btnBuy) {
            // the purchase buttons do nothing here
        }
        else if(v.getId() == R.id.btnEshterak1) {
            active1();
        }
        else if(v.getId() == R.id.btnEshterak6) {
            active6();
        }
        else if(v.getId() == R.id.btnEshterak12) {
            active12();
        }

    }


    /**
     * Puts all three plans back to outline drawables, so after an active method fills in its own
     * pair, only that plan looks selected.
     */
    void deactiveAll() {
        e12_1.setBackgroundDrawable(context.getDrawable(R.drawable.buy_circle_stroke));
        e12_2.setBackgroundDrawable(context.getDrawable(R.drawable.buy_circle));
        e6_1.setBackgroundDrawable(context.getDrawable(R.drawable.buy_circle_stroke));
        e6_2.setBackgroundDrawable(context.getDrawable(R.drawable.buy_circle));
        e1_1.setBackgroundDrawable(context.getDrawable(R.drawable.buy_circle_stroke));
        e1_2.setBackgroundDrawable(context.getDrawable(R.drawable.buy_circle));
    }
    void active12() {
        activeItem = 12;
        deactiveAll();
        e12_1.setBackgroundDrawable(context.getDrawable(R.drawable.buy_circle_stroke_full));
        e12_2.setBackgroundDrawable(context.getDrawable(R.drawable.buy_circle_full));

        // The 12-month price is 349.99 against a struck 466.99; 349.99 / 466.99 ≈ 0.75, which
        // matches the 25% shown in tvOff.
        tvEshterakName.setText("\u0627\u0644\u0627\u0634\u062a\u0631\u0627\u06a9 \u0627\u0644\u0633\u0646\u0648\u06cc");
        tvCurrentPrice.setText(ArabicNumers.rep("349.99"+"\u0631\u06cc\u0627\u0644"));
        // A new span is made on each call; setText with SPANNABLE makes getText return a
        // Spannable, which the cast below relies on.
        StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
        // Only characters 0 to 6 of this text get the strikethrough.
        tvRealPrice.setText(ArabicNumers.rep("466.99")+"\u0631\u06cc\u0627\u0644", TextView.BufferType.SPANNABLE);
        ((Spannable) tvRealPrice.getText()).setSpan(
                STRIKE_THROUGH_SPAN, 0, 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRealPrice.setVisibility(View.VISIBLE);
        tvOff.setText(ArabicNumers.rep("25%"));
        tvOff.setVisibility(View.VISIBLE);
        boxOff.setVisibility(View.VISIBLE);

    }
    void active1() {
        activeItem = 1;
        deactiveAll();
        e1_1.setBackgroundDrawable(context.getDrawable(R.drawable.buy_circle_stroke_full));
        e1_2.setBackgroundDrawable(context.getDrawable(R.drawable.buy_circle_full));
        tvEshterakName.setText("\u0627\u0644\u0627\u0634\u062a\u0631\u0627\u06a9 \u0627\u0644\u0634\u0647\u0631\u06cc");
        tvCurrentPrice.setText(ArabicNumers.rep("38.99"+"\u0631\u06cc\u0627\u0644"));
        // The monthly plan has no old price or discount, so these views are emptied and hidden;
        // active6 and active12 make them visible again.
        tvRealPrice.setText("");
        tvRealPrice.setVisibility(View.GONE);
        tvOff.setText("");
        tvOff.setVisibility(View.GONE);
        boxOff.setVisibility(View.GONE);

    }
    void active6() {
        activeItem = 6;
        deactiveAll();
        e6_1.setBackgroundDrawable(context.getDrawable(R.drawable.buy_circle_stroke_full));
        e6_2.setBackgroundDrawable(context.getDrawable(R.drawable.buy_circle_full));
        // Here rep is applied to the whole name, which embeds the month count, rather than to the
        // number alone.
        tvEshterakName.setText(ArabicNumers.rep("\u0627\u0644\u0627\u0634\u062a\u0631\u0627\u06a9 \u0644\u0645\u062f\u0647 6 \u0627\u0634\u0647\u0631"));
        // 199.99 against a struck 234.99 gives 199.99 / 234.99 ≈ 0.85, which matches the 15% shown
        // in tvOff.
        tvCurrentPrice.setText(ArabicNumers.rep("199.99"+"\u0631\u06cc\u0627\u0644"));
        StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
        tvRealPrice.setText(ArabicNumers.rep("234.99")+"\u0631\u06cc\u0627\u0644", TextView.BufferType.SPANNABLE);
        ((Spannable) tvRealPrice.getText()).setSpan(
                STRIKE_THROUGH_SPAN, 0, 6,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvRealPrice.setVisibility(View.VISIBLE);
        tvOff.setText(ArabicNumers.rep("15%"));
        tvOff.setVisibility(View.VISIBLE);
        boxOff.setVisibility(View.VISIBLE);
    }


    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

    }

    @Override
    public void onBillingInitialized() {

    }


    public interface SubscribeDialogListener {
        void onBuyClicked();
        void onCancelClicked();
    }
}
