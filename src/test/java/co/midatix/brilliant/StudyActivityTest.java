/*
 * Tests the main screen, its chart and starred-words tabs, the buy and update dialogs, and the
 * remote config check screen. Most tests call installedWith first, then open StudyActivity through
 * the splash (mainScreen) or directly by intent, and idle the main looper so delayed work runs.
 * Results are read from the pager page and tab underlines, from dialogs found through
 * ShadowDialog, from the tab fragments' views, and from preferences and database rows. The static
 * fields of Config are shared between the app and the tests, so some tests reset them before a
 * start and read them afterwards.
 */
package co.midatix.brilliant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.CustomView.CircularChart;
import co.midatix.brilliant.CustomView.CustomViewPager;
import co.midatix.brilliant.Views.Main.Fragments.ChartFragment;
import co.midatix.brilliant.Views.Main.Fragments.SettingFragment;
import co.midatix.brilliant.Views.Main.Fragments.StarFragment;
import co.midatix.brilliant.Views.Main.StudyActivity;
import co.midatix.brilliant.Views.StartUp.ChooseLevelActivity;
import co.midatix.brilliant.sqlite.Database;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import static co.midatix.brilliant.FirstRunTest.pref;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its chart and starred-words tabs, the remote config check screen. */
public class StudyActivityTest extends AppTestCase {

    /**
     * MENUS[i] is the button for pager page i and LINES[i] is its underline; assertTab and the
     * click loops depend on both arrays following the page order 0 to 4.
     */
    private static final int[] MENUS = {R.id.Menu0, R.id.Menu1, R.id.Menu2, R.id.Menu3, R.id.Menu4};
    private static final int[] LINES = {R.id.Menu0Line, R.id.Menu1Line, R.id.Menu2Line, R.id.Menu3Line, R.id.Menu4Line};

    /** A first start, then the user's level, topics and state as after the first run. */
    private void installedWith(String state) throws Exception {
        // Running the splash once creates the database and today's day row; the writes below then
        // put the user where the first-run screens would leave them.
        startApp();
        new HSp(app).saveToPreferences("user", "state", state);
        new HSp(app).saveToPreferences("user", "level", "1");
        sql("update topic set selected = 1");
    }

    /** The next start of the app: the splash opens the main screen. */
    private Activity mainScreen() throws Exception {
        // Opening the intent the splash started gives the screen it chose, and the idle lets
        // delayed work such as dialogs appear before the test looks.
        Activity main = open(startApp());
        idle(1000);
        return main;
    }

