/*
 * Plays one whole learning day through the real screens: first start, level 5, all topics, the
 * tutorial, picking the day's words, every test step, and then a review two days later on a fresh
 * main screen. The test screens are driven with LearningTestCase's helpers. Progress is checked
 * both in what the screens show and in the learn and day tables. The loop over Config.STATE
 * records each step's state, test screen and direction, so the whole order of the day is compared
 * in one assertion.
 */
package co.midatix.brilliant;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.HTime;
import co.midatix.brilliant.Conf.UserState;
import co.midatix.brilliant.Views.Learning.RemidConfig;
import co.midatix.brilliant.Views.Main.Fragments.NewWordFragment;
import co.midatix.brilliant.Views.Main.Fragments.SettingFragment;
import co.midatix.brilliant.Views.Main.Fragments.StudyFragment;
import co.midatix.brilliant.Views.Main.StudyActivity;
import co.midatix.brilliant.Views.StartUp.ChooseLevelActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A whole day as a learner lives it, from the first start to the review on a later day. */
public class LearningDayTest extends LearningTestCase {

    /** The first four words of the day with their meanings, then the label of the button. */
    static List<String> batch(String button) {
        // Each word is followed by its meaning, for four words, with the button label last,
        // matching the order in which the study tab's texts are read.
        return Arrays.asList("beverage", "مشروب", "consumption", "استهلاك", "hospitality", "ضيافة", "maintenance", "صيانة", button);
    }

