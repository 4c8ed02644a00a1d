/*
 * Tests the study tab and the review screen using the install, rows, study, page, nextTest,
 * finish, answer and shown helpers of LearningTestCase. Each test sets a level and a state and
 * seeds learn rows with pass counters, flags and dates. It then drives the tab or the review
 * screen with clicks and checks the visible texts, the circular progress and Config.STATE. It also
 * checks the counters and the day's finished flag that end up in the database.
 */
package co.midatix.brilliant;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.UserState;
import co.midatix.brilliant.Views.Learning.RemidConfig;
import co.midatix.brilliant.Views.Main.Fragments.SettingFragment;
import co.midatix.brilliant.Views.Main.Fragments.StudyFragment;
import co.midatix.brilliant.Views.Main.StudyActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The study tab and the review screen. */
public class StudyTabTest extends LearningTestCase {

    @Test
    public void skipLeavesAWrongStepAndTheDayEndsWithTodaysWordsForReview() throws Exception {
        install(1, "WrongWords");
        // Four words have their first step passed; resetting ws for word 2 leaves only it open, so
        // the tab shows that one word with skip and next, at about 25 percent.
        rows("right = 1, wPass = 1, ws = 1", 1, 2, 3, 4);
        sql("update learn set ws = 0 where word = 2");
        ActivityController<StudyActivity> c = study();
        View tab = page(c, StudyFragment.class);
        assertEquals(Arrays.asList("bread", "خبز", "تخطي", "التالي"), StartApp.texts(tab));
        assertEquals(25, percent(tab.findViewById(R.id.csp)), 1);

        // Skip moves the state to Reverse4First, which lists all four words with the Arabic first
        // and only a next button, at about 50 percent.
        tab.findViewById(R.id.btnSkip).performClick();
        assertEquals(UserState.Reverse4First, Config.STATE);
        assertEquals(Arrays.asList("تفاحة", "apple", "خبز", "bread", "ماء", "water", "حليب", "milk", "التالي"),
                StartApp.texts(tab));
        assertEquals(50, percent(tab.findViewById(R.id.csp)), 1);

        // The next test opens in reverse mode; finishing it completes that step for the day.
        Activity test = nextTest(c);
        assertTrue(test.getIntent().getBooleanExtra("reverse", false));
        finish(test, c);

        // Level 1 ("1-2") leaves out spelling and listening: Next passed them, so the day ends.
        assertEquals(4, num("select count(*) from learn where rPass = 1 and sPass = 4 and ss = 1 and lPass = 4 and ls = 1"));
        // With the last step done, the state becomes NoMoreForToday, today's day row is marked
        // finished and the tab lists today's words with a review button.
        assertEquals(UserState.NoMoreForToday, Config.STATE);
        assertEquals(1, num("select finished from day where id = " + Config.TODAY_ID));
        assertEquals(Arrays.asList("apple", "تفاحة", "bread", "خبز", "water", "ماء", "milk", "حليب", "مراجعة"),
                StartApp.texts(page(c, StudyFragment.class)));
    }

