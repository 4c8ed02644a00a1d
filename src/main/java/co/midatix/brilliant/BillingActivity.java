/*
 * Presents one selected subscription plan at a time and buys it through BillingProcessor. Tapping
 * a plan button calls active1, active6 or active12. Each of these sets skuIndex, repaints the plan
 * circles, and fills the name, the current price, a struck-through original price and the discount
 * box. The screen opens with the 6-month plan selected. Both the buy button and the reuse label
 * subscribe to skus[skuIndex]. A completed purchase sets the Config paid flags and relaunches the
 * app from SplashScreenActivity, while billing errors appear in tvStatus.
 */
package co.midatix.brilliant;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.midatix.brilliant.Conf.ArabicNumers;
import co.midatix.brilliant.Conf.Config;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;

public class BillingActivity extends AppCompatActivity implements View.OnClickListener, BillingProcessor.IBillingHandler {
    RelativeLayout btnEshterak1;
    RelativeLayout btnEshterak6;
    RelativeLayout btnEshterak12;
    TextView tvRealPrice;
    TextView tvCurrentPrice;
    TextView tvOff;
    TextView tvEshterakName;
    TextView tvStatus;

    TextView btnReuse;
    Button btnSubs;
    BillingProcessor bp;


    //انتخاب اشتراک
    public String[] skus = {"monthly", "six.months", "yearly"};
    /**
     * Index into skus for the selected plan. It starts at 1 and active6 in init sets it to 1
     * again, so buying works before any plan is tapped.
     */
    public int skuIndex = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        init();

