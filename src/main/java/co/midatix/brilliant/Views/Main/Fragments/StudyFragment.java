/*
 * Shows the current batch of up to four words as spelling and translation rows, and starts the
 * matching test activity when Next is pressed. There are three study modes, learning today's words
 * by Config.STATE, a G5 review of past days' words by Config.G5State, and a remind session by
 * RemidConfig.RemindState. Each onStart hides the rows and calls finalCheck, which picks the mode
 * from those static flags, loads words and either shows them or moves on. The end of the day leads
 * to an interstitial or switchToG5Words, and an empty G5 leads to remind. Skip moves the state one
 * step and reruns finalCheck, while setCsp and visibleSkipBtn mirror the state into the progress
 * bar and Skip button.
 */
package co.midatix.brilliant.Views.Main.Fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.Conf.UserState;
import co.midatix.brilliant.CustomView.CircularProgressBar;
import co.midatix.brilliant.CustomView.CustomLinearProgressBar;
import co.midatix.brilliant.Models.DayModel;
import co.midatix.brilliant.Models.WordModel;
import co.midatix.brilliant.R;
import co.midatix.brilliant.Views.Dialog.DialogNativeAds;
import co.midatix.brilliant.Views.Dialog.OneItemDialog;
import co.midatix.brilliant.Views.Learning.GetWordsList;
import co.midatix.brilliant.Views.Learning.RemidConfig;
import co.midatix.brilliant.Views.Learning.Test4AnswersActivity;
import co.midatix.brilliant.Views.Learning.TestListenActivity;
import co.midatix.brilliant.Views.Learning.TestWriteActivity;
import co.midatix.brilliant.sqlite.Database;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

/**
 * Acts as the click listener for btnNext and btnSkip, both wired in initIds, and tells them apart
 * by view id in onClick. The mode flags it reads and writes are static fields of Config and
 * RemidConfig, so they outlive this fragment instance.
 */
public class StudyFragment extends Fragment implements View.OnClickListener {


    /**
     * Copied from the arguments bundle in onCreate under the keys newInstance writes.
     */
    private String mParam1;
    private String mParam2;
    /**
     * Root view inflated in onCreateView; every findViewById in this class goes through it, so
     * view-touching methods need onCreateView to have run first.
     */
    View v;
    HSp sp;
    Handler handler;
    LinearLayout  containerStudy,containerRateUs,btnRateUs;
    LinearLayout lly1, lly2, lly3, lly4,btnNext,btnSkip;
    View line1, line2, line3;
    TextView tvNext, a1, a2, a3, a4, w1, w2, w3, w4;
    CustomLinearProgressBar csp;
    ArrayList<WordModel> words;
    CircularProgressBar cb;
    /**
     * Delay in milliseconds passed to handler.postDelayed before the choose-words dialog opens.
     */
    public final int timeOpenDialog = 100;
    /**
     * Cleared when the interstitial is shown in checkAdsG5OrRemind so a native ad loaded
     * afterwards does not pop a second dialog; nothing in this class sets it back to true.
     */
    boolean flagAdNAtive = true;
    /**
     * Built and loaded in initAds; its close callback is what moves the flow on to G5 words after
     * the ad.
     */
    private InterstitialAd mInterstitialAd;

    public StudyFragment() {
    }

    /**
     * Stores both values under "param1" and "param2", the same keys onCreate reads back.
     */
    public static StudyFragment newInstance(String param1, String param2) {
        StudyFragment fragment = new StudyFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString("param1");
            mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment


        v = inflater.inflate(R.layout.fragment_study, container, false);
        sp=new HSp(getContext());
        handler = new Handler();
        cb = (CircularProgressBar) v.findViewById(R.id.cb);
        // initIds must run before visibleSkipBtn, which reads btnSkip, and initAds before any path
        // that reaches checkAdsG5OrRemind; the word lookup itself is left to onStart.
        initIds();
        initAds();
        visibleSkipBtn();
        return v;
    }
    /**
     * Below the Config.DAYS_OF_USER_FIREBASE threshold the layout is left as it is. At or above
     * it, the stored "has_rated" flag, read with "false" passed as the third argument, decides
     * between the rate panel and the study panel.
     */
    private void checkStateNormalOrRate() {
        if(Config.DAYS_OF_USER>=Config.DAYS_OF_USER_FIREBASE) {
            String state= new HSp(getContext()).readFromPreferences("rate","has_rated","false");
            if(state.equals("false")){
                stateRate();
            }else{
                stateNormal();
            }
        }
    }

