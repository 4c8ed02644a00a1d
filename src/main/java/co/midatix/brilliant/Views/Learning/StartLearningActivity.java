/*
 * Shows the current batch of up to four words with their translations and sends the learner into
 * the matching test screen. It runs in one of three modes held in static flags: the daily learning
 * flow driven by Config.STATE, the G5 review of past days' words driven by Config.G5State, and the
 * remind pass over today's words driven by RemidConfig.RemindState. finalCheck is the hub:
 * onStart, the skip button and the dialog callbacks all call it. It picks the mode and fetches
 * words, advancing that mode's state until a non-empty batch turns up, then refreshes rows,
 * progress and the skip button. When a flow runs dry it closes the day, may show an interstitial,
 * and offers G5 or remind through delayed dialogs whose choices set the mode flags and call
 * finalCheck again.
 */
package co.midatix.brilliant.Views.Learning;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.Conf.UserState;
import co.midatix.brilliant.CustomView.CustomLinearProgressBar;
import co.midatix.brilliant.Models.DayModel;
import co.midatix.brilliant.Models.WordModel;
import co.midatix.brilliant.R;
import co.midatix.brilliant.Views.Dialog.DialogNativeAds;
import co.midatix.brilliant.Views.Dialog.OneItemDialog;
import co.midatix.brilliant.Views.Dialog.TwoItemDialog;
import co.midatix.brilliant.Views.Main.StudyActivity;
import co.midatix.brilliant.sqlite.Database;

import com.appsee.Appsee;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.ArrayList;

