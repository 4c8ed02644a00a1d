/*
 * Runs the app's main five-tab screen, where the pager cannot be swiped and changes page only
 * through activeOneItem, which also underlines the chosen menu item. onCreate loads the stored
 * user state through Config, picks the starting tab from it, and shows a widget dialog until the
 * user accepts it. Each onStart fetches remote config and copies the values into fields and Config
 * statics, then may run the payment check and the update prompt. The adapter creates the page
 * fragments and keeps references in fields so that page-selection callbacks can refresh them, and
 * those fields stay null until their page has been built.
 */
package co.midatix.brilliant.Views.Main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import co.midatix.brilliant.Billin2Activity;
import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.Conf.HTime;
import co.midatix.brilliant.Conf.UserState;
import co.midatix.brilliant.CustomView.CustomViewPager;
import co.midatix.brilliant.Models.DayModel;
import co.midatix.brilliant.Models.WordModel;
import co.midatix.brilliant.R;
import co.midatix.brilliant.Views.Buy.BuyDialog;
import co.midatix.brilliant.Views.Dialog.UpdateDialog;
import co.midatix.brilliant.Views.Dialog.WidgetDialog;
import co.midatix.brilliant.Views.Main.Fragments.ChartFragment;
import co.midatix.brilliant.Views.Main.Fragments.NewWordFragment;
import co.midatix.brilliant.Views.Main.Fragments.SettingFragment;
import co.midatix.brilliant.Views.Main.Fragments.StarFragment;
import co.midatix.brilliant.Views.Main.Fragments.StudyFragment;
import co.midatix.brilliant.sqlite.Database;

import com.appsee.Appsee;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;

public class StudyActivity extends AppCompatActivity implements View.OnClickListener {

    CustomViewPager vp;
    CustomPagerAdapter vpAdapter;
    /**
     * False makes every tab change jump straight to the page without the scroll animation.
     */
    boolean vpSwipeAnimation = false;
    LinearLayout Menu0, Menu1, Menu2, Menu3, Menu4;
    View Menu0Line, Menu1Line, Menu2Line, Menu3Line, Menu4Line;
    FirebaseRemoteConfig mFirebaseRemoteConfig;
    FirebaseRemoteConfigSettings configSettings;
    /**
     * These defaults stay in use until a fetch completes; showUpdateDialog parses versionFireBase
     * as an integer, and checkPayment compares day counts against the two numbers.
     */
    String versionFireBase = "1";
    int smallerNumberFireBase = 7;
    int biggerNumberFireBase = 27;


    /**
     * Set in CustomPagerAdapter.getItem and null before that, which is why every caller checks for
     * null first.
     */
    NewWordFragment newWordFragment = null;
    StudyFragment studyF = null;
    private StarFragment starFragment = null;

