package co.midatix.brilliant;

import android.app.Activity;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.Conf.HTime;
import co.midatix.brilliant.Views.Learning.Test4AnswersActivity;
import co.midatix.brilliant.Views.Learning.TestWriteActivity;
import co.midatix.brilliant.Views.Main.Fragments.StudyFragment;
import co.midatix.brilliant.Views.Main.StudyActivity;
import co.midatix.brilliant.sqlite.Database;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** What a learner does on the learning screens, and a day set up as earlier screens leave it. */
public abstract class LearningTestCase extends AppTestCase {

    static final String DB = "data/data/co.hyber.brilliant/databases/bright";

    /** A first start, then the level, the state and all topics chosen (as the level and topic screens save them). */
    void install(int level, String state) throws Exception {
        startApp();
        HSp sp = new HSp(app);
        sp.saveToPreferences("user", "level", "" + level);
        sp.saveToPreferences("user", "state", state);
        sp.saveToPreferences("widget", "show_gif", "false");
        sql("update topic set selected = 1");
    }

    /** Today's learn rows for these words, as picking writes them, then the given columns set. */
    void rows(String set, int... words) {
        for (int w : words) {
            sql("insert into learn (word, lastDate, day) values (" + w + ", '" + HTime.getFullDate() + "', " + Config.TODAY_ID + ")");
        }
        if (!set.isEmpty()) sql("update learn set " + set);
    }

    /** Starts the app again, as the user does, and opens the main screen it leads to. */
    ActivityController<StudyActivity> study() throws Exception {
        ActivityController<StudyActivity> c = Robolectric.buildActivity(StudyActivity.class, startApp()).setup();
        idle(1000);
        return c;
    }

    /** The view of the main screen's page showing this fragment. */
    static View page(ActivityController<StudyActivity> c, Class<? extends Fragment> type) {
        idle(500);
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no page " + type.getSimpleName());
    }

    /** Opens the activity that the given one started, as Android does. */
    static Activity next(Activity from) throws Exception {
        return open(from).get();
    }

    static ActivityController<? extends Activity> open(Activity from) throws Exception {
        ActivityController<? extends Activity> a = launch(shadowOf(from).getNextStartedActivity());
        idle(100);
        return a;
    }

    /** Taps Next on the study tab and opens the test it starts, the main screen going behind. */
    static Activity nextTest(ActivityController<StudyActivity> study) throws Exception {
        page(study, StudyFragment.class).findViewById(R.id.btnNext).performClick();
        Activity test = next(study.get());
        study.pause().stop();
        return test;
    }

    /** Answers the rest of the test right, then the main screen is back. */
    void finish(Activity test, ActivityController<StudyActivity> study) {
        while (!test.isFinishing()) answer(test, true);
        study.restart().resume();
    }

    static final int[] CHOICES = {R.id.tva1, R.id.tva2, R.id.tva3, R.id.tva4};

    /** Answers the question on a test screen, right or wrong, and waits for the next one. */
    void answer(Activity test, boolean right) {
        if (test instanceof Test4AnswersActivity) {
            String answer = other(text(test, R.id.tvWord));
            View tap = null;
            int shown = 0;
            for (int id : CHOICES) {
                TextView box = test.findViewById(id);
                if (box.isShown() && box.getText().toString().equals(answer)) shown++;
                if (box.isShown() && box.getText().toString().equals(answer) == right) tap = (View) box.getParent();
            }
            assertEquals("the right answer is shown once", 1, shown);
            tap.performClick();
            idle(1100);
        } else {
            idle(300);
            String word = test instanceof TestWriteActivity ? other(text(test, R.id.tvTranslation)) : spoken();
            if (right) type(test, word.replace(" ", ""));
            else test.findViewById(test instanceof TestWriteActivity ? R.id.btnDonKnow : R.id.btnDontKnow).performClick();
            idle(2100);
        }
    }

    /** Types letters as a user does: into the box that has the focus, starting at the first. */
    static void type(Activity test, String letters) {
        boxes(test.findViewById(R.id.EtContainer)).getChildAt(0).requestFocus();
        for (char c : letters.toCharArray()) ((EditText) test.getWindow().getDecorView().findFocus()).append("" + c);
    }

    /** The first row of letter boxes. */
    static ViewGroup boxes(View container) {
        return (ViewGroup) ((ViewGroup) container).getChildAt(0);
    }

    static List<String> shown(Window window) {
        return StartApp.texts(window.getDecorView());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The meaning of a word, or the word of a meaning. */
    static String other(String s) {
        try (SQLiteDatabase d = SQLiteDatabase.openDatabase(DB, null, 0);
             Cursor c = d.rawQuery("select translation from word where spelling = ?1 union all select spelling from word where translation = ?1", new String[]{s})) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    static String spoken() {
        return shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getLastSpokenText();
    }

    int num(String query) {
        Database d = db();
        int n = d.counter(query);
        d.close();
        return n;
    }

    /** How full a progress bar is drawn, in percent of its width. */
    static float percent(View bar) {
        for (int i = 0; i < 30; i++) idle(20);
        ViewGroup g = (ViewGroup) bar;
        return g.getChildCount() == 0 ? 0 : 100f * g.getChildAt(0).getLayoutParams().width / bar.getMeasuredWidth();
    }
}