    //With the program whether remind or G5 or Normal learning show data
    public void finalCheck() {
        // Remind is checked first, then G5, then plain learning, so a remind session takes
        // priority even if Config.G5 is also set.
        if (RemidConfig.Remind) {

            checkStateNormalOrRate();
            tvNext.setText(R.string.sReview);

            log("finalCheck()-> i am in remind state");
            // A Skip press sets Config.skip; in remind mode the skip is handed to RemidConfig.skip
            // before the words are fetched.
            if (Config.skip) {
                log("finalCheck()-> i am in remind state in skip if");
                RemidConfig.skip();
            }
            //Adding words with remind conditions
            words = getRemindWords();

            // new ArrayList copies the list, so later changes to words do not alter
            // RemidConfig.current.
            RemidConfig.current = new ArrayList<>(words);
            // An empty result ends remind, clears RemidConfig and tries G5; the return skips
            // setCsp and visibleSkipBtn here, which the nested finalCheck reached through
            // switchToG5Words runs instead.
            if (words.size() <= 0) {
                log("finalCheck()-> i am in remind state and size < 0");
                //Remind session has finished, move on to the G5 words
                RemidConfig.Remind = false;
                RemidConfig.removeAll();
                    switchToG5Words();
                return;

            } else {
                log("finalCheck()-> i am in remind state and size is > 0");
                showData();
            }
        } else if (Config.G5) {
            checkStateNormalOrRate();
            tvNext.setText(R.string.sReview);
            log("finalCheck()-> i am in g5 state");
            // After a skip, onClick has already raised Config.G5State, so the words for that state
            // are read once directly, without the forward search findWordsInG5 does, and the
            // result may be empty.
            if (Config.skip) {
                log("finalCheck()-> i am in g5 state and skip is true");
                Config.skip = false;
                Database  database = new Database(getContext());
                database.open();
                words = GetWordsList.getPastDaysWords(getContext(), database);
                database.close();

            } else {
                log("finalCheck()-> i am in g5 state and skip is false");
                //Get the words based on g5 state progress
                words = findWordsInG5();

            }
            // findWordsInG5 only comes back empty after G5State reached 9, and a skipped read can
            // also be empty; either way the G5 session ends and the remind session starts, when
            // words were picked today.
            if (words == null || words.size() <= 0) {
                log("finalCheck()-> i am in g5 state and size of liset is < 0");
                // Both branches end G5 and hand over to switchToRemidWords; they differ only in
                // the log line.
                if(Config.G5State==9){
                    Config.G5=false;
                    switchToRemidWords();
                log("finalCheck()-> i am in g5 state and state is 9");
            }else{
                    Config.G5=false;
                    switchToRemidWords();
                    log("finalCheck()-> i am in g5 state and state is not 9");
                }
            } else {
                log("finalCheck()-> i am in g5 state and size of list is > 0");
                showData();
            }
        } else if (!Config.G5) {
            log("finalCheck()-> i am in learning state");

            if (Config.STATE == UserState.SelectingWords) {
                //Nothing to show until the user has selected words

            } else if (Config.STATE == UserState.RedyToLearn) {
                //Mark that the user is now selecting words
                Config.SET_STATE(UserState.SelectingWords, getContext());

            } else if (Config.STATE == UserState.EndToday) {
                log("finalCheck()-> i am in learning state and its end today");
                // Marks the day finished, then moves the state to NoMoreForToday so a later
                // finalCheck takes the next branch and does not mark the day again, then shows the
                // ad or goes to G5.
                endToday();
                Config.SET_STATE(UserState.NoMoreForToday,getContext());
                checkAdsG5OrRemind();


            } else if (Config.STATE == UserState.NoMoreForToday) {
                log("finalCheck()-> i am in learning state and its no more for today");
                //Nothing left for today, show an ad or move on to G5/remind words
                checkAdsG5OrRemind();

            } else {
                // After a skip, onClick has already moved Config.STATE; today's words for that
                // state are read once, without the forward search in findWordsInToday, so the list
                // may be empty.
                if(Config.skip){
                    log("finalCheck()-> i am in learning state and skip is true");
                    Config.skip=false;

                    Database database = new Database(getContext());
                    database.open();

                    words=GetWordsList.getTodayWords(getContext(),database);

                    database.close();

                }else {
                    log("finalCheck()-> i am in learning state and skip is false");
                    //Get words based on our stat progress
                    words = findWordsInToday();
                }



                // Only an empty list with STATE at EndToday, which findWordsInToday reaches when
                // its search runs out, ends the day here. Any other empty list, such as one from a
                // skip read, leaves the rows as they were because showData is not called.
                if (words == null || words.size() <= 0) {
                    log("finalCheck()-> i am in learning state and size is < 0");
                    if (Config.STATE == UserState.EndToday) {
                        log("finalCheck()-> i am in learning state and size < 0 and endtoday");
                        endToday();
                        Config.SET_STATE(UserState.NoMoreForToday, getContext());
                        checkAdsG5OrRemind();

                    }


                } else {
                    log("finalCheck()-> i am in learning state and sze is > 0");
                    showData();
                }

            }
        }


        // Runs after every branch except the empty-remind return, so the bar and Skip button
        // follow whatever state the branch left.
        setCsp();
        visibleSkipBtn();

    }

