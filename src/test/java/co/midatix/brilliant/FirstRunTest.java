/*
 * Drives the first-run screens under Robolectric. startApp leads to the level screen, OK there
 * opens the topic screen, and OK on the topic screen opens the tutorial. Along the way the tests
 * check what is saved to preferences, to Config and to the topic table. The helpers read radio
 * button and checkbox states from the live views, tap list rows and let the looper run, and count
 * selected topics in the database. Rows are read from the RecyclerView's laid-out children, so
 * only rows that are on screen are counted.
 */
package co.midatix.brilliant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.Views.Main.StudyActivity;
import co.midatix.brilliant.Views.StartUp.ChooseTopicActivity;
import co.midatix.brilliant.Views.StartUp.SliderTutorialActivity;
import co.midatix.brilliant.sqlite.Database;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choose level, choose topics, tutorial, as the first run joins them. */
public class FirstRunTest extends AppTestCase {

    /**
     * Reads from the "user" preferences file and returns "" when the key is absent, so an unsaved
     * value fails any comparison with a real one.
     */
    static String pref(String key) {
        return new HSp(RuntimeEnvironment.getApplication()).readFromPreferences("user", key, "");
    }

    private static void assertLevelChecked(Activity level, int checked) {
        // The ids are listed in level order, so index i stands for level i + 1.
        int[] ids = {R.id.rb1, R.id.rb2, R.id.rb3, R.id.rb4, R.id.rb5};
        for (int i = 0; i < 5; i++) {
            // Each button must be checked exactly when it is the expected one. With checked = 4,
            // rb4 must be true and the other four false, which proves the screen keeps only one
            // choice at a time.
            assertEquals("level " + (i + 1), i + 1 == checked, ((RadioButton) level.findViewById(ids[i])).isChecked());
        }
    }

    /**
     * Takes the default level by pressing OK at once, then opens the topic screen that the level
     * screen started.
     */
    private Activity topicsOnFirstRun() throws Exception {
        Activity level = open(startApp());
        level.findViewById(R.id.btnOk).performClick();
        return open(shadowOf(level).getNextStartedActivity());
    }