    @Test
    public void reviewScreenTakesDueWordsOfPastDaysThenOffersTodaysWords() throws Exception {
        install(1, "NoMoreForToday");
        rows("right = 1, wPass = 1, ws = 1, rPass = 1, rs = 1", 1, 2);
        // Word 5 was last passed 8 days ago with wPass 3, and word 6 yesterday with wPass 1; the
        // review screen shows one word, house.
        String eightDaysAgo = LocalDate.now().minusDays(8).toString(), yesterday = LocalDate.now().minusDays(1).toString();
        sql("insert into learn (word, day, lastDate, wPass, wd, ws) values (5, 0, '" + eightDaysAgo + "', 3, '"
                + eightDaysAgo + "', 1), (6, 0, '" + yesterday + "', 1, '" + yesterday + "', 1)");
        ActivityController<StudyActivity> c = study();
        c.get().findViewById(R.id.Menu4).performClick();
        // btnG5 in settings starts the review screen, which open then builds from the activity's
        // started intent.
        page(c, SettingFragment.class).findViewById(R.id.btnG5).performClick();
        ActivityController<? extends Activity> review = open(c.get());
        assertEquals(Arrays.asList("house", "بيت", "التالي"), shown(review.get().getWindow()));

        review.get().findViewById(R.id.btnNext).performClick();
        Activity test = next(review.get());
        // A word passed more than twice gets two choices.
        assertEquals(View.GONE, test.findViewById(R.id.llya3).getVisibility());
        assertEquals(View.GONE, test.findViewById(R.id.llya4).getVisibility());
        answer(test, true);
        assertTrue(test.isFinishing());
        // The right answer raises word 5's wPass from 3 to 4.
        assertEquals(4, num("select wPass from learn where word = 5"));

        // Coming back with nothing left due shows the empty notice first; its OK leads to a
        // reminder, whose OK lists today's words 1 and 2.
        review.pause().stop().restart().resume();
        idle(300);
        Dialog none = ShadowDialog.getLatestDialog();
        assertEquals(Arrays.asList(app.getString(R.string.sG5IsEmpty_ar), "موافق"), shown(none.getWindow()));
        none.findViewById(R.id.btnOk).performClick();
        idle(300);
        Dialog remind = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.sRemindTodayWords_ar), shown(remind.getWindow()).get(0));
        remind.findViewById(R.id.btnOk).performClick();
        assertEquals(Arrays.asList("apple", "تفاحة", "bread", "خبز", "التالي"), shown(review.get().getWindow()));
    }

    @Test
    public void rateUsPanelShowsOnceAfterTheConfiguredNumberOfDays() throws Exception {
        install(1, "NoMoreForToday");
        rows("right = 1, wPass = 1, ws = 1", 1);
        // Three more finished days are enough for the rate-us panel to take the place of the study
        // panel.
        sql("insert into day (datet, finished) values ('2020-01-01', 1), ('2020-01-02', 1), ('2020-01-03', 1)");
        ActivityController<StudyActivity> c = study();
        c.get().findViewById(R.id.Menu0).performClick();
        View tab = page(c, StudyFragment.class);
        assertTrue(tab.findViewById(R.id.containerRateUs).isShown());
        assertFalse(tab.findViewById(R.id.containerStydy).isShown());

        tab.findViewById(R.id.btnRateUs).performClick();
        assertEquals("market://details?id=co.hyber.brilliant", shadowOf(c.get()).getNextStartedActivity().getDataString());
        // About 2 s after the store is opened the study panel is back, and on the next resume the
        // rate-us panel stays hidden, so it shows only once.
        idle(2100);
        assertTrue(tab.findViewById(R.id.containerStydy).isShown());

        c.pause().stop().restart().resume();
        idle(500);
        assertFalse(tab.findViewById(R.id.containerRateUs).isShown());
    }

    @Test
    public void dayOverWithNoWordsPickedTodayAndNoneDueShowsAnEmptyTab() throws Exception {
        install(1, "NoMoreForToday");
        ActivityController<StudyActivity> c = study();
        c.get().findViewById(R.id.Menu0).performClick();
        View tab = page(c, StudyFragment.class);
        // With no learn rows at all, only the skip and next buttons show and no reminder is
        // flagged.
        assertEquals(Arrays.asList("تخطي", "التالي"), StartApp.texts(tab));
        assertFalse(RemidConfig.Remind);
    }

    @Test
    public void skippingAReviewStepThenTakingTheNextGoesOnToTodaysWords() throws Exception {
        install(1, "NoMoreForToday");
        rows("right = 1, wPass = 1, ws = 1, rPass = 1, rs = 1", 1, 2);
        String today = LocalDate.now().toString(), threeDaysAgo = LocalDate.now().minusDays(3).toString();
        // Missed in today's review; its reversed review is due.
        sql("insert into learn (word, day, lastDate, wPass, wd, ws, rPass, rd, rs) values (5, 0, ?, 1, ?, 0, 1, ?, 1)", today, today, threeDaysAgo);
        ActivityController<StudyActivity> c = study();
        c.get().findViewById(R.id.Menu0).performClick();
        View tab = page(c, StudyFragment.class);
        assertEquals(Arrays.asList("house", "بيت", "تخطي", "مراجعة"), StartApp.texts(tab));
        // Skip moves from the word to its reversed review, and finishing that test lists today's
        // words 1 and 2.
        tab.findViewById(R.id.btnSkip).performClick();
        assertEquals(Arrays.asList("بيت", "house", "مراجعة"), StartApp.texts(tab));
        finish(nextTest(c), c);
        assertEquals(Arrays.asList("apple", "تفاحة", "bread", "خبز", "مراجعة"), StartApp.texts(page(c, StudyFragment.class)));
    }
}