    /**
     * Writes "has_rated" as "true" before the panel is shown, so with the stored flag the rate
     * panel comes up only once. The button opens the store listing by market URI and falls back to
     * the web URL when no app handles that intent.
     */
    private void stateRate() {
        sp.saveToPreferences("rate", "has_rated","true");
        containerRateUs=(LinearLayout)v.findViewById(R.id.containerRateUs);
        containerStudy=(LinearLayout)v.findViewById(R.id.containerStydy);

        containerRateUs.setVisibility(View.VISIBLE);
        containerStudy.setVisibility(View.GONE);
        btnRateUs=(LinearLayout)v.findViewById(R.id.btnRateUs);
        btnRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=co.hyber.brilliant")));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=co.hyber.brilliant")));
                }
                // Switches back to the study panel 2000 ms after the store was opened, so the
                // fragment is in its normal state when the user returns.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        stateNormal();
                    }
                },2000);

            }
        });

    }

    /**
     * Looks both containers up again on each call because they are not found in initIds.
     */
    private void stateNormal() {
        containerRateUs=(LinearLayout)v.findViewById(R.id.containerRateUs);
        containerStudy=(LinearLayout)v.findViewById(R.id.containerStydy);

        containerRateUs.setVisibility(View.GONE);
        containerStudy.setVisibility(View.VISIBLE);
    }
    /**
     * Turns G5 off and starts remind at state 1. It reruns finalCheck only when RemidConfig.words
     * has entries after RemidConfig.set, so with no words the call just leaves both modes off.
     */
    void switchToRemidWords() {
        Config.G5 = false;
        RemidConfig.Remind = true;
        RemidConfig.RemindState = 1;
        RemidConfig.set(getContext());
        // Without words picked today there is nothing to remind: remind stays off, since its
        // finalCheck would find no words and come back here through switchToG5Words without end.
        RemidConfig.Remind = RemidConfig.words.size() > 0;
        if (RemidConfig.Remind) finalCheck();
    }

    /**
     * findWordsInG5 may move Config.G5State forward while it searches, and the list it returns is
     * only used for the size test. On a hit the state is put back to 1 and finalCheck searches
     * again from there. On a miss, remind starts only once STATE is NoMoreForToday; otherwise
     * nothing changes.
     */
    void switchToG5Words() {
        ArrayList<WordModel> l = findWordsInG5();
        if (l.size() != 0) {
            log("checkG5OrRemind()-> l size is != 0");
            RemidConfig.Remind = false;
            Config.G5 = true;
            Config.G5State = 1;
            finalCheck();
        } else {

            if (Config.STATE == UserState.NoMoreForToday) {
                log("checkG5OrRemind()-> no more for today and show the remind dialog");
                switchToRemidWords();
            }
        }
    }
    /**
     * Implemented by the host through the public listener field, which stays null unless set; the
     * dialog callback checks for null before calling it.
     */
    public interface StudyFragmentInterface {
        void onUserHaveToChooseWordsFirst();
    }

    public StudyFragmentInterface listener=null;
    @Override
    public void onClick(View view) {
        // tickReads runs first, then findWordsInToday is called for its effect on Config.STATE
        // through stateControllUnit; the list it returns is not kept here.
        if (view.getId() == R.id.btnNext) {

            GetWordsList.tickReads(getContext());
            findWordsInToday();
            // With freeSituation at -1 no test activity is started.
            if (Config.freeSituation == -1) {

            } else {
                // Remind and G5 use the same mapping. States 1 and 2 open the four-answer test
                // forward, 3 and 4 open it with reverse set to true, 5 and 6 open the writing
                // test, and 7 and 8 open the listening test. Any other state opens nothing.
                if (RemidConfig.Remind) {
                    if (RemidConfig.RemindState == 1) {


                        Intent intent = new Intent(getContext(), Test4AnswersActivity.class);
                        intent.putExtra("reverse", false);

                        startActivity(intent);

                    } else if (RemidConfig.RemindState == 2) {


                        Intent intent = new Intent(getContext(), Test4AnswersActivity.class);
                        intent.putExtra("reverse", false);

                        startActivity(intent);

                    } else if (RemidConfig.RemindState == 3) {

                        Intent intent = new Intent(getContext(), Test4AnswersActivity.class);
                        intent.putExtra("reverse", true);

                        startActivity(intent);

                    } else if (RemidConfig.RemindState == 4) {

                        Intent intent = new Intent(getContext(), Test4AnswersActivity.class);
                        intent.putExtra("reverse", true);
                        startActivity(intent);

                    } else if (RemidConfig.RemindState == 5) {
                        startActivity(new Intent(getContext(), TestWriteActivity.class));

                    } else if (RemidConfig.RemindState == 6) {

                        startActivity(new Intent(getContext(), TestWriteActivity.class));

                    } else if (RemidConfig.RemindState == 7) {
                        startActivity(new Intent(getContext(), TestListenActivity.class));

                    } else if (RemidConfig.RemindState == 8) {
                        startActivity(new Intent(getContext(), TestListenActivity.class));

                    }

                } else if (!Config.G5) {
                    //Learning state
                    if (Config.STATE == UserState.Begin4FirstWords || Config.STATE == UserState.WrongWords) {
                        Intent intent = new Intent(getContext(), Test4AnswersActivity.class);
                        intent.putExtra("reverse", false);
                        startActivity(intent);

                    } else if (Config.STATE == UserState.Reverse4First || Config.STATE == UserState.WrongReverse) {
                        Intent intent = new Intent(getContext(), Test4AnswersActivity.class);
                        intent.putExtra("reverse", true);

                        startActivity(intent);

                    } else if (Config.STATE == UserState.Spell4First || Config.STATE == UserState.WrongSpell) {

                        // Go to the spelling activity
                        startActivity(new Intent(getContext(), TestWriteActivity.class));


                    } else if (Config.STATE == UserState.Listen4First || Config.STATE == UserState.WrongListen) {

                        startActivity(new Intent(getContext(), TestListenActivity.class));


                    }


                } else if (Config.G5) {
                    //G5 state
                    if (Config.G5State == 1) {

                        Intent intent = new Intent(getContext(), Test4AnswersActivity.class);
                        intent.putExtra("reverse", false);

                        startActivity(intent);
                    } else if (Config.G5State == 2) {

                        Intent intent = new Intent(getContext(), Test4AnswersActivity.class);
                        intent.putExtra("reverse", false);
                        startActivity(intent);
                    } else if (Config.G5State == 3) {

                        Intent intent = new Intent(getContext(), Test4AnswersActivity.class);
                        intent.putExtra("reverse", true);
                        startActivity(intent);

                    } else if (Config.G5State == 4) {


                        Intent intent = new Intent(getContext(), Test4AnswersActivity.class);
                        intent.putExtra("reverse", true);
                        startActivity(intent);

                    } else if (Config.G5State == 5) {
                        // Go to the spelling activity
                        startActivity(new Intent(getContext(), TestWriteActivity.class));


                    } else if (Config.G5State == 6) {

                        // Go to the spelling activity
                        startActivity(new Intent(getContext(), TestWriteActivity.class));


                    } else if (Config.G5State == 7) {
                        startActivity(new Intent(getContext(), TestListenActivity.class));

                    } else if (Config.G5State == 8) {
                        startActivity(new Intent(getContext(), TestListenActivity.class));

                    }
                }
            }
        } else if(view.getId()==R.id.btnSkip) {
            // Config.skip tells the next finalCheck to read words for the new state directly
            // instead of searching forward.
            Config.skip = true;
            if (Config.G5) {
                Config.G5State++;
            } else {
                // Each Wrong state moves to the next first-pass state. No target of one if matches
                // a later if, so a press moves at most one step, and other states are left
                // unchanged. For example WrongListen becomes EndToday, and finalCheck then marks
                // the day finished and moves to NoMoreForToday.
                if (Config.STATE == UserState.WrongWords) {
                    Config.SET_STATE(UserState.Reverse4First, getContext());
                }
                if (Config.STATE == UserState.WrongReverse) {
                    Config.SET_STATE(UserState.Spell4First, getContext());
                }
                if (Config.STATE == UserState.WrongSpell) {
                    Config.SET_STATE(UserState.Listen4First, getContext());
                }
                if (Config.STATE == UserState.WrongListen) {
                    Config.SET_STATE(UserState.EndToday, getContext());

                }
            }

            setCsp();
            finalCheck();
        }
    }

    void showDialogChooseWordsFirst() {

        // Opened timeOpenDialog ms later through the fragment's handler; pressing OK forwards to
        // listener when one is set.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OneItemDialog oneItemDialog = new OneItemDialog(getContext());
                oneItemDialog.listener=new OneItemDialog.InfoDialogListener() {
                    @Override
                    public void okOk() {
                        if(listener!=null){
                            listener.onUserHaveToChooseWordsFirst();
                        }
                    }
                };
                oneItemDialog.show(R.string.sChooseWords_ar, false);
            }
        }, timeOpenDialog);


    }

    //Find words to learn based on the words in G5 session
    ArrayList<WordModel> findWordsInG5() {
        // The database stays open across the whole search and is closed once before returning.
        ArrayList<WordModel> l;
        Database database = new Database(getContext());
        database.open();
        l = new ArrayList<>();
        //Make sure about the g5 state control
        GetWordsList.g5StateControllUnit(getContext(), database);
        //Get words of the past days for the current G5 state
        l = GetWordsList.getPastDaysWords(getContext(), database);

        // The do-while body runs at least once, so when the first read is empty the controller
        // runs again even if G5State is already 9. The search stops at the first non-empty list or
        // once G5State is 9, and the list from that last read is returned, which may be empty.
        if (l.size() == 0) {

            do {
                //Stop as soon as some words were found
                if (l.size() != 0) {
                    break;
                }
                //Advance the G5 state
                GetWordsList.g5StateControllUnit(getContext(), database);
                //Get again the words based on the new state
                l = GetWordsList.getPastDaysWords(getContext(), database);

            } while (Config.G5State != 9);
        }

        database.close();

        return l;
    }


    //custom on start
    public void customOnStart() {
        // Acts only in plain learning mode. RedyToLearn is first moved to SelectingWords so the
        // same dialog is shown in both cases and the state records that choosing has begun.
        if (!Config.G5 && !RemidConfig.Remind) {
            if (Config.STATE == UserState.SelectingWords) {
                showDialogChooseWordsFirst();
            } else if (Config.STATE == UserState.RedyToLearn) {

                Config.SET_STATE(UserState.SelectingWords, getContext());

                showDialogChooseWordsFirst();
            }

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // All four rows and their separators are hidden before finalCheck, so only the rows
        // showData turns on are visible afterwards.
        cb.setProgress(Config.LEVEL);
        lly4.setVisibility(View.GONE);
        lly3.setVisibility(View.GONE);
        lly2.setVisibility(View.GONE);
        lly1.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line1.setVisibility(View.GONE);

        finalCheck();
        visibleSkipBtn();

        // A native ad is requested on every start while freeSituation is 0; refreshNativeAd
        // decides whether it is actually shown.
        if (Config.freeSituation == 0) {
            refreshNativeAd();
        }

    }

    void initIds() {

        csp = (CustomLinearProgressBar) v.findViewById(R.id.csp);
        tvNext = (TextView) v.findViewById(R.id.tvBtnNext);
         line1 = v.findViewById(R.id.line1);
         line2 = v.findViewById(R.id.line2);
         line3 = v.findViewById(R.id.line3);
        lly1 = (LinearLayout) v.findViewById(R.id.lly1);
        lly2 = (LinearLayout) v.findViewById(R.id.lly2);
        lly3 = (LinearLayout) v.findViewById(R.id.lly3);
        lly4 = (LinearLayout) v.findViewById(R.id.lly4);
        a1 = (TextView) v.findViewById(R.id.a1);
        a2 = (TextView) v.findViewById(R.id.a2);
        a3 = (TextView) v.findViewById(R.id.a3);
        a4 = (TextView) v.findViewById(R.id.a4);
        w1 = (TextView) v.findViewById(R.id.w1);
        w2 = (TextView) v.findViewById(R.id.w2);
        w3 = (TextView) v.findViewById(R.id.w3);
        w4 = (TextView) v.findViewById(R.id.w4);
           btnNext=(LinearLayout)v.findViewById(R.id.btnNext);
           btnNext.setOnClickListener(this);
          btnSkip=(LinearLayout)v.findViewById(R.id.btnSkip);
          // this::onClick and this route to the same onClick, which tells the buttons apart by
          // view id.
          btnSkip.setOnClickListener(this::onClick);


    }

    /**
     * Skip is hidden on the first step of each pair, remind or G5 states 1, 3, 5 and 7, and on
     * learning states with ordinals 4 to 7. It is shown otherwise, for example at G5State 2. The
     * remind test comes first, and the learning test also matches in remind mode because Config.G5
     * is false there.
     */
    private void visibleSkipBtn() {
        if (RemidConfig.Remind && (RemidConfig.RemindState == 1 || RemidConfig.RemindState == 3 || RemidConfig.RemindState == 5 || RemidConfig.RemindState == 7)) {
            btnSkip.setVisibility(View.GONE);
        } else if (Config.G5 && (Config.G5State == 1 || Config.G5State == 3 || Config.G5State == 5 || Config.G5State == 7)) {
            btnSkip.setVisibility(View.GONE);
        } else if (!Config.G5 && Config.STATE.ordinal() >= 4 && Config.STATE.ordinal() <= 7) {
            btnSkip.setVisibility(View.GONE);

        } else {
            btnSkip.setVisibility(View.VISIBLE);

        }
    }

    /**
     * All debug output of this class goes through here with one tag and a fixed prefix.
     */
    void log(String text) {
        Log.d("heyhey", "startLearningActivity->" + text);
    }

    public void initAds() {

        mInterstitialAd = new InterstitialAd(getContext());
        mInterstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        // Closing the ad starts loading the next one and continues the end-of-day flow into G5
        // words, which checkAdsG5OrRemind left to this callback.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                switchToG5Words();
            }
        });
    }

    /**
     * Each call builds a new loader and makes one request. A loaded ad is shown in its own dialog
     * only while flagAdNAtive is true and Config.IsAnyDialogOpen is false. Any exception from
     * building or showing it is caught and dropped, and failed loads are ignored.
     */
    void refreshNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(getContext(), "YOUR_NATIVE_AD_UNIT_ID");
        builder.forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

            @Override
            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                try {

                    if (flagAdNAtive && !Config.IsAnyDialogOpen) {

                        DialogNativeAds dialogNativeAds = new DialogNativeAds(getContext());
                        dialogNativeAds.show(unifiedNativeAd);

                    }
                } catch (Exception e) {
                }
            }
        });

        VideoOptions videoOptions = new VideoOptions.Builder()
                .build();

        NativeAdOptions adOptions = new NativeAdOptions.Builder()
                .setVideoOptions(videoOptions)
                .build();

        builder.withNativeAdOptions(adOptions);

        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {
            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }


    //Updates the learning progress bar
    private void setCsp() {
        // Remind and G5 use eight steps of 12.5, computed as (state-1)*12.5: state 1 gives 0,
        // state 5 gives 50, and state 8 gives 87.5.
        if (RemidConfig.Remind) {
            csp.setProgress((float) ((RemidConfig.RemindState-1)*12.5), true);

        } else {
            if (Config.G5) {
                csp.setProgress((float) ((Config.G5State-1)*12.5), true);

            } else {

                // Stays 0 when Config.LEVEL is outside 1 to 5, which leaves the step at 12.5.
                int partCount = 0;
                if (Config.LEVEL == 1) {
                    // The number of dash-separated parts in the current level's string.
                    partCount = Config.level1.split("-").length;
                } else if (Config.LEVEL == 2) {
                    partCount = Config.level2.split("-").length;

                } else if (Config.LEVEL == 3) {
                    partCount = Config.level3.split("-").length;

                } else if (Config.LEVEL == 4) {
                    partCount = Config.level4.split("-").length;

                } else if (Config.LEVEL == 5) {
                    partCount = Config.level5.split("-").length;

                }
                float stepOfMyProgressBar = 12.5F;
                // The step depends on the part count. One part gives 50, two give 25, three give
                // 16.6, and any other count keeps 12.5. For example, a level string "a-b" has 2
                // parts, so the step is 25, and Reverse4First then shows 25*2 = 50.
                switch (partCount * 2) {

                    case 2: {
                        stepOfMyProgressBar = 50.0F;

                        break;
                    }
                    case 4: {
                        stepOfMyProgressBar = 25.0F;

                        break;
                    }
                    case 6: {
                        stepOfMyProgressBar = 16.6F;

                        break;
                    }

                }
                // The learning states are placed in order from Begin4FirstWords at 0 to
                // WrongListen at 7 steps; any other state leaves the bar where it was.
                if (Config.STATE == UserState.Begin4FirstWords) {
                    csp.setProgress(0.0F, true);
                } else if (Config.STATE == UserState.WrongWords) {
                    csp.setProgress((stepOfMyProgressBar) * 1, true);
                } else if (Config.STATE == UserState.Reverse4First) {
                    csp.setProgress((stepOfMyProgressBar) * 2, true);
                } else if (Config.STATE == UserState.WrongReverse) {
                    csp.setProgress((stepOfMyProgressBar) * 3, true);
                } else if (Config.STATE == UserState.Spell4First) {
                    csp.setProgress((stepOfMyProgressBar) * 4, true);
                } else if (Config.STATE == UserState.WrongSpell) {
                    csp.setProgress((stepOfMyProgressBar) * 5, true);

                } else if (Config.STATE == UserState.Listen4First) {
                    csp.setProgress((stepOfMyProgressBar) * 6, true);
                } else if (Config.STATE == UserState.WrongListen) {
                    csp.setProgress((stepOfMyProgressBar) * 7, true);

                }

            }
        }
    }

    //It help me to remind choose the words based on the repeat state
    public ArrayList<WordModel> getRemindWords() {
        // The state is advanced and read once before the loop, so an already finished remind state
        // is not read again.
        ArrayList<WordModel> l = new ArrayList<>();
        RemidConfig.stateControll();
        l = RemidConfig.getWords(getContext());
        // The loop stops at RemindState 9, so an empty result means every remind state was tried.
        //Advance the remind state until words are found or state 9 is reached
        while (l.size() == 0) {
            RemidConfig.stateControll();
            l = RemidConfig.getWords(getContext());
            // The check comes after the read, so the list for state 9 is read once and returned
            // even if it is empty.
            if (RemidConfig.RemindState == 9) {
                log("getRemindWords()-> remindState became 9");
                break;
            }
        }
        log("getRemindWords()-> w size when returning is: " + l.size());
        return l;
    }

    //Here organize how many words user see or should see and based on all the state
    private void showData() {
        // Clears every row first so that a shorter list than last time leaves no old rows showing.
        lly4.setVisibility(View.GONE);
        lly3.setVisibility(View.GONE);
        lly2.setVisibility(View.GONE);
        lly1.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line1.setVisibility(View.GONE);
        // Forward direction puts spelling in w and translation in a. It applies to G5 or remind
        // states 1, 2 and 5 to 8, and to the learning first passes and Wrong states except the
        // reverse pair. States matching neither branch, such as 9, leave all rows hidden.
        if ((Config.G5 && (Config.G5State == 1 || Config.G5State == 2 || Config.G5State == 5 || Config.G5State == 6 || Config.G5State == 7 || Config.G5State == 8))
                || (!Config.G5 && (Config.STATE == UserState.Begin4FirstWords
                || Config.STATE == UserState.Spell4First || Config.STATE == UserState.Listen4First
                || Config.STATE == UserState.WrongWords || Config.STATE == UserState.WrongSpell || Config.STATE == UserState.WrongListen))
                || (RemidConfig.Remind && (RemidConfig.RemindState == 1 || RemidConfig.RemindState == 2 || RemidConfig.RemindState == 5 || RemidConfig.RemindState == 6 || RemidConfig.RemindState == 7 || RemidConfig.RemindState == 8))) {
            // At most four words are shown and any extra entries are ignored. A separator appears
            // only above a visible row, so three words show rows 1 to 3 with line1 and line2.
            if (words.size() > 0) {
                lly1.setVisibility(View.VISIBLE);
                w1.setText(words.get(0).spelling);
                a1.setText(words.get(0).translation);
            }
            if (words.size() > 1) {
                lly2.setVisibility(View.VISIBLE);
                line1.setVisibility(View.VISIBLE);
                w2.setText(words.get(1).spelling);
                a2.setText(words.get(1).translation);
            }
            if (words.size() > 2) {
                lly3.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                w3.setText(words.get(2).spelling);
                a3.setText(words.get(2).translation);
            }
            if (words.size() > 3) {
                lly4.setVisibility(View.VISIBLE);
                line3.setVisibility(View.VISIBLE);
                w4.setText(words.get(3).spelling);
                a4.setText(words.get(3).translation);
            }

        } else if ((Config.G5 && (Config.G5State == 3 || Config.G5State == 4))
                || (!Config.G5 && (Config.STATE == UserState.Reverse4First || Config.STATE == UserState.WrongReverse))
                || (RemidConfig.Remind && (RemidConfig.RemindState == 3 || RemidConfig.RemindState == 4))) {
            if (words.size() > 0) {
                lly1.setVisibility(View.VISIBLE);
                w1.setText(words.get(0).translation);
                a1.setText(words.get(0).spelling);
            }
            if (words.size() > 1) {
                lly2.setVisibility(View.VISIBLE);
                line1.setVisibility(View.VISIBLE);
                w2.setText(words.get(1).translation);
                a2.setText(words.get(1).spelling);
            }
            if (words.size() > 2) {
                lly3.setVisibility(View.VISIBLE);
                line2.setVisibility(View.VISIBLE);
                w3.setText(words.get(2).translation);
                a3.setText(words.get(2).spelling);
            }
            if (words.size() > 3) {
                lly4.setVisibility(View.VISIBLE);
                line3.setVisibility(View.VISIBLE);
                w4.setText(words.get(3).translation);
                a4.setText(words.get(3).spelling);
            }

        }
    }

    //Marks today as finished
    void endToday() {

        // Loads the day row whose id is Config.TODAY_ID, takes the first match, sets finished to 1
        // and writes it back.
        Database database = new Database(getContext());

        database.open();

        DayModel day = database.getDays(" where id = " + Config.TODAY_ID).get(0);
        day.finished = 1;
        database.updateDay(day);
        database.close();

    }

    //Shows the interstitial ad if it is loaded, otherwise moves on to the G5 words
    private void checkAdsG5OrRemind() {
        // The ad is shown only when freeSituation is 0 and an interstitial has finished loading.
        // In that case G5 starts from the close callback in initAds; otherwise G5 starts right
        // away.
        if (Config.freeSituation == 0 && mInterstitialAd.isLoaded()) {
            flagAdNAtive = false;
            mInterstitialAd.show();
        } else {
            switchToG5Words();

        }
    }

    /*
     * Finds today's words for the current learning state,
     * advancing the state until words are found or the day ends
     * */
    ArrayList<WordModel> findWordsInToday() {
        Database database = new Database(getContext());
        database.open();
        ArrayList<WordModel> l = new ArrayList<>();
        // No words are looked up outside the learning states (ordinals 4 to 7 and 12 to 15), that
        // is before today's words are picked or once the day has ended, where the search below
        // would never reach EndToday; the caller gets an empty list.
        if (Config.STATE.ordinal() < 4 || Config.STATE.ordinal() > 15) {
            database.close();
            return l;
        } else {
            // The controller runs before the first read, so the current state may already move on
            // here. An empty read repeats controller and read until words are found or STATE
            // becomes EndToday, and the last list is returned, empty in the EndToday case.
            GetWordsList.stateControllUnit(getContext(), database);
            l = GetWordsList.getTodayWords(getContext(), database);
            if (l.size() == 0) {
                do {
                    if (l.size() != 0) {
                        break;
                    }
                    GetWordsList.stateControllUnit(getContext(), database);
                    l = GetWordsList.getTodayWords(getContext(), database);

                } while (Config.STATE != UserState.EndToday);

            }

        }

        database.close();

        return l;

    }

    /**
     * Returns true only when findWordsInG5 finds words. Both empty outcomes return false and
     * differ only in the log line, and like switchToG5Words the search may leave G5State moved
     * forward.
     */
    private boolean checkGEmptyOrNot() {
        ArrayList<WordModel> l = findWordsInG5();

        if (l.size() == 0) {


            if (Config.STATE == UserState.NoMoreForToday) {
                log("checkG5OrRemind()-> no more for today and show the remind dialog");
                return false;
            }
        } else {
            log("checkG5OrRemind()-> l size is != 0");
            return true;
        }
        return false;
    }


}
