/*
 * Runs a multiple-choice vocabulary quiz over a word list taken either from the shared reminder
 * list or from the database (today's words, or past days' words when Config.G5 is set). question()
 * shows one word and hides its right meaning among random distractors. A tap on a box goes through
 * onClick to answer(), which stores the result in the word's learn row (except in reminder mode)
 * and colours the boxes. One second later changeWord() either advances to the next word or counts
 * a pass for every word and closes the screen. The reverse extra decides whether the spelling is
 * asked with translations as choices, or the other way round.
 */
package co.midatix.brilliant.Views.Learning;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.Conf.HTime;
import co.midatix.brilliant.CustomView.CustomLinearProgressBar;
import co.midatix.brilliant.Models.LearnModel;
import co.midatix.brilliant.Models.WordModel;
import co.midatix.brilliant.R;
import co.midatix.brilliant.sqlite.Database;

import com.appsee.Appsee;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Random;

public class Test4AnswersActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * counter is the 1-based position in words, so words.get(counter - 1) is the word on screen;
     * correctIndex is the box, 1 to 4, that holds the right answer.
     */
    int counter = 1, correctIndex = 1;
    /**
     * permissionForClick is false from the moment an answer is tapped until the delayed changeWord
     * runs, so one word takes one answer.
     */
    boolean reverse = false, permissionForClick = true;
    Database db;
    HSp sp;
    RelativeLayout llya1, llya2, llya3, llya4;
    TextView tva1, tva2, tva3, tva4;
    TextView tvWord, currentTva;
    RelativeLayout currentLlya;
    CustomLinearProgressBar wp, cpb;
    ArrayList<WordModel> words;
    ImageView btnSound, btnBack, imgStar;
    TextToSpeech tts;
    LinearLayout btnShare, btnStar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test4_answers);
        db = new Database(this);
        if(Config.recordOrNot)Appsee.start();
        // The starting intent must carry extras, since getExtras() is dereferenced directly; a
        // missing "reverse" key reads as false.
        reverse = getIntent().getExtras().getBoolean("reverse");
        // Views must exist before question() fills them, and reverse must already be read because
        // initIds picks fonts by it.
        initIds();
        sp = new HSp(this);
        // Reminder mode reuses the shared list with no database read; wrong answers in this mode
        // are collected in RemidConfig.wrons.
        if (RemidConfig.Remind) {
            words = RemidConfig.current;
        } else {
            if (!Config.G5) {
                db.open();
                words = GetWordsList.getTodayWords(this, db
                );
                db.close();
            } else {
                db.open();
                words = GetWordsList.getPastDaysWords(this, db);
                db.close();
            }
        }
        // Starts at counter 1; an empty list fails here, on words.get(0) and on the division in
        // setCpb.
        question();
    }

    @Override
    protected void onDestroy() {
        // The speech engine made in initIds lives as long as this screen.
        tts.shutdown();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // Answer boxes 1 to 4 map to the same numbers that correctIndex uses.
        if (v.getId() == R.id.btnSound) {
            // Speaks the spelling whatever the direction; QUEUE_FLUSH cuts off any speech still
            // playing.
            tts.speak(words.get(counter - 1).spelling, TextToSpeech.QUEUE_FLUSH, null);
        } else if (v.getId() == R.id.llya1) {
            answer(1);
        } else if (v.getId() == R.id.llya2) {
            answer(2);

        } else if (v.getId() == R.id.llya3) {
            answer(3);

        } else if (v.getId() == R.id.llya4) {
            answer(4);
        } else if (v.getId() == R.id.btnShare) {
            Intent sharingIntent = new Intent();
            sharingIntent.setAction(Intent.ACTION_SEND);
            sharingIntent.putExtra(Intent.EXTRA_TEXT,
                    "word: " + words.get(counter - 1).spelling +
                            "\n" + " meaning: " + words.get(counter - 1).translation +
                            "\n" + "https://play.google.com/store/apps/details?id=co.hyber.brilliant");
            sharingIntent.setType("text/plain");
            startActivity(Intent.createChooser(sharingIntent, "share word"));
        } else if (v.getId() == R.id.btnStar) {

            // Any star value other than 0 counts as starred and is reset to 0; the whole word row
            // is then saved.
            if (words.get(counter - 1).star == 0) {
                words.get(counter - 1).star = 1;
                imgStar.setImageResource(R.mipmap.ic_star_yellow);
            } else {
                words.get(counter - 1).star = 0;
                imgStar.setImageResource(R.mipmap.ic_start);
            }
            db.open();
            db.updateWords(words.get(counter - 1));
            db.close();
        } else if (v.getId() == R.id.btnBack) {
            finish();
        }
    }

    void question() {
        Random rand = new Random();
        WordModel currentWord = words.get(counter - 1);
        db.open();
        // The words table needs at least five rows: the current word is dropped from the five
        // drawn, so its meaning shows only in the box of the right answer, and four results are
        // read below even when only two boxes show.
        ArrayList<WordModel> fourRandomWords = db.getWords(" order by random() limit 5");
        fourRandomWords.removeIf(w -> w.id == currentWord.id);
        // Takes the first learn row for the word, so every word in the list needs one.
        LearnModel learnModel = db.getLearn(" where word = " + currentWord.id).get(0);
        db.close();
        // words already seen and passed more than twice get only two choices
        int randomLimit =( learnModel.lastDate.length()>3 && learnModel.wPass>2 )?2:4;
        // With two choices nextInt(2) + 1 gives 1 or 2, so the right answer always lands in a
        // visible box; with four it gives 1 to 4.
        correctIndex = rand.nextInt(randomLimit) + 1;
        // Boxes 3 and 4 are hidden but still get text below, which is why four results must exist.
        if(randomLimit==2){
            llya3.setVisibility(View.GONE);
            llya4.setVisibility(View.GONE);
        }else{
            llya3.setVisibility(View.VISIBLE);
            llya4.setVisibility(View.VISIBLE);
        }


        String right;
        if (!reverse) {
            tvWord.setText(currentWord.spelling);
            tva1.setText(fourRandomWords.get(0).translation);
            tva2.setText(fourRandomWords.get(1).translation);
            tva3.setText(fourRandomWords.get(2).translation);
            tva4.setText(fourRandomWords.get(3).translation);
            right = currentWord.translation;
        } else {
            tvWord.setText(currentWord.translation);
            tva1.setText(fourRandomWords.get(0).spelling);
            tva2.setText(fourRandomWords.get(1).spelling);
            tva3.setText(fourRandomWords.get(2).spelling);
            tva4.setText(fourRandomWords.get(3).spelling);
            right = currentWord.spelling;
        }
        // The right answer overwrites the distractor in its chosen box only; the other boxes keep
        // their distractors.
        if (correctIndex == 1)
            tva1.setText(right);
        else if (correctIndex == 2)
            tva2.setText(right);
        else if (correctIndex == 3)
            tva3.setText(right);
        else if (correctIndex == 4)
            tva4.setText(right);
        if (currentWord.star == 1) {
            imgStar.setImageResource(R.mipmap.ic_star_yellow);
        } else {
            imgStar.setImageResource(R.mipmap.ic_start);
        }
        // Per-word progress is lernWr times 25, so lernWr 2 shows 50 and 4 fills the bar.
        wp.setProgress((words.get(counter - 1).lernWr * 25), false);
        setCpb();
    }

    void answer(final int index) {
        // Taps on any box while a result is still showing are ignored here.
        if (permissionForClick) {
            permissionForClick = false;
            db.open();
            // The learn row is read fresh on each answer rather than reused from question().
            LearnModel learnModel = db.getLearn(" where word = " + words.get(counter - 1).id).get(0);
            db.close();
            // Points currentLlya and currentTva at the tapped box; the branches below repoint them
            // to the right box.
            findLlyaByNum(index);
            findTvaByNum(index);
            if (index == correctIndex) {
                // Reminder mode never writes results to the learn table.
                if (!RemidConfig.Remind) {
                    learnModel.right++;
                    learnModel.lastStatus = 1;
                    learnModel.lastDate = HTime.getFullDate();
                    // Each direction keeps its own date and status pair: rd and rs for reverse, wd
                    // and ws otherwise.
                    if (reverse){
                        learnModel.rd = HTime.getFullDate();
                        learnModel.rs = 1;
                    }
                    else{
                        learnModel.wd = HTime.getFullDate();
                        learnModel.ws = 1;
                    }
                    db.open();
                    db.updateLearn(learnModel);
                    db.close();
                }
                // Here index equals correctIndex, so this paints the tapped box as right.
                findLlyaByNum(correctIndex);
                findTvaByNum(correctIndex);
                currentLlya.setBackground(gdCorrect(correctIndex, true));
                currentTva.setTextColor(Color.WHITE);
            } else {
                if (RemidConfig.Remind) {
                    // Each wrong answer adds the word once, since the click guard allows one
                    // answer per word.
                    RemidConfig.wrons.add(words.get(counter - 1));
                }
                if (!RemidConfig.Remind) {
                    learnModel.wrong++;
                    learnModel.lastStatus = 0;
                    learnModel.lastDate = HTime.getFullDate();
                    if (reverse){
                        learnModel.rd = HTime.getFullDate();
                        learnModel.rs = 0;
                    }
                    else{
                        learnModel.wd = HTime.getFullDate();
                        learnModel.ws = 0;
                    }
                    db.open();
                    db.updateLearn(learnModel);
                    db.close();
                }

                // The tapped box must be painted as wrong before the current views move to the
                // right box, because findLlyaByNum overwrites currentLlya.
                currentLlya.setBackground(gdCorrect(index, false));
                currentTva.setTextColor(getResources().getColor(R.color.colorWrongWordText));
                findLlyaByNum(correctIndex);
                findTvaByNum(correctIndex);
                currentLlya.setBackground(gdCorrect(correctIndex, true));
                currentTva.setTextColor(Color.WHITE);
            }
            // The one-second delay keeps the colours visible; taps stay blocked until changeWord
            // re-enables them.
            Handler h = new Handler();
            h.postDelayed(new Runnable() {
                @Override
                public void run() {
                    changeWord();
                }
            }, 1000);
        }
    }

    public void changeWord() {
        permissionForClick = true;
        // With 10 words, counter 10 is the last; the next call ends the part and closes the
        // screen.
        if (counter < words.size()) {
            resetBoxes();
            counter++;
            question();
        } else {
            endOfPart();
            finish();
        }
    }

    void resetBoxes() {
        // Opaque white also clears any drawable set by gdCorrect.
        llya1.setBackgroundColor(Color.WHITE);
        llya2.setBackgroundColor(Color.WHITE);
        llya3.setBackgroundColor(Color.WHITE);
        llya4.setBackgroundColor(Color.WHITE);

        // Restores the default text colour after the white or wrong-answer colour set in answer().
        tva1.setTextColor(getResources().getColor(R.color.colorPrimaryText));
        tva2.setTextColor(getResources().getColor(R.color.colorPrimaryText));
        tva3.setTextColor(getResources().getColor(R.color.colorPrimaryText));
        tva4.setTextColor(getResources().getColor(R.color.colorPrimaryText));
    }

    /**
     * Builds the fill for a marked box, correct or wrong colour, with 8dp corners converted to
     * pixels.
     */
    GradientDrawable gdCorrect(int num, boolean correct) {
        int cornPx = (int) (Config.convertDpToPixel(8, this));
        // Corner radii go in x,y pairs from top-left clockwise: box 1 rounds its top corners, box
        // 4 its bottom ones, boxes 2 and 3 stay square.
        float[] bottomRadii = {0, 0, 0, 0, cornPx, cornPx, cornPx, cornPx};
        float[] topRadii = {cornPx, cornPx, cornPx, cornPx, 0, 0, 0, 0};
        GradientDrawable gd = new GradientDrawable();
        if (correct)
            gd.setColor(getResources().getColor(R.color.colorCorrectWordBg));
        else gd.setColor(getResources().getColor(R.color.colorWrongWordBg));

        if (num == 1)
            gd.setCornerRadii(topRadii);
        if (num == 4)
            gd.setCornerRadii(bottomRadii);
        return gd;
    }

    /**
     * A number outside 1 to 4 leaves currentTva unchanged.
     */
    void findTvaByNum(int n) {
        if (n == 1)
            currentTva = tva1;
        if (n == 2)
            currentTva = tva2;
        if (n == 3)
            currentTva = tva3;
        if (n == 4)
            currentTva = tva4;
    }

    /**
     * Same mapping as findTvaByNum, for the box layouts.
     */
    void findLlyaByNum(int n) {
        if (n == 1)
            currentLlya = llya1;
        if (n == 2)
            currentLlya = llya2;
        if (n == 3)
            currentLlya = llya3;
        if (n == 4)
            currentLlya = llya4;
    }

    private void initIds() {
        tvWord = (TextView) findViewById(R.id.tvWord);

        cpb = (CustomLinearProgressBar) findViewById(R.id.cpb);
        llya1 = (RelativeLayout) findViewById(R.id.llya1);
        llya2 = (RelativeLayout) findViewById(R.id.llya2);
        llya3 = (RelativeLayout) findViewById(R.id.llya3);
        llya4 = (RelativeLayout) findViewById(R.id.llya4);
        // All four boxes share the activity's onClick, which tells them apart by id.
        llya1.setOnClickListener(this);
        llya2.setOnClickListener(this);
        llya3.setOnClickListener(this);
        llya4.setOnClickListener(this);
        tva1 = (TextView) findViewById(R.id.tva1);
        tva2 = (TextView) findViewById(R.id.tva2);
        tva3 = (TextView) findViewById(R.id.tva3);
        tva4 = (TextView) findViewById(R.id.tva4);

        btnShare = (LinearLayout) findViewById(R.id.btnShare);
        btnStar = (LinearLayout) findViewById(R.id.btnStar);
        imgStar = (ImageView) findViewById(R.id.ic_star);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this::onClick);
        btnShare.setOnClickListener(this::onClick);
        btnStar.setOnClickListener(this::onClick);

        btnSound = (ImageView) findViewById(R.id.btnSound);
        btnSound.setOnClickListener(this::onClick);
        tvWord = (TextView) findViewById(R.id.tvWord);
        wp = (CustomLinearProgressBar) findViewById(R.id.wp);

        // Setup finishes asynchronously in onInit; speech language and rate are set only on
        // success.
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {

                    int result = tts.setLanguage(Locale.US);
                    // Rate grows with the level: LEVEL 5 gives 5 × 0.1 + 0.5 = 1.0, normal speed.
                    tts.setSpeechRate((float) ( Config.LEVEL * 0.1 + 0.5));

                    // On missing or unsupported language data, a message is logged and a short
                    // toast is shown.
                    if (result == TextToSpeech.LANG_MISSING_DATA
                            || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("error", "This Language is not supported");
                        Toast.makeText(Test4AnswersActivity.this, "آسف. هناك مشكلة في تحويل النص إلى عملية الكلام", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Log.e("error", "Initilization Failed!");
                    Toast.makeText(Test4AnswersActivity.this, "آسف. هناك مشكلة في تحويل النص إلى عملية الكلام", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // The da font goes on whichever side shows translations and the sf font on the spelling
        // side.
        Typeface da = Typeface.createFromAsset(getAssets(), "da_m.ttf");
        Typeface sf = Typeface.createFromAsset(getAssets(), "sf_light.otf");
        if (reverse) {
            tvWord.setTypeface(da);
            tva1.setTypeface(sf);
            tva2.setTypeface(sf);
            tva3.setTypeface(sf);
            tva4.setTypeface(sf);
        } else {
            tvWord.setTypeface(sf);
            tva1.setTypeface(da);
            tva2.setTypeface(da);
            tva3.setTypeface(da);
            tva4.setTypeface(da);
        }
    }

    public void endOfPart() {
        // Pass counts are skipped when Config.G5 is off and STATE's ordinal is 12 to 15, or when
        // Config.G5 is on and G5State is 2 or 4.
        if (!(!Config.G5 && Config.STATE.ordinal() >= 12 && Config.STATE.ordinal() <= 15) && !(Config.G5 && (Config.G5State == 2 || Config.G5State == 4))) {
            if (!RemidConfig.Remind) {
                db.open();
                // Every word in the list gets one pass in the quizzed direction; wPass then feeds
                // the two-choice rule in question().
                for (int i = 0; i < words.size(); i++) {
                    LearnModel learnModel = db.getLearn(" where word = " + words.get(i).id).get(0);
                    if (reverse) learnModel.rPass++;
                    else learnModel.wPass++;
                    db.updateLearn(learnModel);
                }
                db.close();
            }
        }
    }

    public void setCpb() {
        // Integer division: with 7 words part is 14, so the last word shows 98, not 100; more than
        // 100 words gives 0.
        int part = 100 / words.size();
        cpb.setProgress(counter * part,true);
    }
}
