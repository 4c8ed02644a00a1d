/*
 * Launch screen that settles today's study day and opens the next screen. onCreate creates the
 * billing processor, initializes ads, loads all day rows, the unfinished ones and the newest
 * finished one, and stores the total in Config.DAYS_OF_USER. It also schedules a once-only
 * reminder. Routing starts only in onBillingInitialized, which sets payment flags if any of the
 * three subscriptions is active. After 200 ms it picks or inserts today's day row, loads state,
 * level and words-per-day into Config, opens the level, topic or study screen according to the
 * state, and finishes.
 */
package co.midatix.brilliant;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.Conf.HTime;
import co.midatix.brilliant.Conf.UserState;
import co.midatix.brilliant.LocalNotif.MAlarmMAnager;
import co.midatix.brilliant.Models.DayModel;
import co.midatix.brilliant.Views.Main.StudyActivity;
import co.midatix.brilliant.Views.StartUp.ChooseLevelActivity;
import co.midatix.brilliant.Views.StartUp.ChooseTopicActivity;
import co.midatix.brilliant.sqlite.Database;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.google.android.gms.ads.MobileAds;

import java.util.ArrayList;
import java.util.Calendar;

public class SplashScreenActivity extends AppCompatActivity implements BillingProcessor.IBillingHandler {

    BillingProcessor billingProcessor;
    /**
     * Subscription product ids checked in onBillingInitialized; any one that is active marks the
     * user as paid.
     */
    public String[] skus = new String[]{"monthly", "six.months", "yearly"};
    boolean payFalg = false;

    TextView tvEnly;

    Database db;
    ArrayList<DayModel> days, unfinishedDays, finishedDays;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The constructor already binds to billing; a second bind would route the start twice.
        billingProcessor = new BillingProcessor(this, null, this);
        font();
        MobileAds.initialize(SplashScreenActivity.this, "ca-app-pub-0000000000000000~0000000000");