    @Test
    public void firstDayPicksAndPassesEveryTestThenDueWordsComeBackInG5OnALaterDay() throws Exception {
        // The intent the splash screen started is launched explicitly as ChooseLevelActivity.
        Activity level = Robolectric.buildActivity(ChooseLevelActivity.class, startApp()).setup().get();
        level.findViewById(R.id.lly5).performClick();
        level.findViewById(R.id.btnOk).performClick();
        Activity topics = next(level);
        ((CheckBox) topics.findViewById(R.id.cbAll)).setChecked(true);
        topics.findViewById(R.id.btnOk).performClick();
        Activity tutorial = next(topics);
        // Seven Next taps: six turn the pages, and the seventh, on the last page, starts the main
        // screen.
        for (int i = 0; i < 7; i++) tutorial.findViewById(R.id.tvNext).performClick();
        ActivityController<StudyActivity> study = Robolectric.buildActivity(StudyActivity.class,
                shadowOf(tutorial).getNextStartedActivity()).setup();

        // Today's words: the first level-5 word is left out, the next eight are added.
        View picking = page(study, NewWordFragment.class);
        // The first word offered is skipped and the next eight are added; idle(600) lets each new
        // card appear before it is tapped. The count below shows the added words are ids 60 to 67.
        picking.findViewById(R.id.btnDontAdd).performClick();
        for (int i = 0; i < 8; i++) {
            idle(600);
            picking.findViewById(R.id.btnAdd).performClick();
        }
        // Adding the eighth word moves the state to the first test step and shows the study menu
        // line.
        assertEquals(UserState.Begin4FirstWords, Config.STATE);
        assertTrue(study.get().findViewById(R.id.Menu0Line).isShown());
        assertEquals(8, num("select count(*) from learn where word between 60 and 67 and day = " + Config.TODAY_ID));

        // Every step of the day; each test's first word is answered wrong once.
        List<String> steps = new ArrayList<>();
        Set<UserState> missed = new HashSet<>();
        while (Config.STATE != UserState.NoMoreForToday) {
            UserState state = Config.STATE;
            View tab = page(study, StudyFragment.class);
            // States below ordinal 8 give even steps (ordinal − 4) × 2, the others give odd steps
            // (ordinal − 12) × 2 + 1. Each step fills 12.5 % of the bar; for example, ordinal 13
            // gives step 3, which is 37.5 %.
            int step = state.ordinal() < 8 ? (state.ordinal() - 4) * 2 : (state.ordinal() - 12) * 2 + 1;
            assertEquals(12.5f * step, percent(tab.findViewById(R.id.csp)), 1);
            // Only before the first test does the tab show the first batch with the Next label.
            if (steps.isEmpty()) assertEquals(batch("التالي"), StartApp.texts(tab));
            Activity test = nextTest(study);
            steps.add(state + " " + test.getClass().getSimpleName() + " " + test.getIntent().getBooleanExtra("reverse", false));
            // missed.add returns true only the first time a state is seen, so in each state below
            // ordinal 8 the first question is answered wrong once. Every answer in the later
            // states is right.
            answer(test, !(state.ordinal() < 8 && missed.add(state)));
            finish(test, study);
        }
        // Each main step runs twice, once for each batch of four words, and its wrong-answer step
        // once, because exactly one word was missed.
        assertEquals(Arrays.asList(
                "Begin4FirstWords Test4AnswersActivity false", "Begin4FirstWords Test4AnswersActivity false",
                "WrongWords Test4AnswersActivity false",
                "Reverse4First Test4AnswersActivity true", "Reverse4First Test4AnswersActivity true",
                "WrongReverse Test4AnswersActivity true",
                "Spell4First TestWriteActivity false", "Spell4First TestWriteActivity false",
                "WrongSpell TestWriteActivity false",
                "Listen4First TestListenActivity false", "Listen4First TestListenActivity false",
                "WrongListen TestListenActivity false"), steps);
        assertEquals(1, num("select finished from day where id = " + Config.TODAY_ID));
        assertEquals(8, num("select count(*) from learn where wPass = 1 and rPass = 1 and sPass = 1 and lPass = 1"));
        // Word 60 collected all four wrong answers, one for each kind of test, and no other word
        // has any.
        assertEquals(4, num("select wrong from learn where word = 60"));
        assertEquals(0, num("select sum(wrong) from learn where word <> 60"));

        // The day is over: the study tab offers today's words for review.
        View tab = page(study, StudyFragment.class);
        // When the day is over, Remind is set and the tab shows the same four words with the
        // review label.
        assertTrue(RemidConfig.Remind);
        assertEquals(batch("مراجعة"), StartApp.texts(tab));

        // Two days later, in a new process: before new words are picked, Next on the study tab
        // starts nothing, and the review in settings brings the first day's words back.
        String then = LocalDate.now().minusDays(2).toString();
        // Both tables are moved back two days, so that the first day's words are due for review.
        sql("update day set datet = '" + then + "'");
        sql("update learn set lastDate = '" + then + "', wd = '" + then + "', rd = '" + then + "', sd = '" + then + "', ld = '" + then + "'");
        // The old screen is destroyed and the static state is reset, so the restart behaves like a
        // new process.
        study.pause().stop().destroy();
        Config.G5State = 1; // the review's static state as a new process starts it
        RemidConfig.Remind = false;
        ActivityController<StudyActivity> later = study();
        assertEquals(UserState.SelectingWords, Config.STATE);
        later.get().findViewById(R.id.Menu0).performClick();
        page(later, StudyFragment.class).findViewById(R.id.btnNext).performClick();
        assertNull(shadowOf(later.get()).getNextStartedActivity());
        later.get().findViewById(R.id.Menu4).performClick();
        // The review opened from settings shows the same first four words, and its test begins
        // with the first of them.
        page(later, SettingFragment.class).findViewById(R.id.btnG5).performClick();
        Activity review = next(later.get());
        assertEquals(batch("التالي"), shown(review.getWindow()));
        review.findViewById(R.id.btnNext).performClick();
        Activity test = next(review);
        assertEquals("beverage", text(test, R.id.tvWord));
        while (!test.isFinishing()) answer(test, true);
        // The four reviewed words now have wPass 2 and today's date, so each passed review moved a
        // word up one step.
        assertEquals(4, num("select count(*) from learn where wPass = 2 and wd = '" + HTime.getFullDate() + "'"));
    }
}
