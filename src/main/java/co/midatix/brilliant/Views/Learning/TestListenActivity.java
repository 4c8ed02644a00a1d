/*
 * Runs a spelling-by-ear test where each word in a list is spoken aloud and the learner types it
 * into one box per letter, with one row of boxes for each space-separated part. onCreate picks the
 * word list and then calls logic, which shows one word at a time. Because counter always points
 * one past the word on screen, every handler reads that word with words.get(counter - 1). A
 * complete correct entry, or a press on the don't-know or next button, marks the word as answered,
 * writes a right or wrong result to its learn record, and calls logic again after a delay. When
 * the list runs out, endOfPart updates pass counts and the screen closes.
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
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

public class TestListenActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Opened and closed around each read or write instead of being held open for the screen's
     * life.
     */
    Database db;
    HSp sp;
    /**
     * cpb shows progress through the word list; wp shows the lernWr score of the word on screen.
     */
    CustomLinearProgressBar cpb, wp;
    LinearLayout btnDontKnow, btnPlaySound, EtContainer, btnNext;
    public ImageView btnBack;
    /**
     * Holds one entry per letter box of the word on screen, in typing order; createEts replaces it
     * for each new word.
     */
    ArrayList<EtWithKeyModel> etList = new ArrayList<>();
    ArrayList<WordModel> words;
    TextToSpeech tts;
    /**
     * Counts the words shown so far, so the word on screen is at index counter - 1.
     */
    int counter = 0;
    /**
     * Holds the num of the box that last gained focus; typing moves focus forward from it and
     * deleting moves focus back.
     */
    int currentEtIndex = 0;
    /**
     * True while dontKnow writes the answer into the boxes, so the text watcher ignores those
     * changes.
     */
    boolean viewMode = false;
    // Set once the word on screen is answered, right or wrong, until logic shows the next one.
    boolean answered = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_listen);

        db = new Database(this);
        sp = new HSp(this);

        findIds();

        if (Config.recordOrNot)
            Appsee.start();

        // The list comes from one of three sources: a prepared reminder list, today's words, or
        // past days' words when G5 is set.
        if (RemidConfig.Remind)
            words = RemidConfig.current;
        else if (!Config.G5) {
            db.open();
            words = GetWordsList.getTodayWords(this, db);
            db.close();
        } else {
            db.open();
            words = GetWordsList.getPastDaysWords(this, db);
            db.close();
        }

        // findIds must run before this call, because logic uses tts, wp and cpb.
        logic();
    }

    @Override
    protected void onDestroy() {
        // The speech engine made in findIds lives as long as this screen.
        tts.shutdown();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {


        if (v.getId() == R.id.btnPlaySound) {
            // Replays the word on screen; counter has already moved past it.
            tts.speak(words.get(counter - 1).spelling, TextToSpeech.QUEUE_FLUSH, null);
        } else if (v.getId() == R.id.btnDontKnow) {
            dontKnow();
        } else if (v.getId() == R.id.btnNext) {
            // Next is handled the same way as don't-know, so skipping a word records it as wrong.
            dontKnow();
        } else if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    void dontKnow() {
        // A word already answered is neither scored again nor followed by another advance.
        if (answered) return;
        answered = true;
        WordModel word = words.get(counter - 1);

        // In reminder mode the word is only added to the wrong list, and no learn record is
        // written.
        if (RemidConfig.Remind) {
            RemidConfig.wrons.add(words.get(counter - 1));
        }

        if (!RemidConfig.Remind) {
            db.open();
            // Takes the first learn row whose word column matches this word's id.
            LearnModel learnModel = db.getLearn(" where word = " + words.get(counter - 1).id).get(0);
            // count wrong
            ++learnModel.wrong;
            // set last status and date
            learnModel.lastStatus = 0;
            learnModel.lastDate = HTime.getFullDate();

            // ld and ls receive the same values as lastDate and lastStatus.
            learnModel.ld = HTime.getFullDate();
            learnModel.ls = 0;
            db.updateLearn(learnModel);
            db.close();
        }

        viewMode = true;
        // Spaces are dropped because createEts makes boxes only for letters, so index i here
        // matches box i; "ice cream" gives 8 letters and 8 boxes.
        int wordLength = word.spelling.replaceAll(" ", "").length();
        String wordWithoutSpaces = word.spelling.replaceAll(" ", "");
        for (int i = 0; i < wordLength; i++) {
            // check editText value with word character (in the same index)
            if (etList.get(i).et.getText().toString().equals(wordWithoutSpaces.charAt(i) + ""))
            {
                etList.get(i).et.setBackgroundColor(getResources().getColor(R.color.colorGreenBg));
                etList.get(i).et.setTextColor(getResources().getColor(R.color.colorGreenTxt));

            }
            else {
                etList.get(i).et.setBackgroundColor(getResources().getColor(R.color.colorRedBg));
                etList.get(i).et.setTextColor(getResources().getColor(R.color.colorRedTxt));
            }
            // show letter
            etList.get(i).et.setText(wordWithoutSpaces.charAt(i) + "");
        }
        viewMode = false;
        // The two-second delay lets the learner see the marked letters before the next word
        // replaces them.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                logic();
            }
        }, 2000);

    }

    void logic() {
        if (counter < words.size()) {
            answered = false;
            // Captured before counter is incremented, so the delayed speech still speaks this
            // word.
            final int wordNumber = counter + 1;
            // The short delay runs after createEts has built the boxes; QUEUE_FLUSH cuts off any
            // speech still playing.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    tts.speak(words.get(wordNumber - 1).spelling, TextToSpeech.QUEUE_FLUSH, null);
                }
            }, 200);
            createEts(words.get(counter).spelling);
            // Multiplying lernWr by 25 turns the score into a percent, so a score of 2 shows 50.
            wp.setProgress(words.get(counter).lernWr * 25, true);
            ++counter;
        } else {
            // setCpb below still runs after finish is called, which moves the bar to its last
            // step.
            endOfPart();
            finish();
        }
        setCpb();
    }

    void findIds() {
        cpb = findViewById(R.id.cpb);
        btnDontKnow = findViewById(R.id.btnDontKnow);
        btnDontKnow.setOnClickListener(this);
        btnPlaySound = findViewById(R.id.btnPlaySound);
        btnPlaySound.setOnClickListener(this);
        EtContainer = findViewById(R.id.EtContainer);

        btnNext = findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);


        btnBack = findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        wp = findViewById(R.id.wp);

        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.US);
                    // The rate rises with level: LEVEL 3 gives 0.5 + 0.3 = 0.8, and LEVEL 5 gives
                    // the normal rate of 1.0.
                    tts.setSpeechRate((float) (0.5 + (Config.LEVEL * 0.1)));
                    // On failure the code only logs and shows a toast; the screen stays open.
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("error", "This Language is not supported");
                        Toast.makeText(TestListenActivity.this, "آسف. هناك مشكلة في تحويل النص إلى عملية الكلام", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Log.e("error", "Initilization Failed!");
                    Toast.makeText(TestListenActivity.this, "آسف. هناك مشكلة في تحويل النص إلى عملية الكلام", Toast.LENGTH_SHORT).show();
                }

            }
        });
    }

    /**
     * Splits the word at spaces into rows with one box per letter. Box numbers run on across rows,
     * so "ice cream" gives boxes 0 to 2 in the first row and 3 to 7 in the second.
     */
    void createEts(String word) {

        EtContainer.removeAllViews();
        etList = new ArrayList<>();
        currentEtIndex = 0;

        int editTextCounter = 0;

        String parts[] = word.split(" ");

        for (int i = 0; i < parts.length; i++) {
            LinearLayout linearLayout = new LinearLayout(this);
            linearLayout.setOrientation(LinearLayout.HORIZONTAL);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) Config.convertDpToPixel(36, this)
            ));

            int length = parts[i].length();
            for (int j = 0; j < length; j++) {
                AnimatedEditText et = new AnimatedEditText(this);
                et.setAnimationType(AnimatedEditText.AnimationType.POP_IN);
                et.setGravity(Gravity.CENTER);
                et.setLayoutParams(new LinearLayout.LayoutParams(
                        (int) Config.convertDpToPixel(32, this),
                        ViewGroup.LayoutParams.MATCH_PARENT
                ));
                // Copies the running count into a final local so the focus listener keeps this
                // box's own number.
                final int boxNumber = editTextCounter;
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
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Only typed text is checked; an emptied box, or one filled while viewMode
                        // is set, skips the checks.
                        if (!viewMode && s.toString().length() > 0) {
                            // goto next EditText if possible
                            if (currentEtIndex + 1 < etList.size()) {
                                int index = findEtIndexByNumber(currentEtIndex + 1);
                                etList.get(index).et.requestFocus();
                            }

                            // Joins the text of all boxes, so an empty box makes the string
                            // shorter than the word.
                            String currentWord = "";
                            for (int i = 0; i < etList.size(); i++) {
                                currentWord += etList.get(i).et.getText().toString();
                            }
                            // The comparison ignores spaces, since the boxes hold only letters.
                            if (currentWord.equals(words.get(counter - 1).spelling.replaceAll(" ", ""))) {
                                // Setting this stops a later don't-know press from scoring the
                                // word again as wrong.
                                answered = true;
                                for (int i = 0; i < etList.size(); i++) {
                                    etList.get(i).et.setBackgroundColor(getResources().getColor(R.color.colorGreenBg));
                                   etList.get(i).et.setTextColor(getResources().getColor(R.color.colorGreenTxt));
                                }
                                if (!RemidConfig.Remind) {
                                    db.open();
                                    LearnModel learnModel = db.getLearn(" where word = " + words.get(counter - 1).id).get(0);
                                    // count right
                                    ++learnModel.right;
                                    // set last status and date
                                    learnModel.lastStatus = 1;
                                    learnModel.lastDate = HTime.getFullDate();

                                    learnModel.ld = HTime.getFullDate();
                                    learnModel.ls = 1;
                                    db.updateLearn(learnModel);
                                    db.close();
                                }
                                // The one-second delay keeps the green boxes visible before the
                                // next word appears.
                                new Handler().postDelayed(new Runnable() {
                                    public void run() {
                                        logic();
                                    }
                                }, 1000);
                            } else if (currentWord.length() == words.get(counter - 1).spelling.replaceAll(" ", "").length()) {
                                Toast.makeText(TestListenActivity.this, "try agian!!", Toast.LENGTH_SHORT).show();
                            }
                        }

                    }
                });
                et.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Focus moves back only when the current box is already empty, so the
                        // first delete clears the letter and the second moves back; only the key
                        // press counts, not the release after it emptied a box.
                        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                            // check current editText
                            if (etList.get(currentEtIndex).et.getText().length() == 0) {
                                // goto previously
                                if (currentEtIndex - 1 >= 0) {
                                    int index = findEtIndexByNumber(currentEtIndex - 1);
                                    etList.get(index).et.requestFocus();
                                }
                            }
                        }
                        // Returning false lets the delete key still reach the box and clear its
                        // text.
                        return false;
                    }
                });
                // contNum records the row and num records the running box number.
                EtWithKeyModel etWithKey = new EtWithKeyModel();
                etWithKey.et = et;
                etWithKey.contNum = i;
                etWithKey.num = editTextCounter;
                ++editTextCounter;
                etList.add(etWithKey);
                linearLayout.addView(et);
            }
            EtContainer.addView(linearLayout);
        }


    }

    public void endOfPart() {
        // lPass is not incremented in the Wrong states (STATE ordinal 12 to 15) nor in G5State 8,
        // as in the other tests.
        if ((Config.G5 || Config.STATE.ordinal() < 12 || Config.STATE.ordinal() > 15) && (!Config.G5 || Config.G5State != 8)) {
            if (!RemidConfig.Remind) {
                db.open();
                for (int i = 0; i < words.size(); i++) {
                    // Every word in the list gets its lPass raised by one, whether it was answered
                    // right or wrong.
                    LearnModel lm = db.getLearn(" where word = " + words.get(i).id).get(0);
                    lm.lPass++;
                    db.updateLearn(lm);
                }
                db.close();
            }
        }
    }

    /**
     * Maps a box number to its position in etList, and returns 0 (the first box) when no box
     * matches.
     */
    private int findEtIndexByNumber(int number) {
        for (int i = 0; i < etList.size(); i++) {
            if (etList.get(i).num == number)
                return i;
        }
        return 0;

    }

    public void setCpb() {
        // This is integer division: with 3 words part is 33, so the bar ends at 99; with more than
        // 100 words part is 0.
        int part = 100 / words.size();
        cpb.setProgress(part * counter, true);
    }
}
