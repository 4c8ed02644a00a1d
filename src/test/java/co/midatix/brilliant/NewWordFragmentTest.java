/*
 * Exercises the new-words tab of the study screen, where a user in the SelectingWords state goes
 * through candidate words and adds them until the words-per-day target is reached. The tests read
 * the tab's visible texts in order, click its buttons, and check the word and learn rows with SQL.
 * Reaching the target sets the state to Begin4FirstWords and switches to the Menu0 tab. When no
 * candidate is left, or the day's words are already picked or learned, the tab shows a single
 * message panel whose OK button leads to another tab.
 */
package co.midatix.brilliant;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.Conf.UserState;
import co.midatix.brilliant.Views.Main.Fragments.NewWordFragment;
import co.midatix.brilliant.Views.Main.StudyActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Picking today's words on the new-words tab. */
public class NewWordFragmentTest extends LearningTestCase {

    @Test
    public void starShareSpeakDontAddAndAddUpToTheTargetStartTheDay() throws Exception {
        install(1, "SelectingWords");
        ActivityController<StudyActivity> c = study();
        View tab = page(c, NewWordFragment.class);
        // The texts in order are: the counter of added words over the target of eight (none added
        // yet, in Arabic-Indic digits), the candidate, then the Share, Don't add and Add labels.
        assertEquals(Arrays.asList("٨ / ٠", "apple", "شارك", "لا تضف", "أضف"), StartApp.texts(tab));

        // The star is saved and the word stays to be picked when the list is read again.
        tab.findViewById(R.id.btnStar).performClick();
        assertEquals(1, num("select count(*) from word where id = 1 and star = 1 and enabled = 1"));
        // A full pause, stop, restart and resume cycle reloads the candidate list from the
        // database.
        c.pause().stop().restart().resume();
        assertEquals("apple", StartApp.texts(tab).get(1));
        ImageView star = tab.findViewById(R.id.ic_star);
        // The star icon reloaded from the database is the yellow one.
        assertEquals(R.mipmap.ic_star_yellow, shadowOf(star.getDrawable()).getCreatedFromResId());

        tab.findViewById(R.id.btnShare).performClick();
        Intent send = shadowOf(c.get()).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("word: apple\n meaning: تفاحة\n"));
        tab.findViewById(R.id.btnSpeack).performClick();
        assertEquals("apple", spoken());

        tab.findViewById(R.id.btnDontAdd).performClick();
        // Don't add skips to the next candidate and writes no learn row.
        assertEquals("bread", StartApp.texts(tab).get(1));
        tab.findViewById(R.id.btnAdd).performClick();
        // Adding "bread" brings up the next candidate and raises the counter to one of eight.
        assertEquals(Arrays.asList("٨ / ١", "water"), StartApp.texts(tab).subList(0, 2));
        // One word out of the target of eight is 12.5% on the progress view, checked to within one
        // point.
        assertEquals(12.5f, percent(tab.findViewById(R.id.clbf)), 1);
        // An added word is disabled so it is not offered again, and it gets one learn row for
        // today.
        assertEquals(0, num("select enabled from word where id = 2"));
        assertEquals(1, num("select count(*) from learn where word = 2 and day = " + Config.TODAY_ID));
        assertEquals(1, num("select count(*) from learn"));

        // Seven more adds, with a pause before each, bring the count to the target of eight.
        for (int i = 1; i < 8; i++) {
            idle(600);
            tab.findViewById(R.id.btnAdd).performClick();
        }
        assertEquals(UserState.Begin4FirstWords, Config.STATE);
        assertTrue(c.get().findViewById(R.id.Menu0Line).isShown());
        // There is one learn row per added word, eight in all.
        assertEquals(8, num("select count(*) from learn"));

        // Back on the tab: the day's mission is still to complete, and OK leads to it.
        c.get().findViewById(R.id.Menu2).performClick();
        tab = page(c, NewWordFragment.class);
        // With the day already picked, the tab shows only the incomplete-mission message.
        assertEquals(Collections.singletonList(app.getString(R.string.sIncompleteMission_ar)), StartApp.texts(tab));
        tab.findViewById(R.id.btnOk).performClick();
        assertTrue(c.get().findViewById(R.id.Menu0Line).isShown());
    }

    @Test
    public void panelsTellOfNoWordsInTheseTopicsAndOfNoMoreForToday() throws Exception {
        install(1, "SelectingWords");
        // Disabling every level-1 word leaves this level-1 user with no candidates.
        sql("update word set enabled = 0 where level = 1");
        ActivityController<StudyActivity> c = study();
        View tab = page(c, NewWordFragment.class);
        assertEquals(Collections.singletonList(app.getString(R.string.sNoWords_ar)), StartApp.texts(tab));
        tab.findViewById(R.id.btnOk).performClick();
        // OK on the no-words panel switches to the Menu4 tab, the settings tab.
        assertTrue(c.get().findViewById(R.id.Menu4Line).isShown());

        // Later the same day, once today's words are learned.
        sql("update word set enabled = 1 where id > 1");
        // The other words are enabled again, word 1 is marked learned, and NoMoreForToday is saved
        // in preferences, so the fresh study screen reads that state.
        rows("right = 1", 1);
        new HSp(app).saveToPreferences("user", "state", "NoMoreForToday");
        c = study();
        c.get().findViewById(R.id.Menu2).performClick();
        tab = page(c, NewWordFragment.class);
        assertEquals(Collections.singletonList(app.getString(R.string.snoMoreForToday_ar)), StartApp.texts(tab));
        tab.findViewById(R.id.btnOk).performClick();
        assertTrue(c.get().findViewById(R.id.Menu4Line).isShown());
    }

    @Test
    public void pastTheLastCandidateTheTabReadsItsCandidatesAgainAndTheLastAddStartsTheDay() throws Exception {
        install(1, "SelectingWords");
        sql("update topic set selected = 0 where id <> 2");   // only الطعام: four level-1 words, fewer than the target
        ActivityController<StudyActivity> c = study();
        View tab = page(c, NewWordFragment.class);
        // Don't add goes through bread, water and milk, and then wraps back to apple after the
        // last candidate.
        for (String next : new String[]{"bread", "water", "milk", "apple"}) {
            tab.findViewById(R.id.btnDontAdd).performClick();
            assertEquals(next, StartApp.texts(tab).get(1));
        }
        // Adding all four candidates starts the day with four words, fewer than the target,
        // because none remain.
        for (int i = 0; i < 4; i++) {
            idle(600);
            tab.findViewById(R.id.btnAdd).performClick();
        }
        assertEquals(UserState.Begin4FirstWords, Config.STATE);
        assertEquals(4, num("select count(*) from learn where day = " + Config.TODAY_ID));
        assertTrue(c.get().findViewById(R.id.Menu0Line).isShown());
    }
}
