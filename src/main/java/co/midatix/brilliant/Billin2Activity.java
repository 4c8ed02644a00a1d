/*
 * Shows three subscription plans with fixed Arabic labels for price, discount and word count, and
 * starts or restores a subscription through the anjlab BillingProcessor. onCreate binds the views
 * and click listeners, fills the labels, then creates and initializes the processor, which calls
 * back into this activity's IBillingHandler methods. Each tap on a plan or on restore first asks
 * checkRestore whether any of the three skus is already subscribed, and that check also stores the
 * paid flag in preferences. A completed purchase sets the paid state in Config and preferences and
 * then relaunches the app from SplashScreenActivity. A confirmed restore offers the same relaunch
 * through its dialog. onActivityResult must forward results to the processor, and onDestroy
 * releases it.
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
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import co.midatix.brilliant.Conf.ArabicNumers;
import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.Views.Dialog.OneItemDialog;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.appsee.Appsee;

public class Billin2Activity extends AppCompatActivity implements View.OnClickListener, BillingProcessor.IBillingHandler {
    /**
     * Billing client built in onCreate with a null license key argument and this activity as its
     * handler, and released in onDestroy.
     */
    BillingProcessor bp;
    private TextView tv1Price;
    private TextView tv6Price;
    private TextView tv12Price;
    private TextView tv1;
    private TextView tv6;
    private TextView tv12;

    /**
     * Hold the higher pre-discount prices for the 6- and 12-month plans; the 1-month plan has
     * none. For example, 234.99 is shown beside the 6-month price of 199.99.
     */
    private TextView tv6PriceNo;
    private TextView tv12PriceNo;

    private TextView tv6Diss;
    private TextView tv12Diss;
    private TextView tv1NumOver;
    private TextView tv6NumOver;
    private TextView tv12NumOver;

    private TextView tvRestore;
    private RelativeLayout lly1;
    private RelativeLayout lly6;
    private RelativeLayout lly12;
    private ProgressBar pbRestore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing2);

        // initIds must run before init, because init writes text into the views found there; in
        // the other order every field would still be null.
        initIds();
        init();

        // The processor reports back through the IBillingHandler methods below.
        // onBillingInitialized only logs, so clicks do not wait for initialization to finish.
        bp = new BillingProcessor(this, null, this);
        bp.initialize();
        // Appsee session recording starts only when this Config flag is set.
        if (Config.recordOrNot) {
            Appsee.start();
        }

    }

    /**
     * Prices and counts are hard-coded here, not read from the store, and every string passes
     * through ArabicNumers.rep before display. For example, the 6-month plan shows 199.99 against
     * 234.99, labelled 15%.
     */
    private void init() {
        tv1.setText(ArabicNumers.rep("1\nاشهر"));
        tv6.setText(ArabicNumers.rep("6\nاشهر"));
        tv12.setText(ArabicNumers.rep("12\nاشهر"));

        tv1NumOver.setText(ArabicNumers.rep("تعلم 300+ كلمة"));
        tv6NumOver.setText(ArabicNumers.rep("تعلم 2000+ كلمة"));
        tv12NumOver.setText(ArabicNumers.rep("تعلم 4000+ كلمة"));

        tv1Price.setText(ArabicNumers.rep("38.99 \u0631\u06cc\u0627\u0644"));
        tv6Price.setText(ArabicNumers.rep("199.99 \u0631\u06cc\u0627\u0644"));
        tv12Price.setText(ArabicNumers.rep("349.99 \u0631\u06cc\u0627\u0644"));

        tv6PriceNo.setText(ArabicNumers.rep("234.99 \u0631\u06cc\u0627\u0644"));
        tv12PriceNo.setText(ArabicNumers.rep("466.99 \u0631\u06cc\u0627\u0644"));

        tv6Diss.setText(ArabicNumers.rep("15% خصم"));
        tv12Diss.setText(ArabicNumers.rep("25% خصم"));


    }


    /**
     * Looks up every view by id and wires the restore label and the three plan layouts to onClick.
     * The restore progress bar starts hidden, and nothing in this class shows it again.
     */
    private void initIds() {
        tv1Price = findViewById(R.id.tv1Price);
        tv6Price = findViewById(R.id.tv6Price);
        tv12Price = findViewById(R.id.tv12Price);

        tv1 = findViewById(R.id.e1_tv);
        tv6 = findViewById(R.id.e6_tv);
        tv12 = findViewById(R.id.e12_tv);

        tv6PriceNo = findViewById(R.id.tv6PriceNo);
        tv12PriceNo = findViewById(R.id.tv12PriceNo);

        tv6Diss = findViewById(R.id.tv6Diss);
        tv12Diss = findViewById(R.id.tv12Diss);

        tv1NumOver = findViewById(R.id.tv1NumOver);
        tv6NumOver = findViewById(R.id.tv6NumOver);
        tv12NumOver = findViewById(R.id.tv12NumOver);


        tvRestore = findViewById(R.id.tvRestore);
        tvRestore.setOnClickListener(this::onClick);
        pbRestore = findViewById(R.id.pbRestore);
        pbRestore.setVisibility(View.GONE);

        lly1 = findViewById(R.id.lly1);
        lly6 = findViewById(R.id.lly6);
        lly12 = findViewById(R.id.lly12);
        lly1.setOnClickListener(this::onClick);
        lly6.setOnClickListener(this::onClick);
        lly12.setOnClickListener(this::onClick);
    }

    //انتخاب اشتراک
    public String[] skus = {"monthly", "six.months", "yearly"};

    @Override
    public void onClick(View v) {
        // Restore path: on an active subscription, pressing OK in the success dialog restarts the
        // app. Otherwise the failure dialog is shown.
        if (v.getId() == R.id.tvRestore) {
            if (checkRestore()) {
                OneItemDialog d = new OneItemDialog(this);
                d.listener = new OneItemDialog.InfoDialogListener() {
                    @Override
                    public void okOk() {
                        restartApp();
                    }
                };
                d.show("استعادة الاشتراك كان ناجحا. الآن إعادة تشغيل التطبيق", false);

            }
            //no active subscription found: show an error
            else {
                OneItemDialog d = new OneItemDialog(this);
                // The failure dialog is given type -1, unlike the success dialog above.
                d.setType(-1);
                d.show("حدث خطأ في عملية الدفع أو انتهت صلاحية الاشتراك", false);

            }
        } else if (v.getId() == R.id.lly1) {
            // Each plan tap refuses to buy while any sku is already active and shows the
            // already-subscribed dialog instead. The check also refreshes the stored paid flag.
            if (checkRestore())
                showYouHaveSubsDialog();
            else
                bp.subscribe(this, skus[0]);

        } else if (v.getId() == R.id.lly6) {
            if (checkRestore())
                showYouHaveSubsDialog();
            else
                bp.subscribe(this, skus[1]);

        } else if (v.getId() == R.id.lly12) {
            if (checkRestore())
                showYouHaveSubsDialog();
            else
                bp.subscribe(this, skus[2]);

        }
    }

    private void showYouHaveSubsDialog() {
        new OneItemDialog(this).show("أنت مشترك في التطبيق بالفعل", false);
    }

    /**
     * Returns true when at least one sku is subscribed according to the processor. The loop does
     * not stop at the first hit, so each active sku rewrites "isPaid"="true" under "pay". With no
     * active sku nothing is written, and the stored value is left as it was.
     */
    private boolean checkRestore() {
        boolean avalibleSubscriptoin = false;
        for (int i = 0; i < skus.length; i++) {
            boolean f = bp.isSubscribed(skus[i]);
            if (f) {
                HSp pr = new HSp(this);
                pr.saveToPreferences("pay", "isPaid", "true");
                avalibleSubscriptoin = true;
            }
        }
        return avalibleSubscriptoin;
    }


    /**
     * Schedules SplashScreenActivity to launch 100 ms from now through AlarmManager, then ends the
     * process with System.exit(0), so nothing after the call runs. FLAG_CANCEL_CURRENT replaces
     * any earlier pending intent with request code 123456.
     */
    private void restartApp() {
        Intent i = new Intent(this, SplashScreenActivity.class);
        int mPendingIntentId = 123456;
        PendingIntent mPendingIntent = PendingIntent.getActivity(this, mPendingIntentId, i,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager mgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
        System.exit(0);
    }


    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // The Config fields are static and are lost when restartApp exits the process. Only the
        // saved preference survives into the relaunched app.
        Config.freeSituation = 1;
        Config.payFlag = true;
        HSp pr = new HSp(this);
        pr.saveToPreferences("pay", "isPaid", "true");
        restartApp();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Log.d("heyhey", "onPurchaseHistoryRestored->");
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        // Any billing error, including one from subscribe, shows the payment-error dialog and logs
        // the code and message.
        OneItemDialog d = new OneItemDialog(this);
        d.setType(-1);
        d.show("حدث خطأ في عملية الدفع", false);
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