    /**
     * Formats a date n days back as yyyy-MM-dd, the form these tests write into day.datet and
     * learn.lastDate; daysAgo(0) is today and daysAgo(7) is the same weekday last week.
     */
    private static String daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_YEAR, -days);
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /**
     * Checks the pager page and that exactly that tab's underline is shown with the other four
     * hidden; isShown also needs every parent to be visible.
     */
    private static void assertTab(Activity main, int tab) {
        assertEquals(tab, ((CustomViewPager) main.findViewById(R.id.vp)).getCurrentItem());
        for (int i = 0; i < 5; i++) assertEquals("underline " + i, i == tab, main.findViewById(LINES[i]).isShown());
    }

    /** The last dialog still showing that holds the given view. */
    private static Dialog showing(int viewId) {
        // A later match overwrites an earlier one, so with several dialogs open this returns the
        // last one in ShadowDialog's list; it returns null when none is showing.
        Dialog found = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(viewId) != null) found = d;
        return found;
    }

    private static View fragmentView(Activity main, Class<? extends Fragment> type) {
        // Throws instead of returning null, so a missing tab fragment fails the test at the
        // lookup.
        for (Fragment f : ((AppCompatActivity) main).getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return f.getView();
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    @Test
    public void mainScreenOpensOnNewWordsWithRemoteDefaultsWidgetIntroAndFiveTabs() throws Exception {
        installedWith("RedyToLearn");
        // Both fields are cleared first, so the values asserted below can only come from the
        // remote config defaults that are applied on start.
        Config.level4 = "";
        Config.DAYS_OF_USER_FIREBASE = 0;
        Activity main = mainScreen();

        assertEquals(StudyActivity.class, main.getClass());
        assertTab(main, 2);
        // Opening the main screen moves the state on from RedyToLearn to SelectingWords.
        assertEquals("SelectingWords", pref("state"));
        assertEquals("1-2-3", Config.level4);
        assertEquals(4, Config.DAYS_OF_USER_FIREBASE);
        assertNull(showing(R.id.btnUpdate));
        assertNull(showing(R.id.btnEshterak));

        // Clicks every tab out of order and ends on page 2, so the swipe below starts from the
        // new-words page.
        for (int tab : new int[]{0, 1, 3, 4, 2}) {
            main.findViewById(MENUS[tab]).performClick();
            idle(100);
            assertTab(main, tab);
        }
        CustomViewPager vp = main.findViewById(R.id.vp);
        long t = SystemClock.uptimeMillis();
        // A left drag of 275 px, from x 300 to 25 in five 55 px steps within 60 ms; the pager
        // still stays on page 2, so swiping does not change pages.
        vp.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 100, 0));
        for (int k = 1; k <= 5; k++) vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * k, MotionEvent.ACTION_MOVE, 300 - 55 * k, 100, 0));
        vp.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, 25, 100, 0));
        idle(1000);
        assertEquals(2, vp.getCurrentItem());

        // The widget intro dialog is found by its video view; its OK button closes it and stores
        // show_gif as "false", so the next start shows no intro.
        Dialog widget = showing(R.id.videoView);
        assertNotNull(widget);
        widget.findViewById(R.id.btnOk).performClick();
        assertFalse(widget.isShowing());
        assertEquals("false", new HSp(app).readFromPreferences("widget", "show_gif", ""));
        mainScreen();
        assertNull(showing(R.id.videoView));
    }

    @Test
    public void startTabFollowsTheState() throws Exception {
        installedWith("SelectingWords");
        assertTab(mainScreen(), 2);
        // Today's words, as picked before the tests and the end of the day.
        sql("insert into learn (word, day, lastDate) select id, (select max(id) from day), ? from word where level = 1 limit 4", daysAgo(0));
        // Pairs each state with its start tab: NoMoreForToday opens tab 1 and the other two open
        // tab 0; each opens StudyActivity directly, without the splash.
        String[] states = {"NoMoreForToday", "Listen4First", "WrongWords"};
        int[] tabs = {1, 0, 0};
        for (int i = 0; i < states.length; i++) {
            new HSp(app).saveToPreferences("user", "state", states[i]);
            Activity main = open(new Intent(app, StudyActivity.class));
            assertTab(main, tabs[i]);
        }
    }

    @Test
    public void trialOffersTheBuyDialogAfterSevenDaysAndOnlySubscribingAfterTwentySeven() throws Exception {
        installedWith("SelectingWords");
        // Days since the first day row, paired with Config.freeSituation: 7 gives 1, 27 gives 0
        // and 29 gives -1. The buy dialog shows only after more than 7 days, and its choice not to
        // subscribe only up to 27 days.
        int[] days = {7, 27, 29};
        int[] situation = {1, 0, -1};
        for (int i = 0; i < days.length; i++) {
            // Only the earliest day row is moved back, so the age of the trial is counted from it.
            sql("update day set datet = ? where id = (select min(id) from day)", daysAgo(days[i]));
            open(new Intent(app, StudyActivity.class));
            idle(1000);
            assertEquals(days[i] + " days", situation[i], Config.freeSituation);
            Dialog buy = showing(R.id.btnEshterak);
            assertEquals(days[i] + " days", days[i] > 7, buy != null);
            if (buy == null) continue;
            assertEquals(days[i] <= 27, buy.findViewById(R.id.tvWithOutEshterak).isShown());
            // Cancelling closes this dialog, so the next round's lookup finds only the dialog from
            // its own start.
            buy.cancel();
        }
    }

    @Test
    public void buyDialogSubscribeOpensBillingAndItsOtherChoiceEndsItForTheSession() throws Exception {
        installedWith("SelectingWords");
        // Moving every day row 10 days back puts the trial between 7 and 27 days, so the dialog
        // offers both choices.
        sql("update day set datet = ?", daysAgo(10));
        Activity main = mainScreen();
        Dialog buy = showing(R.id.btnEshterak);
        // Subscribing closes the dialog and starts Billin2Activity.
        buy.findViewById(R.id.btnEshterak).performClick();
        assertFalse(buy.isShowing());
        assertEquals(Billin2Activity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main = open(new Intent(app, StudyActivity.class));
        // The choice not to subscribe closes the dialog, and a later open in the same run does not
        // bring it back.
        showing(R.id.btnEshterak).findViewById(R.id.tvWithOutEshterak).performClick();
        assertNull(showing(R.id.btnEshterak));
        open(new Intent(app, StudyActivity.class));
        idle(1000);
        assertNull(showing(R.id.btnEshterak));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void appVersionAboveOneShowsTheUpdateDialog() throws Exception {
        installedWith("SelectingWords");
        // The activity is only created here, so the override of app_v below takes effect before
        // start().
        ActivityController<StudyActivity> controller = Robolectric.buildActivity(StudyActivity.class).create();
        // As a server answering app_v = 2 would: the value read on start.
        Field values = FirebaseRemoteConfig.class.getDeclaredField("defaults");
        values.setAccessible(true);
        ((Map<String, String>) values.get(FirebaseRemoteConfig.getInstance())).put("app_v", "2");
        StudyActivity main = controller.start().resume().visible().get();
        idle(1000);
        // The update button both identifies the dialog and is clicked; it starts a VIEW intent to
        // the store page and closes the dialog.
        showing(R.id.btnUpdate).findViewById(R.id.btnUpdate).performClick();
        Intent store = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=co.hyber.brilliant", store.getDataString());
        assertNull(showing(R.id.btnUpdate));
    }

    @Test
    public void levelFromSettingsSavesItAndJustCloses() throws Exception {
        installedWith("SelectingWords");
        Activity main = mainScreen();
        main.findViewById(R.id.Menu4).performClick();
        fragmentView(main, SettingFragment.class).findViewById(R.id.btnChooseLevel).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooseLevelActivity.class.getName(), intent.getComponent().getClassName());
        Activity level = open(intent);
        // lly5 picks level 5. Opened from settings, OK saves the level to preferences and to
        // Config.LEVEL, keeps the state, starts nothing and finishes the screen.
        level.findViewById(R.id.lly5).performClick();
        level.findViewById(R.id.btnOk).performClick();

        assertEquals("5", pref("level"));
        assertEquals(5, Config.LEVEL);
        assertEquals("SelectingWords", pref("state"));
        assertNull(shadowOf(level).getNextStartedActivity());
        assertTrue(level.isFinishing());
    }

    @Test
    public void chartShowsAccuracyOfTheLearnRowsAndTicksThisWeeksDays() throws Exception {
        installedWith("SelectingWords");
        // Accuracy is 5 + 1 = 6 right out of 6 + 4 = 10 answers, so the chart's progress is 60
        // percent.
        sql("insert into learn (word, \"right\", wrong, day) values (1, 5, 1, 1), (2, 1, 3, 1)");
        // Finished days 1, 3 and 7 days back; the one 7 days back always falls in the previous
        // week, so it earns no tick.
        for (int back : new int[]{1, 3, 7}) sql("insert into day (datet, finished) values (?, 1)", daysAgo(back));
        Activity main = mainScreen();
        main.findViewById(R.id.Menu1).performClick();
        idle(1000);

        View chart = fragmentView(main, ChartFragment.class);
        CircularChart cc = chart.findViewById(R.id.cc);
        Field progress = CircularChart.class.getDeclaredField("progress");
        progress.setAccessible(true);
        assertEquals(60f, progress.getFloat(cc), 0.01f);
        // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so mod 7 maps Saturday to slot 0 and
        // Friday to slot 6. On a Monday, todaySlot is 2 and ticks are expected at slots 2 and 1;
        // the day 3 back falls before Saturday and is dropped.
        int todaySlot = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) % 7; // the week starts on Saturday
        List<Integer> ticks = new ArrayList<>(), expected = new ArrayList<>();
        int[] icons = {R.id.Day0Icon, R.id.Day1Icon, R.id.Day2Icon, R.id.Day3Icon, R.id.Day4Icon, R.id.Day5Icon, R.id.Day6Icon};
        for (int i = 0; i < 7; i++) {
            if (i <= todaySlot && Arrays.asList(0, 1, 3).contains(todaySlot - i)) expected.add(i);
            // A tick is recognised by the resource id that the icon's drawable was created from.
            if (shadowOf(((ImageView) chart.findViewById(icons[i])).getDrawable()).getCreatedFromResId() == R.mipmap.ic_round_tick) ticks.add(i);
        }
        assertEquals(expected, ticks);
    }

    private static List<String> starredWords(Activity main) {
        RecyclerView rv = fragmentView(main, StarFragment.class).findViewById(R.id.rv);
        // The first recycler child is a header holding a video view, so the words start at child
        // 1.
        assertNotNull(rv.getChildAt(0).findViewById(R.id.videoView));
        List<String> words = new ArrayList<>();
        for (int i = 1; i < rv.getChildCount(); i++) words.add(((TextView) rv.getChildAt(i).findViewById(R.id.tvWord)).getText().toString());
        return words;
    }

    @Test
    public void starredTabListsStarredWordsAndUnstarringSavesAndShowsOnReturn() throws Exception {
        installedWith("SelectingWords");
        // Two words are starred through SQL before the start, and the tab lists them as apple then
        // door.
        sql("update word set star = 1 where spelling in ('apple', 'door')");
        Activity main = mainScreen();
        main.findViewById(R.id.Menu3).performClick();
        idle(100);
        assertEquals(Arrays.asList("apple", "door"), starredWords(main));

        View apple = ((RecyclerView) fragmentView(main, StarFragment.class).findViewById(R.id.rv)).getChildAt(1);
        // Unstarring swaps the icon to ic_start at once and writes star = 0 to the database. The
        // list is only read again after leaving for tab 4 and coming back, when it shows door
        // alone.
        apple.findViewById(R.id.btnStar).performClick();
        assertEquals(R.mipmap.ic_start, shadowOf(((ImageView) apple.findViewById(R.id.ic_star)).getDrawable()).getCreatedFromResId());
        Database db = db();
        assertEquals(0, db.getWords("where spelling = 'apple'").get(0).star);
        db.close();

        main.findViewById(R.id.Menu4).performClick();
        main.findViewById(R.id.Menu3).performClick();
        idle(100);
        assertEquals(Arrays.asList("door"), starredWords(main));
    }

    @Test
    public void remoteConfigCheckScreenReadsAppVersionAndReportsTheFailedFetch() throws Exception {
        // After 2.5 s of looper time the fetch has failed, as the toasts show, and the first log
        // under firefire reports app_v as 1.
        open(new Intent(app, Test3Activity.class));
        idle(2500);
        assertTrue(ShadowToast.showedToast("complete"));
        assertTrue(ShadowToast.showedToast("Fetch Failed"));
        assertTrue(ShadowToast.showedToast("failed"));
        assertFalse(ShadowToast.showedToast("Fetch Succeeded"));
        assertEquals("the app_v is: 1", ShadowLog.getLogsForTag("firefire").get(0).msg);
    }
}