        // onBillingInitialized only logs, so the buttons do not wait for initialize to finish
        // before calling subscribe.
        bp = new BillingProcessor(this, null, this);
        bp.initialize();

    }

    /**
     * Plan captions and the 15% and 25% badges for the 6- and 12-month plans; their text is set
     * once in init.
     */
    TextView e1Tv, e6Tv, e12Tv;
    TextView e6OffTv;
    TextView e12OffTv;


    private void init() {
        tvRealPrice = (TextView) findViewById(R.id.tvRealPrice);
        tvEshterakName = findViewById(R.id.tvEshterakNAme);
        tvOff = findViewById(R.id.tvOff);
        tvCurrentPrice = findViewById(R.id.tvCurrentPrice);
        tvStatus = findViewById(R.id.tvStatus);
        // Stays hidden until onBillingError shows it, and nothing in this class hides it again.
        tvStatus.setVisibility(View.GONE);
        btnReuse = (TextView) findViewById(R.id.btnReUse);
        btnReuse.setOnClickListener(this::onClick);
        btnSubs = (Button) findViewById(R.id.btnBuy);
        btnSubs.setOnClickListener(this::onClick);

        e12Tv = findViewById(R.id.e12_tv);
        e6Tv = findViewById(R.id.e6_tv);
        e1Tv = findViewById(R.id.e1_tv);

        boxOff = findViewById(R.id.boxOff);


        // Only the digits go through ArabicNumers.rep; the word on the second line is appended
        // unchanged.
        e12Tv.setText(ArabicNumers.rep("12") + "\n" + "اشهر");
        e6Tv.setText(ArabicNumers.rep("6") + "\n" + "اشهر");
        e1Tv.setText(ArabicNumers.rep("1") + "\n" + "اشهر");

        e6OffTv = findViewById(R.id.e6_off_tv);
        e12OffTv = findViewById(R.id.e12_tv_off);
        e6OffTv.setText(ArabicNumers.rep("15") + "%");
        e12OffTv.setText(ArabicNumers.rep("25") + "%");


        btnEshterak1 = (RelativeLayout) findViewById(R.id.btnEshterak1);
        btnEshterak6 = (RelativeLayout) findViewById(R.id.btnEshterak6);
        btnEshterak12 = (RelativeLayout) findViewById(R.id.btnEshterak12);
        btnEshterak1.setOnClickListener(this::onClick);
        btnEshterak6.setOnClickListener(this::onClick);
        btnEshterak12.setOnClickListener(this::onClick);

        e12_1 = (LinearLayout) findViewById(R.id.e12_1);
        e12_2 = (LinearLayout) findViewById(R.id.e12_2);

        e6_1 = (LinearLayout) findViewById(R.id.e6_1);
        e6_2 = (LinearLayout) findViewById(R.id.e6_2);

        e1_1 = (LinearLayout) findViewById(R.id.e1_1);
        e1_2 = (LinearLayout) findViewById(R.id.e1_2);


        // Must come last, because active6 paints the circle layouts and price views looked up
        // above.
        active6();
    }


    /**
     * Each plan has two layouts, one taking the stroke drawable and one the filled drawable.
     * deactiveAll resets all six, then the active method fills one pair.
     */
    LinearLayout e12_1, e12_2, e6_1, e6_2, e1_1, e1_2;
    LinearLayout boxOff;

    /**
     * Month count of the selected plan (1, 6 or 12), kept in step with skuIndex. Nothing in this
     * class reads it.
     */
    int activeItem = 6;

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.btnReUse) {
            // Both buttons buy the selected plan. Unlike Billin2Activity, there is no check for an
            // existing subscription first.
            bp.subscribe(this, skus[skuIndex]);
        } else if (v.getId() == R.id.btnBuy) {
            bp.subscribe(this, skus[skuIndex]);

        } else if (v.getId() == R.id.btnEshterak1) {
            active1();

        } else if (v.getId() == R.id.btnEshterak6) {
            active6();


        } else if (v.getId() == R.id.btnEshterak12) {
            active12();

        }
    }


    /**
     * Gives all three plans their unselected drawables. Each active method calls this first, so
     * only one plan looks selected.
     */
    void deactiveAll() {
        e12_1.setBackgroundDrawable(getDrawable(R.drawable.buy_circle_stroke));
        e12_2.setBackgroundDrawable(getDrawable(R.drawable.buy_circle));

        e6_1.setBackgroundDrawable(getDrawable(R.drawable.buy_circle_stroke));
        e6_2.setBackgroundDrawable(getDrawable(R.drawable.buy_circle));

        e1_1.setBackgroundDrawable(getDrawable(R.drawable.buy_circle_stroke));
        e1_2.setBackgroundDrawable(getDrawable(R.drawable.buy_circle));

    }

    /**
     * Selects the yearly plan (skuIndex 2, sku "yearly"). It shows 349.99 as the current price,
     * strikes through 466.99 and labels it 25% off.
     */
    void active12() {
        skuIndex = 2;
        activeItem = 12;

        deactiveAll();
        e12_1.setBackgroundDrawable(getDrawable(R.drawable.buy_circle_stroke_full));
        e12_2.setBackgroundDrawable(getDrawable(R.drawable.buy_circle_full));
        tvEshterakName.setText("اشتراك \u0627\u0644\u0633\u0646\u0648\u06cc");
        tvCurrentPrice.setText(ArabicNumers.rep("349.99\u0631\u06cc\u0627\u0644"));
        StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
        tvRealPrice.setText(ArabicNumers.rep("466.99") + "\u0631\u06cc\u0627\u0644",
                TextView.BufferType.SPANNABLE);
        // getText returns a Spannable only because BufferType.SPANNABLE was passed above. The
        // strike-through then covers the first six characters of that text.
        Spannable spannable = (Spannable) tvRealPrice.getText();
        spannable.setSpan(STRIKE_THROUGH_SPAN, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvRealPrice.setVisibility(View.VISIBLE);
        tvOff.setText(ArabicNumers.rep("25%"));
        tvOff.setVisibility(View.VISIBLE);
        boxOff.setVisibility(View.VISIBLE);
    }

    /**
     * The monthly plan has no discount, so the original price, discount text and discount box are
     * cleared and set GONE instead of keeping a previous plan's values.
     */
    void active1() {
        skuIndex = 0;
        activeItem = 1;

        deactiveAll();
        e1_1.setBackgroundDrawable(getDrawable(R.drawable.buy_circle_stroke_full));
        e1_2.setBackgroundDrawable(getDrawable(R.drawable.buy_circle_full));
        tvEshterakName.setText("اشتراك الشهري");
        tvCurrentPrice.setText(ArabicNumers.rep("38.99\u0631\u06cc\u0627\u0644"));

        tvRealPrice.setText("");
        tvRealPrice.setVisibility(View.GONE);

        tvOff.setText("");
        tvOff.setVisibility(View.GONE);
        boxOff.setVisibility(View.GONE);


    }

    /**
     * Default selection, built the same way as active12: it strikes through 234.99, shows 199.99
     * as the current price and labels it 15% off.
     */
    void active6() {
        skuIndex = 1;
        activeItem = 6;

        deactiveAll();
        e6_1.setBackgroundDrawable(getDrawable(R.drawable.buy_circle_stroke_full));
        e6_2.setBackgroundDrawable(getDrawable(R.drawable.buy_circle_full));

        tvEshterakName.setText(ArabicNumers.rep("اشتراك لمدة 6 اشهر"));
        tvCurrentPrice.setText(ArabicNumers.rep("199.99\u0631\u06cc\u0627\u0644"));

        StrikethroughSpan STRIKE_THROUGH_SPAN = new StrikethroughSpan();
        tvRealPrice.setText(ArabicNumers.rep("234.99") + "\u0631\u06cc\u0627\u0644",
                TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable) tvRealPrice.getText();
        spannable.setSpan(STRIKE_THROUGH_SPAN, 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvRealPrice.setVisibility(View.VISIBLE);

        tvOff.setText(ArabicNumers.rep("15%"));
        tvOff.setVisibility(View.VISIBLE);
        boxOff.setVisibility(View.VISIBLE);
    }


    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // Unlike Billin2Activity, no preference is written here. Only the static Config fields are
        // set, and they end with the process below.
        Config.freeSituation = 1;
        Config.payFlag = true;

        // Launches SplashScreenActivity 100 ms later through AlarmManager with request code
        // 123456, then System.exit(0) ends this process.
        int mPendingIntentId = 123456;
        Intent i = new Intent(this, SplashScreenActivity.class);
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, i,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d("heyhey", "onPurchaseHistoryRestored->");
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

        // Errors appear in the inline status line instead of a dialog, and the text stays visible
        // after later actions.
        tvStatus.setVisibility(View.VISIBLE);
        tvStatus.setText("حدث خطأ في عملية الدفع");
        Log.d("heyhey", "onBillingError->" + "error code:" + errorCode);

        if (error == null)
            Log.d("heyhey", "onBillingError-> error is null");
        else
            Log.d("heyhey", "onBillingError-> erroe is not noll->" + error.getMessage());
    }

    @Override
    public void onBillingInitialized() {
        Log.d("heyhey", "onBillingInitialized->");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The processor sees purchase results first; only the results it does not handle reach the
        // superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        // Guarded because bp is assigned only in onCreate. release frees the billing connection.
        if (bp != null)
            bp.release();

        super.onDestroy();
    }
}