public class StartLearningActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Dividers between word rows; line1 appears with row 2, line2 with row 3, line3 with row 4, so
     * a divider only shows when the row below it is filled.
     */
    View line1,line2,line3;
    /**
     * Answer (a) and prompt (w) texts of the four rows: the prompt holds the spelling and the
     * answer the translation in forward layout, swapped in reversed layout.
     */
    TextView a1,a2,a3,a4;
    TextView w1,w2,w3,w4;
    /**
     * Row containers; showData hides all four, then reveals one per available word in index order.
     */
    LinearLayout lly1,lly4,lly2,lly3;
    LinearLayout btnNext;
    HSp sp;
    /**
     * Progress bar driven by setCsp from whichever mode's state is current.
     */
    CustomLinearProgressBar csp;
    /**
     * Interstitial loaded in initAds and shown only from checkAdsG5OrRemind once a learning day
     * has run out; its close listener resumes the flow.
     */
    private com.google.android.gms.ads.InterstitialAd mInterstitialAd;
    /**
     * Delay in milliseconds before every dialog in this class is posted through handler.
     */
    public final int timeOpenDialog=200;
    /**
     * Gate for the native-ad dialog: it is cleared when the interstitial is shown and never set
     * back here, so native ads stay hidden for the rest of this instance.
     */
    boolean flagAdNAtive=true;
    Handler handler;
    ImageView btnBack;
    LinearLayout btnSkip;
    /**
     * Batch read by showData; each finalCheck branch that fetches words replaces it.
     */
    ArrayList<WordModel> words;

    /**
     * Binds views and starts the interstitial load; words are not fetched here but in onStart
     * through finalCheck.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_learning);
        // Created on the main thread in onCreate, so every dialog posted through it opens on the
        // UI thread.
        handler=new Handler();
        sp=new HSp(this);
        initIds();
        initAds();
        if(Config.recordOrNot)
            Appsee.start();
        // Sets the skip button from the static mode state before any words are fetched.
        visibleSkipBtn();

    }

    /**
     * Calls stateControll before every read, so even the first lookup comes after a state move; it
     * returns the first non-empty list found, or an empty one once RemindState reaches 9.
     */
    public ArrayList<WordModel> getRemindWords(){
        ArrayList<WordModel> w=new ArrayList<>();
        RemidConfig.stateControll();
        w= RemidConfig.getWords(this);
        // advance the remind state until words are found or the last state is reached
        if(w.size()==0){
            while(w.size()==0){
                RemidConfig.stateControll();
                w= RemidConfig.getWords(this);
                // State 9 ends the search; without this check the loop would only end when some
                // state yields words.
                if(RemidConfig.RemindState==9) {
                    log("getRemindWords()-> remindState became 9");
                    break;
                }
            }
        }
        log("getRemindWords()-> w size when returning is: "+w.size());

        return w;
    }

    /**
     * Picks the mode in priority order remind, then G5, then learning, loads that mode's batch and
     * shows it. Every path except the emptied remind pass ends with setCsp and visibleSkipBtn.
     */
    public void finalCheck(){
        if(RemidConfig.Remind){
            log("finalCheck()-> i am in remind state");
            // A pending skip is applied to the remind state before getRemindWords searches from
            // it.
            if(Config.skip){
                log("finalCheck()-> i am in remind state in skip if");
                RemidConfig.skip();
            }
            words=getRemindWords();
            // RemidConfig.current gets its own list object, so later reassignment of words does
            // not change it.
            RemidConfig.current=new ArrayList<WordModel>(words);
            if(words.size()>0){
                log("finalCheck()-> i am in remind state and size is > 0");
                showData();
            }
            else{
                // Nothing left to remind: the mode is closed, its stored words cleared and the
                // screen finished; the return skips the progress and skip-button updates below.
                log("finalCheck()-> i am in remind state and size < 0");
                RemidConfig.Remind=false;
                RemidConfig.removeAll();
                finish();
                return;
            }
        }else if(Config.G5){
            log("finalCheck()-> i am in g5 state");
            // After a skip, onClick has already raised G5State, so that state's words are read
            // directly without the search loop, and the flag is consumed.
            if(Config.skip){
                log("finalCheck()-> i am in g5 state and skip is true");
                Config.skip=false;
                Database db=new Database(this);
                db.open();
                words=GetWordsList.getPastDaysWords(this,db);
                db.close();
            }else {
                log("finalCheck()-> i am in g5 state and skip is false");
                words=findWordsInG5();
            }
            if(words!=null&&words.size()>0){
                log("finalCheck()-> i am in g5 state and size of list is > 0");
                showData();
            }
            else {
                // An empty G5 search ends the review whatever G5State reached; the finish dialog
                // then offers the remind pass only if today has learned words.
                log("finalCheck()-> i am in g5 state and size of liset is < 0");
                if (Config.G5State == 9){
                    Config.G5=false;
                    showDialogG5isFinish();
                    log("finalCheck()-> i am in g5 state and state is 9");
                }
                else {
                    Config.G5=false;
                    showDialogG5isFinish();
                    log("finalCheck()-> i am in g5 state and state is not 9");
                }
            }

        }
        else if(!Config.G5){
            log("finalCheck()-> i am in learning state");
            // No words chosen for today yet: the only action is a dialog whose OK closes the
            // screen.
            if(Config.STATE==UserState.SelectingWords){
                showDialogChooseWordsFirst();
            }else if(Config.STATE==UserState.RedyToLearn){
                // RedyToLearn is set back to SelectingWords before showing the same dialog.
                Config.SET_STATE(UserState.SelectingWords,this);
                showDialogChooseWordsFirst();
            }else if(Config.STATE==UserState.EndToday){
                // The day just ended: the day row is marked finished and the state moved to
                // NoMoreForToday, so a later finalCheck takes the next branch and does not mark it
                // again.
                log("finalCheck()-> i am in learning state and its end today");
                endToday();
                Config.SET_STATE(UserState.NoMoreForToday,this);
                checkAdsG5OrRemind();
            }else if(Config.STATE==UserState.NoMoreForToday){
                log("finalCheck()-> i am in learning state and its no more for today");
                checkAdsG5OrRemind();
            }else{
                // Inside the learning states: after a skip, onClick has already set the next
                // state, so today's words are read as they are; otherwise findWordsInToday
                // searches forward.
                if(Config.skip){
                    log("finalCheck()-> i am in learning state and skip is true");
                    Config.skip=false;
                    Database db=new Database(this);
                    db.open();
                    words=GetWordsList.getTodayWords(this,db);
                    db.close();
                }else {
                    log("finalCheck()-> i am in learning state and skip is false");
                    words=findWordsInToday();
                }
                if(words!=null&&words.size()>0){
                    log("finalCheck()-> i am in learning state and sze is > 0");
                    showData();
                }
                else {
                    log("finalCheck()-> i am in learning state and size is < 0");
                    // findWordsInToday stops its empty search only at EndToday, so this check
                    // closes the day in the same pass rather than on the next onStart.
                    if(Config.STATE==UserState.EndToday){
                        log("finalCheck()-> i am in learning state and size < 0 and endtoday");
                        endToday();
                        Config.SET_STATE(UserState.NoMoreForToday,this);
                        checkAdsG5OrRemind();
                    }
                }
            }
        }
        setCsp();
        visibleSkipBtn();
    }

    /**
     * With Config.freeSituation 0 and a loaded interstitial, the ad is shown first and its close
     * listener in initAds calls checkG5OrRemind; otherwise that runs at once. Clearing
     * flagAdNAtive keeps later native ads from opening their dialog.
     */
    private void checkAdsG5OrRemind() {
        if(Config.freeSituation==0&&mInterstitialAd.isLoaded()){
            flagAdNAtive=false;
            mInterstitialAd.show();
        }
        else
            checkG5OrRemind();
    }

    /**
     * findWordsInG5 serves as a probe here but also moves Config.G5State; showG5Dialog resets it
     * to 1 when accepted. With no past words, the remind offer follows only in NoMoreForToday,
     * otherwise nothing is shown.
     */
    private void checkG5OrRemind() {
        if(findWordsInG5().size()==0){
            if(Config.STATE==UserState.NoMoreForToday){
                log("checkG5OrRemind()-> no more for today and show the remind dialog");
                showRemindDialog();
            }
        }
        else{
            log("checkG5OrRemind()-> l size is != 0");

            showG5Dialog();
        }
    }

    /**
     * Same search as getRemindWords for the G5 review: step the state, read past days' words, and
     * repeat until the list is non-empty or G5State is 9. One connection is opened and closed
     * here.
     */
    ArrayList<WordModel> findWordsInG5() {
        ArrayList<WordModel> w=new ArrayList<>();
        Database db = new Database(this);
        db.open();
        GetWordsList.g5StateControllUnit(this,db);
        w = GetWordsList.getPastDaysWords(this, db);
        log("findWordsInG5()-> w . size = "+w.size());
        // advance the G5 state until words are found or the last state is reached
        if(w.size()==0){
            log("findWordsInG5()-> w . size = 0");
            while(w.size()==0){
                GetWordsList.g5StateControllUnit(this,db);
                w = GetWordsList.getPastDaysWords(this, db);
                // Without this stop the loop would only end when some G5 state yields words.
                if(Config.G5State==9) {
                    log("findWordsInG5()-> state became 9");
                    break;
                }
            }
        }
        log("findWordsInG5()-> w . size when return is "+w.size());
        db.close();

        return w;
    }

    /**
     * Searches forward through today's learning states for the next non-empty batch and can leave
     * Config.STATE advanced, which onClick relies on.
     */
    ArrayList<WordModel> findWordsInToday() {
        Database db = new Database(this);
        db.open();
        ArrayList<WordModel> list = new ArrayList<>();
        // Outside the learning states (ordinals 4 to 7 and 12 to 15), before today's words are
        // picked or once the day is over, no state is advanced and an empty list is returned; the
        // search below would never reach EndToday from there.
        if (Config.STATE.ordinal() < 4 || Config.STATE.ordinal() > 15) {
            db.close();
            return list;
        }
        GetWordsList.stateControllUnit(this, db);
        ArrayList<WordModel> words = GetWordsList.getTodayWords(this, db);
        if (words.size() == 0) {
            while (words.size() == 0) {
                GetWordsList.stateControllUnit(this, db);
                words = GetWordsList.getTodayWords(this, db);
                // EndToday is the stop for today's search; finalCheck checks for it when the list
                // comes back empty.
                if (Config.STATE == UserState.EndToday)
                    break;
            }
        }

        db.close();
        return words;
    }

    /**
     * Loads today's row by Config.TODAY_ID and stores it with finished set to 1; get(0) throws if
     * no day row has that id.
     */
    void endToday(){
        Database db=new Database(this);
        db.open();
        DayModel day = db.getDays(" where id = "+Config.TODAY_ID).get(0);
        day.finished=1;
        db.updateDay(day);
        db.close();
    }

    /**
     * Next opens the test for the current batch, skip jumps over a retry state and reloads the
     * screen, and back closes it.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnNext) {
            GetWordsList.tickReads(this);

            // The returned list is discarded and this runs even in remind or G5 mode; the call is
            // kept for its state stepping, so the learning routing below reads Config.STATE as it
            // leaves it.
            findWordsInToday();
            if (RemidConfig.Remind) {
                // Remind and G5 states pair up the same way: 1-2 four-answer test, 3-4 the same
                // test reversed, 5-6 writing test, 7-8 listening test.
                if (RemidConfig.RemindState == 1 || RemidConfig.RemindState == 2) {
                    Intent intent = new Intent(this, Test4AnswersActivity.class);
                    intent.putExtra("reverse", false);
                    startActivity(intent);

                } else if (RemidConfig.RemindState == 3 || RemidConfig.RemindState == 4) {
                    Intent intent = new Intent(this, Test4AnswersActivity.class);
                    intent.putExtra("reverse", true);
                    startActivity(intent);
                } else if (RemidConfig.RemindState == 5 || RemidConfig.RemindState == 6) {
                    startActivity(new Intent(this, TestWriteActivity.class));
                } else if (RemidConfig.RemindState == 7 || RemidConfig.RemindState == 8) {
                    startActivity(new Intent(this, TestListenActivity.class));
                }
            }
                else if (!Config.G5) {
                    // Each first-pass learning state and its Wrong retry state open the same test.
                    if (Config.STATE == UserState.Begin4FirstWords || Config.STATE == UserState.WrongWords) {
                        Intent intent = new Intent(this, Test4AnswersActivity.class);
                        intent.putExtra("reverse", false);
                        startActivity(intent);

                    } else if (Config.STATE == UserState.Reverse4First || Config.STATE == UserState.WrongReverse) {
                        Intent intent = new Intent(this, Test4AnswersActivity.class);
                        intent.putExtra("reverse", true);
                        startActivity(intent);
                    } else if (Config.STATE == UserState.Spell4First || Config.STATE == UserState.WrongSpell) {
                        startActivity(new Intent(this, TestWriteActivity.class));
                    } else if (Config.STATE == UserState.Listen4First || Config.STATE == UserState.WrongListen) {
                        startActivity(new Intent(this, TestListenActivity.class));
                    }
                }
                else if (Config.G5) {
                    if (Config.G5State == 1 || Config.G5State == 2){
                        Intent intent = new Intent(this, Test4AnswersActivity.class);
                        intent.putExtra("reverse", false);
                        startActivity(intent);

                    }
                    else if (Config.G5State == 3 || Config.G5State == 4){
                        Intent intent = new Intent(this, Test4AnswersActivity.class);
                        intent.putExtra("reverse", true);
                        startActivity(intent);
                    }
                    else if (Config.G5State == 5 || Config.G5State == 6)
                        startActivity(new Intent(this, TestWriteActivity.class));
                    else if (Config.G5State == 7 || Config.G5State == 8)
                        startActivity(new Intent(this, TestListenActivity.class));
                }
                else{
                        finish();
            }
        } else if (v.getId() == R.id.btnSkip) {
            // Set before finalCheck so that it reads the words of the new state directly instead
            // of searching forward.
            Config.skip = true;
            if (Config.G5){
                // Skip is hidden in odd G5 states, so a skip from 2 moves to 3, the reversed test.
                Config.G5State += 1;
            }
            else {
                // Each retry state maps to the next first-pass state. The checks run in sequence,
                // but a state set by one never matches a later check, so at most one step is
                // taken.
                if (Config.STATE == UserState.WrongWords)
                    Config.SET_STATE(UserState.Reverse4First, this);
                if (Config.STATE == UserState.WrongReverse)
                    Config.SET_STATE(UserState.Spell4First, this);
                if (Config.STATE == UserState.WrongSpell)
                    Config.SET_STATE(UserState.Listen4First, this);
                if (Config.STATE == UserState.WrongListen)
                    Config.SET_STATE(UserState.EndToday, this);
            }
            setCsp();
            finalCheck();
        }   else if (v.getId() == R.id.btnBack) {
            finish();
        }

    }

    /**
     * Runs on first show and on every return from a test screen, so mode and batch are recomputed
     * each time; rows are hidden first so a branch that only shows a dialog leaves none visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        lly4.setVisibility(View.GONE);
        lly3.setVisibility(View.GONE);
        lly2.setVisibility(View.GONE);
        lly1.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line1.setVisibility(View.GONE);
        finalCheck();
        // Native ads are requested only when Config.freeSituation is 0.
        if(Config.freeSituation==0)
            refreshNativeAd();

    }

    /**
     * Today's learned words are read before the delay, so OK offers the remind pass only when that
     * list is non-empty and finishes the screen otherwise.
     */
    void showDialogG5isFinish(){
        final Database db=new Database(this);
        db.open();
        final ArrayList<WordModel> l=db.getWords(" where id in (select word from learn where day = "+Config.TODAY_ID+")");
        db.close();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OneItemDialog dialog = new OneItemDialog(StartLearningActivity.this);
                dialog.listener = new OneItemDialog.InfoDialogListener() {
                    @Override
                    public void okOk() {
                        if (l.size() > 0) {
                            showRemindDialog();
                        } else
                            finish();
                    }
                };
                dialog.show(R.string.sG5IsEmpty_ar, false);
            }
        },timeOpenDialog);
    }

    /**
     * Info dialog after the standard delay; its OK closes the screen.
     */
    void showDialogChooseWordsFirst(){
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                OneItemDialog dialog = new OneItemDialog(StartLearningActivity.this);
                dialog.listener = new OneItemDialog.InfoDialogListener() {
                    @Override
                    public void okOk() {
                        finish();
                    }
                };
                dialog.show(R.string.sChooseWordsFirst_ar, false);
            }
        },timeOpenDialog);

    }

    /**
     * Accepting enters G5 at state 1 and reruns finalCheck on this screen; declining records
     * NoMoreForToday and opens StudyActivity with CLEAR_TOP, which removes the activities above it
     * when it is already in the task.
     */
    private void showG5Dialog() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TwoItemDialog dialog = new TwoItemDialog(StartLearningActivity.this);
                dialog.listener = new TwoItemDialog.DialogListener() {
                    @Override
                    public void okOk() {
                        Config.G5 = true;
                        Config.G5State = 1;
                        finalCheck();

                    }

                    @Override
                    public void onCancel() {
                        Config.SET_STATE(UserState.NoMoreForToday,StartLearningActivity.this);
                        Intent intent = new Intent(StartLearningActivity.this, StudyActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                };
                dialog.show(R.string.sMissionComplete_ar, false);
            }
        },timeOpenDialog);



    }

    /**
     * Same pattern for the remind pass: accepting sets Remind at state 1 and calls RemidConfig.set
     * before finalCheck reads from it; declining also clears Remind.
     */
    private void showRemindDialog() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                TwoItemDialog dialog = new TwoItemDialog(StartLearningActivity.this);
                dialog.listener = new TwoItemDialog.DialogListener() {
                    @Override
                    public void okOk() {
                        RemidConfig.Remind = true;
                        RemidConfig.RemindState = 1;
                        RemidConfig.set(StartLearningActivity.this);
                        finalCheck();

                    }

                    @Override
                    public void onCancel() {
                        RemidConfig.Remind = false;
                        Config.SET_STATE(UserState.NoMoreForToday,StartLearningActivity.this);
                        Intent intent = new Intent(StartLearningActivity.this, StudyActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                };
                dialog.show(R.string.sRemindTodayWords_ar, false);
            }
        },timeOpenDialog);



    }

    /**
     * Fills up to four rows from words, revealing each row and its divider only when that index
     * exists; words after the fourth are not shown.
     */
    private void showData() {



        // Hiding first also covers a state that matches neither layout branch, which leaves every
        // row hidden.
        lly4.setVisibility(View.GONE);
        lly3.setVisibility(View.GONE);
        lly2.setVisibility(View.GONE);
        lly1.setVisibility(View.GONE);
        line3.setVisibility(View.GONE);
        line2.setVisibility(View.GONE);
        line1.setVisibility(View.GONE);
        // Forward layout, spelling as prompt and translation as answer, for states 1-2 and 5-8 in
        // G5 and remind mode and for the matching learning states.
        if ((Config.G5 && (Config.G5State == 1 || Config.G5State == 2 || Config.G5State == 5 || Config.G5State == 6|| Config.G5State == 7 || Config.G5State == 8 ) ) || (!Config.G5 && ( Config.STATE == UserState.Begin4FirstWords || Config.STATE == UserState.Spell4First || Config.STATE == UserState.Listen4First ||Config.STATE == UserState.WrongWords ||
                Config.STATE == UserState.WrongSpell || Config.STATE == UserState.WrongListen ) ) ||
                (RemidConfig.Remind&&( RemidConfig.RemindState == 1 || RemidConfig.RemindState == 2 || RemidConfig.RemindState == 5 || RemidConfig.RemindState == 6|| RemidConfig.RemindState == 7 || RemidConfig.RemindState == 8))
                ) {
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
        }
        else if ((Config.G5 && (Config.G5State == 3 || Config.G5State == 4 ) ) || (!Config.G5 && ( Config.STATE == UserState.Reverse4First || Config.STATE == UserState.WrongReverse ) ) ||
                (RemidConfig.Remind&&( RemidConfig.RemindState == 3 || RemidConfig.RemindState == 4 ))){
            // Reversed layout for states 3-4 and the Reverse learning states: the translation
            // becomes the prompt and the spelling the answer.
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

    /**
     * In remind and G5 mode each state adds 12.5, from 0 at state 1; state 5 gives 12.5 * 4 = 50.
     */
    private void setCsp(){
        if (RemidConfig.Remind)
            csp.setProgress(12.5f * (RemidConfig.RemindState-1),true);
        else if (Config.G5)
            csp.setProgress(12.5f * (Config.G5State-1),true);
        else {

            // In learning mode the step depends on the level: the entry count of the matching
            // Config.levelN string split on '-', doubled. Four entries give size 8 and steps of
            // 12.5; two give size 4 and steps of 25, so Reverse4First shows 50. A LEVEL outside 1
            // to 5 leaves size 0 and step 12.5.
            int size = 0;
            if (Config.LEVEL == 1) {
                size = Config.level1.split("-").length;
            } else if (Config.LEVEL == 2) {
                size = Config.level2.split("-").length;
            } else if (Config.LEVEL == 3) {
                size = Config.level3.split("-").length;
            } else if (Config.LEVEL == 4) {
                size = Config.level4.split("-").length;
            } else if (Config.LEVEL == 5) {
                size = Config.level5.split("-").length;
            }
            size = size * 2;
            float pro = 12.5f;
            if (size == 2)
                pro = 50;
            if (size == 4)
                pro = 25;
            else if (size == 6)
                pro = 16.6f;
            // States run first pass then retry for each test kind, multiplying the step by 0 to 7;
            // any other state leaves the bar unchanged.
            if (Config.STATE == UserState.Begin4FirstWords)
                csp.setProgress(0, true);
            else if (Config.STATE == UserState.WrongWords)
                csp.setProgress(pro * 1f, true);
            else if (Config.STATE == UserState.Reverse4First)
                csp.setProgress(pro * 2f, true);
            else if (Config.STATE == UserState.WrongReverse)
                csp.setProgress(pro * 3f, true);
            else if (Config.STATE == UserState.Spell4First)
                csp.setProgress(pro * 4f, true);
            else if (Config.STATE == UserState.WrongSpell)
                csp.setProgress(pro * 5f, true);
            else if (Config.STATE == UserState.Listen4First)
                csp.setProgress(pro * 6f, true);
            else if (Config.STATE == UserState.WrongListen)
                csp.setProgress(pro * 7f, true);
        }
    }

    /**
     * Looks up every view by id and routes the three buttons to onClick; the method references act
     * the same as passing this.
     */
    void initIds(){
        csp=findViewById(R.id.csp);
        line1=findViewById(R.id.line1);
        line2=findViewById(R.id.line2);
        line3=findViewById(R.id.line3);
        lly1=findViewById(R.id.lly1);
        lly2=findViewById(R.id.lly2);
        lly3=findViewById(R.id.lly3);
        lly4=findViewById(R.id.lly4);
        a1=findViewById(R.id.a1);
        a2=findViewById(R.id.a2);
        a3=findViewById(R.id.a3);
        a4=findViewById(R.id.a4);
        w1=findViewById(R.id.w1);
        w2=findViewById(R.id.w2);
        w3=findViewById(R.id.w3);
        w4=findViewById(R.id.w4);
        btnNext=findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnBack =findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this::onClick);
        btnSkip=findViewById(R.id.btnSkip);
        btnSkip.setOnClickListener(this::onClick);


    }

    /**
     * Skip is hidden on odd remind or G5 states and on learning ordinals 4 to 7, and shown
     * otherwise, which includes the retry states onClick can skip from.
     */
    private void visibleSkipBtn(){
        if((RemidConfig.Remind && (RemidConfig.RemindState==1 ||RemidConfig.RemindState==3
                ||RemidConfig.RemindState==5 ||RemidConfig.RemindState==7 )))
            btnSkip.setVisibility(View.GONE);
        else if((Config.G5&&(Config.G5State==1||Config.G5State==3||Config.G5State==5 ||Config.G5State==7)))
            btnSkip.setVisibility(View.GONE);
        else if((!Config.G5)&&(Config.STATE.ordinal()>=4 && Config.STATE.ordinal()<=7   ))
            btnSkip.setVisibility(View.GONE);
        else
            btnSkip.setVisibility(View.VISIBLE);
    }

    /**
     * Debug output under one fixed tag with a class prefix.
     */
    void log(String s){
        Log.d("heyhey","startLearningActivity->"+s);
    }

    /**
     * Loads one interstitial at start; after each close the next one is requested and the
     * interrupted flow resumes with checkG5OrRemind.
     */
    public void initAds() {
        mInterstitialAd = new com.google.android.gms.ads.InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000001");
        mInterstitialAd.loadAd(new AdRequest.Builder().build());
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                mInterstitialAd.loadAd(new AdRequest.Builder().build());
                checkG5OrRemind();
            }
        });
    }

    /**
     * Requests one native ad per onStart. When it arrives it opens in a DialogNativeAds unless
     * flagAdNAtive is false, and any exception while showing it is swallowed so the screen keeps
     * running; a failed load is ignored.
     */
    void refreshNativeAd() {
        AdLoader.Builder builder = new AdLoader.Builder(this, "ca-app-pub-0000000000000000/0000000002");
        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {

                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        try {
                            if (flagAdNAtive) {
                                DialogNativeAds dialogNativeAds = new DialogNativeAds(StartLearningActivity.this);
                                dialogNativeAds.show(ad);
                            }

                        } catch (Exception e) {

                        }
                    }
                });
        VideoOptions videoOptions = new VideoOptions.Builder().build();
        NativeAdOptions adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions)
                .build();
        builder.withNativeAdOptions(adOptions);
        AdLoader adLoader = builder.withAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

            }
        }).build();
        adLoader.loadAd(new AdRequest.Builder().build());

    }

    /**
     * Both mode flags are static, so clearing them on every finish here means the next visit
     * starts in the learning flow unless a dialog choice sets them again.
     */
    @Override
    public void finish() {
        Config.G5=false;
        RemidConfig.Remind=false;
        super.finish();
    }
}
