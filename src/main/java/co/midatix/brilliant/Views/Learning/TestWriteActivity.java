/*
 * Runs a spelling test: for each word the translation is shown, the word is spoken, and one input
 * box per letter is built for the learner to type it. onCreate picks the word list and logic shows
 * the words one at a time, advancing counter. The box listeners check the typed letters against
 * the spelling, and dontKnow reveals it; each records the result in the learn table unless in
 * remind mode, then calls logic again after a delay. When the list runs out, endOfPart updates
 * pass counts and the screen closes.
 */
package co.midatix.brilliant.Views.Learning;

import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.Conf.HTime;
import co.midatix.brilliant.CustomView.CustomLinearProgressBar;
import co.midatix.brilliant.Models.EtWithKeyModel;
import co.midatix.brilliant.Models.LearnModel;
import co.midatix.brilliant.Models.WordModel;
import co.midatix.brilliant.R;
import co.midatix.brilliant.sqlite.Database;

import com.alimuzaffar.lib.widgets.AnimatedEditText;
import com.appsee.Appsee;

import java.util.ArrayList;
import java.util.Locale;

public class TestWriteActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * cpb shows progress through the whole list (see setCpb); wp shows the current word's lernWr
     * value.
     */
    CustomLinearProgressBar cpb, wp;
    LinearLayout EtContainer;
    TextView tvWord, tvTranslation;
    LinearLayout btnDontKnow, btnNext;
    ImageView btnBack;
    /**
     * Boxes of the current word in the order they were added, rebuilt by createEts for each word.
     */
    ArrayList<EtWithKeyModel> etList = new ArrayList<>();
    HSp sp;
    ArrayList<WordModel> words;
    /**
     * Index of the next word to show; once logic has shown a word it is already incremented, so
     * listeners read the current word as counter - 1.
     */
    int counter = 0;
    /**
     * Running number of the focused box, set by each box's focus listener.
     */
    int currentEtIndex = 0;
    TextToSpeech tts;
    Database db;
    /**
     * True only while dontKnow writes the answer into the boxes, so the text watcher neither moves
     * focus nor checks the key.
     */
    boolean viewMode = false;
    // Set once the word on screen is answered, right or wrong, until logic shows the next one.
    boolean answered = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_write);
        sp = new HSp(this);
        db = new Database(this);
        findViews();
        if (Config.recordOrNot)
            Appsee.start();
        // Remind mode takes its words from RemidConfig.current and skips the database; elsewhere
        // it also skips the learn updates.
        if (RemidConfig.Remind)
            words = RemidConfig.current;
        else {
            if (!Config.G5) {
                db.open();
                words = GetWordsList.getTodayWords(this, db);
                db.close();
            } else {
                db.open();
                words = GetWordsList.getPastDaysWords(this, db);
                db.close();
            }


        }


        // Shows the first word; later words come from the delayed calls in the text watcher and
        // dontKnow.
        logic();
    }

    @Override
    protected void onDestroy() {
        // The speech engine made in findViews lives as long as this screen.
        tts.shutdown();
        super.onDestroy();
    }

    void logic() {
        if (counter < words.size()) {
            answered = false;
            // The delayed speech runs after counter++, so the index is captured here; p - 1 still
            // names the word being shown.
            final int p = counter + 1;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    tts.speak(words.get(p - 1).spelling, TextToSpeech.QUEUE_FLUSH, null);
                }
            }, 200);
            tvTranslation.setText(words.get(counter).translation);
            createEts(words.get(counter).spelling);
            // For example, lernWr 2 sets the bar to 50.
            wp.setProgress(words.get(counter).lernWr * 25, true);
            counter++;
        } else {
            // With no words left, pass counts are updated before the screen closes.
            endOfPart();
            finish();
        }
        // Runs in both branches, so the bar also updates after the last word.
        setCpb();
    }

    void createEts(String spelling) {
        EtContainer.removeAllViews();
        etList = new ArrayList<>();
        currentEtIndex = 0;
        int etNum = 0;
        String[] conts;
        // For example, "ice cream" gives rows of 3 and 5 boxes, numbered 0 to 7 across both rows.
        conts = spelling.split(" ");
        for (int i = 0; i < conts.length; i++) {
            LinearLayout ll = new LinearLayout(this);
            ll.setOrientation(LinearLayout.HORIZONTAL);
            ll.setGravity(Gravity.CENTER);
            ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) Config.convertDpToPixel(36, this)));


            int le = conts[i].length();
            for (int j = 0; j < le; j++) {
                AnimatedEditText et = new AnimatedEditText(this);
                et.setAnimationType(AnimatedEditText.AnimationType.POP_IN);
                et.setGravity(Gravity.CENTER);
                et.setLayoutParams(new LinearLayout.LayoutParams((int) Config.convertDpToPixel(32, this), LayoutParams.MATCH_PARENT));
                // Each listener keeps its own box number; etNum keeps counting across rows.
                final int boxNumber = etNum;
                et.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View view, boolean b) {
                        if (b) {
                            currentEtIndex = boxNumber;
                        }
                    }
                });
                et.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    }

                    @Override
                    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                    }

                    @Override
                    public void afterTextChanged(Editable editable) {


                        // Clearing a box (empty text) neither advances focus nor triggers the
                        // check.
                        if (!viewMode && editable.toString().length() > 0) {

                            // Focus jumps to the next box by running number, so typing flows from
                            // one row into the next.
                            if (currentEtIndex + 1 < etList.size()) {
                                int k = findEtIndexByNumber(currentEtIndex + 1);
                                etList.get(k).et.requestFocus();
                            }
                            // Letters are joined in list order, which matches the spelling with
                            // its spaces removed.
                            String key = "";
                            for (int i = 0; i < etList.size(); i++) {
                                key += etList.get(i).et.getText().toString();
                            }
                            // A match needs every box filled with the right letter; "ice cream"
                            // must join to "icecream".
                            if (key.equals(words.get(counter - 1).spelling.replaceAll(" ", ""))) {
                                answered = true;
                                for (int i = 0; i < etList.size(); i++) {
                                    etList.get(i).et.setBackgroundColor(getResources().getColor(R.color.colorGreenBg));
                                    etList.get(i).et.setTextColor(getResources().getColor(R.color.colorGreenTxt));
                                }
                                if (!RemidConfig.Remind) {
                                    db.open();
                                    // The first learn record for this word's id gets the right
                                    // answer.
                                    LearnModel l = db.getLearn(" where word = " + words.get(counter - 1).id).get(0);
                                    l.right++;
                                    l.lastStatus = 1;
                                    l.lastDate = HTime.getFullDate();
                                    l.sd = HTime.getFullDate();
                                    l.ss = 1;
                                    db.updateLearn(l);
                                    db.close();
                                }
                                // One second lets the green boxes show before logic moves on.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        logic();
                                    }
                                }, 1000);
                            }
                        }


                    }
                });
                et.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View view, int i, KeyEvent keyEvent) {
                        if (i == KeyEvent.KEYCODE_DEL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                            // Delete in an empty box moves focus to the previous box; only the key
                            // press counts, not the release after it emptied a box. Returning
                            // false lets the key still reach the focused box.
                            if (etList.get(currentEtIndex).et.getText().length() == 0) {
                                if (currentEtIndex - 1 >= 0) {
                                    int k = findEtIndexByNumber(currentEtIndex - 1);
                                    etList.get(k).et.requestFocus();
                                }
                            }
                        }
                        return false;
                    }
                });
                EtWithKeyModel etWithKey = new EtWithKeyModel();
                etWithKey.et = et;
                // contNum is the row (part of the spelling); num equals the box's index in etList
                // because both count up together.
                etWithKey.contNum = i;
                etWithKey.num = etNum;
                etNum++;
                etList.add(etWithKey);
                ll.addView(et);
            }


            EtContainer.addView(ll);
        }


    }

    @Override
    public void onClick(View view) {
        // The container click does nothing; the "don't know" and next buttons both reveal the
        // answer.
        if (view.getId() == R.id.EtContainer) {
        } else if (view.getId() == R.id.btnDonKnow) {
            dontKnow();
        } else if (view.getId() == R.id.btnNext) {
            dontKnow();
        } else if (view.getId() == R.id.btnBack) {
            finish();
        }
    }

    void dontKnow() {
        // A word already answered is neither scored again nor followed by another advance.
        if (answered) return;
        // Set before anything else, so a second tap within the two-second delay returns at once.
        answered = true;
        WordModel w = words.get(counter - 1);
        // In remind mode the missed word is collected instead of being written to the learn table.
        if (RemidConfig.Remind)
            RemidConfig.wrons.add(w);
        if (!RemidConfig.Remind) {

            db.open();
            LearnModel l = db.getLearn(" where word = " + words.get(counter - 1).id).get(0);
            l.wrong++;
            l.lastStatus = 0;
            l.lastDate = HTime.getFullDate();
            l.ss = 0;
            l.sd = HTime.getFullDate();
            db.updateLearn(l);
            db.close();
        }


        // Keeps the setText calls below from moving focus or firing the correct-answer path.
        viewMode = true;
        // Equals the number of boxes, since createEts made one box per non-space character.
        int len = w.spelling.replaceAll(" ", "").length();
        String spellingReplaced = w.spelling.replaceAll(" ", "");
        for (int i = 0; i < len; i++) {
            // A box is green if the learner's letter matches that position, red otherwise; then
            // the correct letter is written in.
            if (etList.get(i).et.getText().toString().equals(spellingReplaced.charAt(i) + ""))
            {
                etList.get(i).et.setBackgroundColor(getResources().getColor(R.color.colorGreenBg));
                etList.get(i).et.setTextColor(getResources().getColor(R.color.colorGreenTxt));
            }
            else {
                etList.get(i).et.setBackgroundColor(getResources().getColor(R.color.colorRedBg));
                etList.get(i).et.setTextColor(getResources().getColor(R.color.colorRedTxt));
            }

            etList.get(i).et.setText(spellingReplaced.charAt(i) + "");
        }
        viewMode = false;

        // Two seconds give time to read the revealed spelling before the next word.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                logic();
            }
        }, 2000);
    }

    void findViews() {
        cpb = (CustomLinearProgressBar) findViewById(R.id.cpb);
        EtContainer = (LinearLayout) findViewById(R.id.EtContainer);
        tvWord = (TextView) findViewById(R.id.tvWord);
        tvTranslation = (TextView) findViewById(R.id.tvTranslation);
        btnDontKnow = (LinearLayout) findViewById(R.id.btnDonKnow);
        btnDontKnow.setOnClickListener(this::onClick);
        btnNext = (LinearLayout) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this::onClick);
        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this::onClick);
        wp = (CustomLinearProgressBar) findViewById(R.id.wp);

        // The engine starts asynchronously; onInit sets language and rate once it is ready.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    //Setting speech Language
                    int result = tts.setLanguage(Locale.US);
                    // For example, Config.LEVEL 3 gives a rate of 0.8.
                    tts.setSpeechRate((float) (0.5 + (0.1 * Config.LEVEL)));
                    //If your device doesn't support language you set above
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        //Cook a simple toast message with warning
                        Log.e("error", "This Language is not supported");
                        // The same toast is shown for an unsupported language and for a failed
                        // start.
                        Toast.makeText(TestWriteActivity.this, "آسف. هناك مشكلة في تحويل النص إلى عملية الكلام", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e("error", "Initilization Failed!");
                    Toast.makeText(TestWriteActivity.this, "آسف. هناك مشكلة في تحويل النص إلى عملية الكلام", Toast.LENGTH_SHORT).show();
                }

                // The language is set again for any status other than ERROR.
                if (status != TextToSpeech.ERROR)
                    tts.setLanguage(Locale.US);
            }
        });

    }

    /**
     * Called once the list is finished: skipped when Config.STATE's ordinal is 12 to 15 (non-G5)
     * or G5State is 6, and in remind mode; otherwise each word's sPass goes up by one in a single
     * database session.
     */
    public void endOfPart() {
        if (!Config.G5) {
            if (Config.STATE.ordinal() >= 12 && Config.STATE.ordinal() <= 15)
                return;
        } else {
            if (Config.G5State == 6)
                return;
        }
        if (!RemidConfig.Remind) {
            db.open();
            for (int i = 0; i < words.size(); i++) {
                LearnModel l = db.getLearn(" where word = " + words.get(i).id).get(0);
                l.sPass++;
                db.updateLearn(l);
            }

            db.close();
        }
    }

    /**
     * Linear search for the box with running number n; returns 0 when none matches.
     */
    private int findEtIndexByNumber(int n) {
        for (int i = 0; i < etList.size(); i++) {
            if (etList.get(i).num == n)
                return i;
        }
        return 0;
    }

    public void setCpb() {
        // Integer division: 7 words give 14 per word, so the bar ends at 98 rather than 100.
        int part = 100 / words.size();
        cpb.setProgress(counter * part, true);
    }
}