        db = new Database(this);
        db.useable();
        db.open();
        days = db.getDays("");
        // Counted before this launch may insert today's row, so on a first launch it is 0.
        Config.DAYS_OF_USER = days.size();
        unfinishedDays = db.getDays(" where finished = 0");
        // Descending id with limit 1 keeps only the newest finished day, which the routing code
        // reads when no day is unfinished.
        finishedDays = db.getDays(" where finished = 1 order by id desc limit 1");
        db.close();

        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorBluStatusBar));
        }

        setUpLocalNotif();
    }

    private void font() {
        Typeface typDa = Typeface.createFromAsset(getAssets(), "da_sb.ttf");
        tvEnly = (TextView) findViewById(R.id.tvEnly);
        tvEnly.setTypeface(typDa);
    }

    @Override
    public void onBillingInitialized() {
        for (int i = 0; i < skus.length; i++) {
            // The loop does not stop at the first match: each active SKU rewrites the same "true".
            // Nothing writes "false" when none is active, so a value stored earlier stays.
            if (billingProcessor.isSubscribed(skus[i])) {
                payFalg = true;
                HSp prefsHelper = new HSp(SplashScreenActivity.this);
                prefsHelper.saveToPreferences(Config.SP_FILE_PAYMENT, Config.SP_KEY_PAYMENT, "true");
            }
        }


        if (payFalg) {
            Config.freeSituation = 1;
            Config.payFlag = true;
        }


        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The lists used below are the snapshot taken in onCreate; they are not queried
                // again.
                int[] date = HTime.parseDate(HTime.getFullDate());

                // Three cases: no day rows means a first launch; any unfinished row resumes the
                // first one the query returned; otherwise the newest finished day is compared with
                // today.
                if (days.size() == 0) {
                    Log.d("heyhey", "SplashScreenActivity-> it wast user first time");
                    //it was user first time

                    DayModel dayModel = new DayModel();
                    dayModel.finished = 0;
                    dayModel.date = HTime.getFullDate();

                    db.open();
                    // insertDay's row id is narrowed to int and becomes TODAY_ID.
                    dayModel.id = (int) db.insertDay(dayModel);
                    db.close();

                    Config.SET_DAY(dayModel.id, dayModel.date);
                    // SET_STATE writes the preference before INIT_STATE below reads it back, so
                    // routing sees the new state.
                    Config.SET_STATE(UserState.FirstTime, SplashScreenActivity.this);

                } else if (unfinishedDays.size() != 0) {
                    Log.d("heyhey", "SplashScreenActivity-> you have a day to finish");
                    DayModel dayModel = unfinishedDays.get(0);
                    Config.SET_DAY(dayModel.id, dayModel.date);
                } else {
                    DayModel dayModel = finishedDays.get(0);
                    // A mismatch in year, month or day against p[0..2] counts as a new day. A full
                    // match keeps TODAY_ID on that finished row and leaves the stored state alone.
                    if (date[0] != dayModel.p[0] || date[1] != dayModel.p[1] || date[2] != dayModel.p[2]) {
                        Log.d("heyhey", "SplashScreenActivity-> it is a new day");
                        //its a new day

                        DayModel dayModel1 = new DayModel();
                        dayModel1.finished = 0;
                        dayModel1.date = HTime.getFullDate();

                        db.open();
                        dayModel1.id = (int) db.insertDay(dayModel1);
                        db.close();

                        Config.SET_DAY(dayModel1.id, dayModel1.date);
                        // A new day skips level and topic choice and starts at SelectingWords.
                        Config.SET_STATE(UserState.SelectingWords, SplashScreenActivity.this);

                    } else {
                        Log.d("heyhey", "SplashScreenActivity-> it is still today");
                        Config.SET_DAY(dayModel.id, dayModel.date);
                    }
                }


                // These loads must come after the branch above, because that branch may have just
                // written a new state.
                Config.INIT_STATE(SplashScreenActivity.this);
                Config.INIT_LEVEL(SplashScreenActivity.this);
                Config.INIT_WORDS_IN_DAY(SplashScreenActivity.this);
                Log.d("heyhey", "SplashScreenActivity-> the state is : " + Config.STATE.toString());
                // FirstTime and SelectingLevel both go to level choice and SelectingTopic goes to
                // topic choice; every other state opens StudyActivity.
                if (Config.STATE == UserState.SelectingLevel || Config.STATE == UserState.FirstTime) {
                    Intent intent = new Intent(SplashScreenActivity.this, ChooseLevelActivity.class);
                    intent.putExtra("source", "SplashScreenActivity");
                    startActivity(intent);
                } else if (Config.STATE == UserState.SelectingTopic) {
                    Intent intent = new Intent(SplashScreenActivity.this, ChooseTopicActivity.class);
                    intent.putExtra("source", "SplashScreenActivity");
                    startActivity(intent);
                } else {
                    startActivity(new Intent(SplashScreenActivity.this, StudyActivity.class));
                }

                // Finishing removes the splash, so Back from the next screen does not return here.
                finish();
            }
        }, 200);

    }

    private void setUpLocalNotif() {
        // schedules a one-time local notification for today at 19:00
        HSp prefsHelper = new HSp(this);
        // The flag is saved before the alarm is set, so scheduling is tried only once per
        // preference store. A trigger time already past today makes AlarmManager fire at once.
        String localNotif = prefsHelper.readFromPreferences("alarm", "has_set", "false");
        if (localNotif.equals("false")) {
            prefsHelper.saveToPreferences("alarm", "has_set", "true");

            DayModel dayModel = new DayModel();
            dayModel.date = HTime.getFullDate();
            int[] todayParts = HTime.parseDate(dayModel.date);

            PendingIntent pi;
            Intent intent1 = new Intent(this, MAlarmMAnager.class);
            // Request code 0 with flags 0 returns an existing matching broadcast PendingIntent for
            // MAlarmMAnager if there is one.
            pi = PendingIntent.getBroadcast(this, 0, intent1, 0);

            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();

            calendar.setTimeInMillis(System.currentTimeMillis());
            // clear resets every field, discarding the time set just above, so the set call below
            // fixes the exact time with zero seconds and milliseconds.
            calendar.clear();

            // parsed month is 1-based, Calendar months are 0-based
            calendar.set(todayParts[0], todayParts[1] - 1, todayParts[2], 19, 0);
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pi);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing processor sees the result first; only results it does not handle reach the
        // default handling.
        if (!billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        super.onDestroy();
    }

    /**
     * Purchases, billing errors and history restores are ignored; only onBillingInitialized drives
     * this screen.
     */
    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {

    }

    @Override
    public void onPurchaseHistoryRestored() {

    }
}