    private HSp sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_study);
        // This must run before onStart, because fetchVersion reads mFirebaseRemoteConfig and its
        // settings.
        initRemoteConfig();

        // Loads Config.STATE, which the starting-tab choice below reads.
        Config.INIT_STATE(this);
        sp = new HSp(this);


        //FCM
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(@NonNull Task<InstanceIdResult> task) {
                        // A failed token request is ignored and nothing else depends on its
                        // result.
                        if (!task.isSuccessful()) {
                            return;
                        }

                        // Log without exposing the token itself
                        Log.d("heyhey", "FCM Token received");
                    }
                });



        Menu0 = (LinearLayout) findViewById(R.id.Menu0);
        Menu1 = (LinearLayout) findViewById(R.id.Menu1);
        Menu2 = (LinearLayout) findViewById(R.id.Menu2);
        Menu3 = (LinearLayout) findViewById(R.id.Menu3);
        Menu4 = (LinearLayout) findViewById(R.id.Menu4);

        Menu0.setOnClickListener(this);
        Menu1.setOnClickListener(this);
        Menu2.setOnClickListener(this);
        Menu3.setOnClickListener(this);
        Menu4.setOnClickListener(this);

        Menu0Line = findViewById(R.id.Menu0Line);
        Menu1Line = findViewById(R.id.Menu1Line);
        Menu2Line = findViewById(R.id.Menu2Line);
        Menu3Line = findViewById(R.id.Menu3Line);
        Menu4Line = findViewById(R.id.Menu4Line);

        vpAdapter = new CustomPagerAdapter(getSupportFragmentManager());
        vp = (CustomViewPager) findViewById(R.id.vp);
        // With paging off, only activeOneItem changes pages; the offscreen limit of 1 keeps the
        // pages next to the current one alive.
        vp.setPagingEnabled(false);
        vp.setOffscreenPageLimit(1);
        vp.setAdapter(vpAdapter);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Calls back into activeOneItem, which calls setCurrentItem on the page that is
                // already current; ViewPager does not fire onPageSelected again for the same item,
                // so this does not loop.
                activeOneItem(position);

                // Page 2 reruns the new-word checks, page 3 reloads starred items and page 0
                // restarts the study view; each call is skipped while its fragment is still null.
                if (position == 2)
                    onNewWordsStart();
                else if (position == 3) {
                    if (starFragment != null)
                        starFragment.refresh();
                }
                else if (position == 0)
                    if (studyF != null)
                        studyF.customOnStart();
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        /**
         * according to the status, show the starting tab
         */
        if (Config.STATE == UserState.RedyToLearn || Config.STATE == UserState.SelectingWords) {
            // If the state matches none of the branches, no underline is set by code and the pager
            // stays on its first page.
            activeOneItem(2);
        } else if ((Config.STATE.ordinal() >= 4 && Config.STATE.ordinal() <= 7) || (Config.STATE.ordinal() >= 12 && Config.STATE.ordinal() <= 15)) {
            activeOneItem(0);
        } else if (Config.STATE == UserState.NoMoreForToday) {
            activeOneItem(1);
        }
        checkShowWidgetGif();
    }

    private void checkShowWidgetGif() {

        // The flag is stored as the string "true" or "false" and defaults to "true", so the dialog
        // appears on every create until OK is pressed.
        String showGif = sp.readFromPreferences("widget", "show_gif", "true");
        if (showGif.equals("true")) {

            WidgetDialog widgetDialog = new WidgetDialog(this);

            widgetDialog.listener = new WidgetDialog.WidgetDialogListener() {
                @Override
                public void onOkCliced() {
                    sp.saveToPreferences("widget", "show_gif", "false");
                }
            };

            widgetDialog.show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        fetchVersion();
        // A RedyToLearn state is saved as SelectingWords and the new-words tab is shown, so on a
        // fresh launch both onCreate and onStart select tab 2.
        if (Config.STATE == UserState.RedyToLearn) {
            Config.SET_STATE(UserState.SelectingWords, this);
            activeOneItem(2);
        }
    }

    @Override
    public void onClick(View v) {

        // Menu ids map to page indexes 0 to 4 in layout order.
        if (v.getId() == R.id.Menu0) {
            activeOneItem(0);
        } else if (v.getId() == R.id.Menu1) {
            activeOneItem(1);
        } else if (v.getId() == R.id.Menu2) {
            activeOneItem(2);
        } else if (v.getId() == R.id.Menu3) {
            activeOneItem(3);
        } else if (v.getId() == R.id.Menu4) {
            activeOneItem(4);
        }
    }

    /**
     * marks the selected menu item and shows its page
     *
     * @param selected
     */
    void activeOneItem(int selected) {
        // All underlines are hidden first and at most one is shown again; a value outside 0–4
        // leaves every line hidden and the page unchanged.
        Menu0Line.setVisibility(View.GONE);
        Menu1Line.setVisibility(View.GONE);
        Menu2Line.setVisibility(View.GONE);
        Menu3Line.setVisibility(View.GONE);
        Menu4Line.setVisibility(View.GONE);
        if (selected == 0) {
            Menu0Line.setVisibility(View.VISIBLE);
            vp.setCurrentItem(0, vpSwipeAnimation);
        }
        if (selected == 1) {
            Menu1Line.setVisibility(View.VISIBLE);
            vp.setCurrentItem(1, vpSwipeAnimation);
        }
        if (selected == 2) {
            Menu2Line.setVisibility(View.VISIBLE);
            vp.setCurrentItem(2, vpSwipeAnimation);

        }
        if (selected == 3) {
            Menu3Line.setVisibility(View.VISIBLE);
            vp.setCurrentItem(3, vpSwipeAnimation);

        }
        if (selected == 4) {
            Menu4Line.setVisibility(View.VISIBLE);
            vp.setCurrentItem(4, vpSwipeAnimation);

        }
    }

    /**
     * Chooses one of four states for the new-words fragment, checking them in order: no more for
     * today, no words in the selected categories, a mission to finish, then normal.
     */
    void onNewWordsStart() {
        if (Config.STATE == UserState.NoMoreForToday) {
            if (newWordFragment != null) {
                newWordFragment.noWordsForToday();
            }
        } else {
            Database database = new Database(this);
            database.open();
            // Selects enabled, unskipped words at Config.LEVEL from topics that are both selected
            // and enabled; the database is closed before any fragment call.
            ArrayList<WordModel> allWords = database.getWords(" where topic in (select id from topic where selected =1 and enabled =1) and level = " + Config.LEVEL + " and skipped = 0 and enabled = 1");
            database.close();
            if (allWords.size() == 0) {
                if (newWordFragment != null) {
                    newWordFragment.noWordsWithThisCats();
                }
            } else {
                // Words exist at this point; for example, a state with ordinal 5 shows
                // missionToComplete, while ordinal 8 shows normal.
                if (Config.STATE.ordinal() >= 4 && Config.STATE.ordinal() <= 7 || (Config.STATE.ordinal() >= 12 && Config.STATE.ordinal() <= 15)) {
                    if (newWordFragment != null) {
                        newWordFragment.missionToComplete();
                    }
                } else {
                    if (newWordFragment != null) {
                        newWordFragment.normal();
                    }
                }
            }
        }
    }


    private class CustomPagerAdapter extends FragmentPagerAdapter {
        public CustomPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Matches the five menu items and the five cases in getItem.
            return 5;
        }

        @Override
        public Fragment getItem(int position) {

            switch (position) {
                case 0:
                    // Keeps the reference for onPageSelected and connects the listener so the
                    // study page can send the user to the word-selection tab.
                    studyF = StudyFragment.newInstance("", "");

                    studyF.listener = new StudyFragment.StudyFragmentInterface() {
                        @Override
                        public void onUserHaveToChooseWordsFirst() {
                            activeOneItem(2);
                        }
                    };

                    return studyF;
                case 1:
                    return ChartFragment.newInstance("", "");
                case 2:

                    newWordFragment = NewWordFragment.newInstance("", "");
                    // Finishing word selection switches to the study tab, and the fragment can
                    // also request any tab directly.
                    newWordFragment.setListener(new NewWordFragment.NewWordsInterface() {
                        @Override
                        public void onWordsChoseFinished() {
                            activeOneItem(0);
                        }

                        @Override
                        public void activeTab(int tab) {
                            activeOneItem(tab);

                        }
                    });
                    return newWordFragment;
                case 3:
                    starFragment = StarFragment.newInstance("", "");
                    return starFragment;
                case 4:
                    return SettingFragment.newInstance("", "");
            }
            // Only reached for a position outside 0–4, which getCount never produces.
            return null;
        }
    }


    public void initRemoteConfig() {
        mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();
        configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setDeveloperModeEnabled(false)
                .build();
        mFirebaseRemoteConfig.setConfigSettings(configSettings);
        // Until a fetch is activated, the getters in fetchVersion return the values from this XML.
        mFirebaseRemoteConfig.setDefaults(R.xml.configdefaults);
    }

    public void fetchVersion() {

        long cacheExpiration = 3600; // 1 hour in seconds.
        // If your app is using developer mode, cacheExpiration is set to 0, so each fetch will
        // retrieve values from the service.
        if (mFirebaseRemoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled()) {
            cacheExpiration = 0;
        }

        mFirebaseRemoteConfig.fetch(cacheExpiration)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {
                        // On failure the values are still read below, giving the defaults or the
                        // last activated values.
                        if (task.isSuccessful()) {
                            mFirebaseRemoteConfig.activateFetched();
                        }
                        versionFireBase = mFirebaseRemoteConfig.getString("app_v");
                        // The double-to-int cast truncates, so 27.9 becomes 27.
                        biggerNumberFireBase = (int) mFirebaseRemoteConfig.getDouble("app_day_with_ads");
                        smallerNumberFireBase = (int) mFirebaseRemoteConfig.getDouble("app_day_free");

                        Config.level1 = mFirebaseRemoteConfig.getString("level_1_tests");
                        Config.level2 = mFirebaseRemoteConfig.getString("level_2_tests");
                        Config.level3 = mFirebaseRemoteConfig.getString("level_3_tests");
                        Config.level4 = mFirebaseRemoteConfig.getString("level_4_tests");
                        Config.level5 = mFirebaseRemoteConfig.getString("level_5_tests");

                        Config.DAYS_OF_USER_FIREBASE = (int) mFirebaseRemoteConfig.getDouble("show_rate_after_x_use");

                        int isRunVideoRecorder = (int) mFirebaseRemoteConfig.getDouble("record_or_not");
                        // Only the value 1 turns recording on and starts it; any other value
                        // leaves it off.
                        if (isRunVideoRecorder == 1) {
                            Config.recordOrNot = true;
                            Appsee.start();
                        } else {
                            Config.recordOrNot = false;
                        }

                        // Config.showPeyment becomes false when the buy dialog is cancelled, so
                        // later fetches skip the payment check.
                        if (Config.showPeyment) {
                            checkPayment();
                        }

                        // Runs after every fetch whether it succeeded or not, so the update prompt
                        // can appear on each onStart.
                        showUpdateDialog();
                    }
                });
    }

    private void showUpdateDialog() {

        // Both strings must be integers; for example, a remote "5" against a local "4" shows the
        // dialog, and an equal or lower value shows nothing.
        if (Integer.parseInt(versionFireBase) > Integer.parseInt(Config.APP_VERSION)) {

            UpdateDialog updateDialog = new UpdateDialog(this);
            updateDialog.listener = new UpdateDialog.UpdateDialogListener() {
                @Override
                public void onUpdateCliced() {
                    try {
                        // Tries the store app URI first; if no activity can handle it, the catch
                        // opens the same listing as a web page.
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + "co.hyber.brilliant" + "")));
                    } catch (android.content.ActivityNotFoundException anfe) {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + "co.hyber.brilliant")));
                    }
                }
            };
            updateDialog.show();
        }

    }

    private void checkPayment() {

        // Runs only for users who have not paid.
        if (!Config.payFlag) {
            //NO Payment
            Database h = new Database(this);
            h.open();
            // The row with the lowest id supplies the start date, so at least one day row must
            // exist for get(0).
            ArrayList<DayModel> tmp = h.getDays("order by id limit 1");
            // With the defaults 7 and 27, a gap of 5 days gives 1 (free), 10 gives 0 and 30 gives
            // -1.
            int daysBetweenDates = (int) HTime.getDaysBetweenDates(tmp.get(0).date, HTime.getFullDate());

            if (daysBetweenDates > biggerNumberFireBase) {
                Config.freeSituation = -1;
            } else if (daysBetweenDates > smallerNumberFireBase) {
                Config.freeSituation = 0;
            } else {
                Config.freeSituation = 1;
            }

            // Both 0 and -1 open the same buy dialog; 1 opens nothing.
            if (Config.freeSituation == 0) {
                paymentBuyDialog();
            } else if (Config.freeSituation == -1) {
                paymentBuyDialog();
            }

        }
    }

    void paymentBuyDialog() {

        // Cleared when the dialog is cancelled, and because the flag is static it stays cleared
        // for the rest of the process.
        if (Config.ShowBuyDialog) {

            final BuyDialog buyDialog = new BuyDialog(StudyActivity.this);
            buyDialog.listener = new BuyDialog.BuyDialogListener() {
                @Override
                public void onBuyClicked() {
                    // Buying moves on to the billing activity.
                    paymentPurchaseDialog();
                }

                @Override
                public void onCancelClicked() {
                    // Turns off both the payment check and the buy dialog, so neither is shown
                    // again after later fetches.
                    Config.showPeyment = false;
                    Config.ShowBuyDialog = false;
                }
            };


            buyDialog.show(false);
        }

    }

    void paymentPurchaseDialog() {
        Intent intent=new Intent(this, Billin2Activity.class);
        startActivity(intent);

    }

}