    private static List<Object> rows(Activity topics, boolean titles) {
        RecyclerView rv = topics.findViewById(R.id.rv);
        List<Object> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++) {
            View row = rv.getChildAt(i);
            // With titles true each entry is the row's title text, with titles false its checkbox
            // state, both in child order.
            out.add(titles ? ((TextView) row.findViewById(R.id.ccc_title)).getText().toString()
                    : ((CheckBox) row.findViewById(R.id.ccc_cb)).isChecked());
        }
        return out;
    }

    private static void tapRow(Activity topics, int i) {
        ((RecyclerView) topics.findViewById(R.id.rv)).getChildAt(i).performClick();
        // Lets the UI work posted by the click, such as the adapter redrawing, run before the rows
        // are read again.
        idle(100);
    }

    private int selectedTopics() {
        Database db = db();
        // Counts in the database rather than in the views, so the result shows what OK actually
        // saved.
        int n = db.counter("select count(*) from topic where selected = 1");
        db.close();
        return n;
    }

    @Test
    public void levelChecksTheTappedRowAloneSavesItAndGoesOnToTopics() throws Exception {
        Activity level = open(startApp());
        // On a fresh install, level 1 is checked before anything is tapped.
        assertLevelChecked(level, 1);
        // Tapping the row container lly4, and not just its radio button, selects level 4.
        level.findViewById(R.id.lly4).performClick();
        assertLevelChecked(level, 4);
        level.findViewById(R.id.rb2).performClick();
        assertLevelChecked(level, 2);

        level.findViewById(R.id.btnOk).performClick();

        // The chosen level is saved twice: as a preference string and in the static Config.LEVEL.
        assertEquals("2", pref("level"));
        assertEquals(2, Config.LEVEL);
        Intent next = shadowOf(level).getNextStartedActivity();
        assertEquals(ChooseTopicActivity.class.getName(), next.getComponent().getClassName());
        // The source extra tells the topic screen which screen opened it; the second half of the
        // next test opens it with a different source.
        assertEquals("ChooseLevelActivity", next.getStringExtra("source"));
        assertTrue(level.isFinishing());
    }

    @Test
    public void topicsListEnabledOnesInOrderSaveTheChoiceAndOpenTheTutorialOnce() throws Exception {
        Activity level = open(startApp());
        // This runs after startApp, so the database file exists. Giving Work order 0 moves it to
        // the top of the list, which the first title checks. Only four rows are listed.
        sql("update topic set orderr = 0 where originalName = ?", "Work");
        level.findViewById(R.id.btnOk).performClick();
        Activity topics = open(shadowOf(level).getNextStartedActivity());
        assertEquals(Arrays.asList("العمل", "الحياة اليومية", "الطعام", "السفر"), rows(topics, true));

        // Row 2 is tapped once and row 3 twice; the second tap on row 3 unchecks it, so only row 2
        // is left checked.
        tapRow(topics, 2);
        tapRow(topics, 3);
        tapRow(topics, 3);
        assertEquals(Arrays.asList(false, false, true, false), rows(topics, false));
        topics.findViewById(R.id.btnOk).performClick();

        Database db = db();
        // Row 2 on screen is the topic whose originalName is Food.
        assertEquals("Food", db.getTopics("where selected = 1").get(0).originalName);
        db.close();
        assertEquals(1, selectedTopics());
        assertEquals("RedyToLearn", pref("state"));
        assertEquals(SliderTutorialActivity.class.getName(), shadowOf(topics).getNextStartedActivity().getComponent().getClassName());
        assertTrue(topics.isFinishing());

        // The splash reopens topics while the state says so: the tutorial is not shown again.
        Activity again = open(new Intent(app, ChooseTopicActivity.class).putExtra("source", "SplashScreenActivity"));
        // Row 0 is added to the earlier choice and the count becomes 2, so the earlier selection
        // is kept. With this source, OK goes straight to StudyActivity and skips the tutorial.
        tapRow(again, 0);
        again.findViewById(R.id.btnOk).performClick();
        assertEquals(StudyActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertEquals(2, selectedTopics());
    }

    @Test
    public void selectAllChecksAndClearsEveryTopicAndOkWithNoneSavesNothing() throws Exception {
        Activity topics = topicsOnFirstRun();
        CheckBox all = topics.findViewById(R.id.cbAll);
        // The first select-all click checks all four rows. Row 1 is then unchecked by a tap, and
        // the second click on the select-all box clears every row.
        all.performClick();
        idle(100);
        assertEquals(Arrays.asList(true, true, true, true), rows(topics, false));
        tapRow(topics, 1);
        all.performClick();
        idle(100);
        assertEquals(Arrays.asList(false, false, false, false), rows(topics, false));

        // OK with nothing chosen shows the info dialog, saves nothing, leaves the state at
        // SelectingTopic and keeps the screen open.
        topics.findViewById(R.id.btnOk).performClick();

        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info.isShowing());
        assertEquals(app.getString(R.string.sChooseLevel_ar), ((TextView) info.findViewById(R.id.tvInfo)).getText().toString());
        assertEquals(0, selectedTopics());
        assertEquals("SelectingTopic", pref("state"));
        assertNull(shadowOf(topics).getNextStartedActivity());
        assertFalse(topics.isFinishing());
    }

    /** The page the pager shows: pages sit side by side, one pager width apart. */
    private static View page(ViewPager vp) {
        // The pager also holds neighbouring pages as children. The visible one has its left edge
        // at currentItem × width; for example, page 3 of a 480-pixel pager sits at left 1440.
        for (int i = 0; i < vp.getChildCount(); i++) {
            if (vp.getChildAt(i).getLeft() == vp.getCurrentItem() * vp.getWidth()) return vp.getChildAt(i);
        }
        throw new AssertionError("no page at " + vp.getCurrentItem());
    }

    private static void assertPage(Activity tutorial, int p) {
        int[] pictures = {R.mipmap.t1, R.mipmap.t2, R.mipmap.t3, R.mipmap.t4, R.mipmap.t5, R.mipmap.t6, R.mipmap.t7};
        // Index 1 is never read, because the second page hides its description.
        int[] texts = {R.string.tut1, 0, R.string.tut3, R.string.tut4, R.string.tut5, R.string.tut6, R.string.tut7};
        View page = page(tutorial.findViewById(R.id.vp));
        assertEquals(pictures[p], shadowOf(((ImageView) page.findViewById(R.id.photo)).getDrawable()).getCreatedFromResId());
        assertEquals(p != 1, page.findViewById(R.id.des).isShown());
        if (p != 1) assertEquals(tutorial.getString(texts[p]), ((TextView) page.findViewById(R.id.tvDes)).getText().toString());
        ViewGroup dots = tutorial.findViewById(R.id.cont);
        assertEquals(7, dots.getChildCount());
        for (int i = 0; i < 7; i++) {
            assertEquals(i == p ? R.drawable.slider_full : R.drawable.slider_empty,
                    shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId());
        }
    }

    @Test
    public void tutorialShowsSevenPagesWithDotsAndItsLastNextOpensStudy() throws Exception {
        Activity tutorial = open(new Intent(app, SliderTutorialActivity.class));
        View prev = tutorial.findViewById(R.id.tvPrev), next = tutorial.findViewById(R.id.tvNext);
        // Prev is tapped on the first page; the page check that follows shows the pager stays on
        // page 0.
        prev.performClick();
        for (int p = 0; p < 7; p++) {
            idle(100);
            assertPage(tutorial, p);
            if (p < 6) next.performClick();
        }
        // On the last page, Next's label changes from the one it had on the earlier pages.
        assertEquals("ابدأ", ((TextView) next).getText().toString());
        // Prev goes back to page 5, and the Next after it only returns to page 6 without starting
        // anything. Only a Next tapped on the last page opens StudyActivity and finishes the
        // tutorial.
        prev.performClick();
        idle(100);
        assertPage(tutorial, 5);
        next.performClick();
        assertNull(shadowOf(tutorial).getNextStartedActivity());
        next.performClick();

        assertEquals(StudyActivity.class.getName(), shadowOf(tutorial).getNextStartedActivity().getComponent().getClassName());
        assertTrue(tutorial.isFinishing());
    }
}
