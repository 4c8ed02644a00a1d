/*
 * Covers the settings tab of the main screen, the words-per-day picker, the list of all learned
 * words, and the arcs and fonts that custom views draw. openMain runs the app twice, with
 * preferences for a level-2 user written in between, so the second start reads them; openSettings
 * switches to the settings tab and returns its fragment's view. click taps a view and returns the
 * activity the app then started, or null when the tap opened a dialog. ANSWERED inserts two learn
 * rows and a star that feed the accuracy ring, the pass bars and the list.
 */
package co.midatix.brilliant;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.Conf.UserState;
import co.midatix.brilliant.Views.Learning.RemidConfig;
import co.midatix.brilliant.Views.Learning.StartLearningActivity;
import co.midatix.brilliant.Views.Main.Fragments.SettingFragment;
import co.midatix.brilliant.Views.Main.StudyActivity;
import co.midatix.brilliant.Views.StartUp.ChooseLevelActivity;
import co.midatix.brilliant.Views.StartUp.ChooseTopicActivity;
import co.midatix.brilliant.Views.Words.WordsListActivity;
import co.midatix.brilliant.sqlite.Database;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings tab, the words-per-day picker, the all-words list and the custom views the screens draw. */
public class SettingsTest extends AppTestCase {

    /** A level-2 user who answered words 1 (3 right, 2 passes) and 2 (1 wrong, 4 passes, starred) today. */
    static final String[] ANSWERED = {
            "insert into learn (word, day, \"right\", wrong, wPass) values (1, 1, 3, 0, 2), (2, 1, 0, 1, 4)",
            "update word set star = 1 where id = 2"};

    /** Starts the app twice (first run, then as a level-2 user in the given state) and opens the main screen. */
    private AppCompatActivity openMain(String state) throws Exception {
        // The first start creates the stored data, and the preferences written next are read by
        // the second start, whose intent builds the main screen. show_gif is set to false as well.
        startApp();
        HSp sp = new HSp(app);
        sp.saveToPreferences("user", "state", state);
        sp.saveToPreferences("user", "level", "2");
        sp.saveToPreferences("widget", "show_gif", "false");
        return Robolectric.buildActivity(StudyActivity.class, startApp()).setup().get();
    }

    private View openSettings(AppCompatActivity main) {
        main.findViewById(R.id.Menu4).performClick();
        idle(500);
        // The settings view is found by fragment type, because the view pager can hold other
        // fragments too.
        for (Fragment f : main.getSupportFragmentManager().getFragments())
            if (f instanceof SettingFragment) return f.getView();
        throw new AssertionError("no settings tab");
    }

    private Intent click(View screen, int id) {
        screen.findViewById(id).performClick();
        idle(300);
        // Activities are started through the application, so the next started intent is read from
        // the application's shadow, where it is consumed.
        return shadowOf(app).getNextStartedActivity();
    }

    private static List<String> dialogTexts() {
        return StartApp.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    private static ShadowCanvas drawn(View view) {
        // Drawing onto a Robolectric canvas records each arc and text call, so the test can read
        // what was drawn.
        Canvas canvas = new Canvas();
        view.draw(canvas);
        return shadowOf(canvas);
    }

    @Test
    public void settingsTabShowsLevelAndAccuracyAndOpensEachSetting() throws Exception {
        AppCompatActivity main = openMain("SelectingWords");
        for (String s : ANSWERED) sql(s);
        View settings = openSettings(main);

        assertTrue(StartApp.texts(settings).contains("أساسي"));
        ShadowCanvas ring = drawn(settings.findViewById(R.id.cc));   // 3 right of 4 answers: 75%
        // 75% of a full circle is a 270° arc for right answers, with the remaining 90° drawn as
        // the second arc; the text is the level, 2.
        assertEquals(270f, ring.getDrawnArc(0).sweepAngle, 0);
        assertEquals(90f, ring.getDrawnArc(1).sweepAngle, 0);
        assertEquals("2", ring.getDrawnTextEvent(0).text);

        assertNull(click(settings, R.id.btnRemind));
        // While today's mission is incomplete, the reminder button opens a dialog instead of
        // starting an activity.
        assertEquals(app.getString(R.string.sIncompleteMission_remind_ar), dialogTexts().get(0));
        Config.SET_STATE(UserState.NoMoreForToday, app);            // as finishing today's mission does
        assertEquals(StartLearningActivity.class.getName(), click(settings, R.id.btnRemind).getComponent().getClassName());
        // RemidConfig holds static state; the two answered words are loaded for review, and Remind
        // is reset so it does not carry over.
        assertTrue(RemidConfig.Remind);
        assertEquals(2, RemidConfig.words.size());
        RemidConfig.Remind = false;
        assertEquals(StartLearningActivity.class.getName(), click(settings, R.id.btnG5).getComponent().getClassName());
        assertTrue(Config.G5);

        assertNull(click(settings, R.id.btnWordsInDay));
        // The picker's tiles are the third to fifth texts in the dialog: 4, 8 and 12.
        assertEquals(Arrays.asList("٤", "٨", "١٢"), dialogTexts().subList(2, 5));
        // Rating opens the store page through a market URI.
        assertEquals("market://details?id=co.hyber.brilliant", click(settings, R.id.btnStarApp).getData().toString());
        // Email goes through a chooser, with a SENDTO intent and a mailto URI inside it.
        Intent mail = click(settings, R.id.btnEmail).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        Intent topics = click(settings, R.id.btnChooseCategories);
        assertEquals(ChooseTopicActivity.class.getName(), topics.getComponent().getClassName());
        // The source extra tells the topic and level screens they were opened from settings.
        assertEquals("SettingFragment", topics.getStringExtra("source"));
        Intent level = click(settings, R.id.btnChooseLevel);
        assertEquals(ChooseLevelActivity.class.getName(), level.getComponent().getClassName());
        assertEquals("SettingFragment", level.getStringExtra("source"));
        assertEquals(WordsListActivity.class.getName(), click(settings, R.id.btnAllWords).getComponent().getClassName());
        assertEquals(Billin2Activity.class.getName(), click(settings, R.id.nav_buy).getComponent().getClassName());
    }

    @Test
    public void wordsPerDayPickerFillsTheCurrentChoiceAndSavesATap() throws Exception {
        View settings = openSettings(openMain("SelectingWords"));
        settings.findViewById(R.id.btnWordsInDay).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        int[] tiles = {R.id.btn4, R.id.btn8, R.id.btn12};
        for (int i = 0; i < 3; i++)   // 8 is the saved count of a new user
            assertEquals(i == 1 ? R.drawable.cv_linear_progress_full : R.drawable.cv_linear_progress_empty,
                    shadowOf(picker.findViewById(tiles[i]).getBackground()).getCreatedFromResId());

        picker.findViewById(R.id.btn12).performClick();
        // The tapped tile fills at once and the previous choice empties, while the dialog stays
        // open until a short delay has passed.
        assertEquals(R.drawable.cv_linear_progress_full, shadowOf(picker.findViewById(R.id.btn12).getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.cv_linear_progress_empty, shadowOf(picker.findViewById(R.id.btn8).getBackground()).getCreatedFromResId());
        assertTrue(picker.isShowing());
        idle(300);
        assertFalse(picker.isShowing());
        // The choice is applied to Config.WORDS_IN_DAY when the dialog closes.
        assertEquals(12, Config.WORDS_IN_DAY);
        // The field is reset and then read back from storage, which proves the choice of 12 was
        // saved.
        Config.WORDS_IN_DAY = 8;
        Config.INIT_WORDS_IN_DAY(app);   // the next start reads the saved choice
        assertEquals(12, Config.WORDS_IN_DAY);
    }

    @Test
    public void allWordsListsLearnedWordsWithPassBarAndStarThatToggleShareAndSpeak() throws Exception {
        db().close();
        for (String s : ANSWERED) sql(s);
        Activity list = Robolectric.buildActivity(WordsListActivity.class).setup().get();
        idle(100);
        RecyclerView rv = list.findViewById(R.id.rv);
        // Only the words with learn rows are listed, each with a Share label.
        assertEquals(Arrays.asList("apple", "شارك", "bread", "شارك"), StartApp.texts(list.getWindow().getDecorView()));
        View apple = rv.getChildAt(0), bread = rv.getChildAt(1);
        ViewGroup bar = apple.findViewById(R.id.lpb);
        // Word 1 has 2 of 4 passes, so its filled bar is half the bar's width; word 2 has 4
        // passes, so its bar is full.
        assertEquals(bar.getWidth() / 2, bar.getChildAt(0).getLayoutParams().width);   // 2 of 4 passes
        bar = bread.findViewById(R.id.lpb);
        assertEquals(bar.getWidth(), bar.getChildAt(0).getLayoutParams().width);
        // The icons follow the star column: word 1 is unstarred and word 2 is starred.
        assertEquals(R.mipmap.ic_start, starIcon(apple));
        assertEquals(R.mipmap.ic_star_yellow, starIcon(bread));

        apple.findViewById(R.id.btnStar).performClick();
        bread.findViewById(R.id.btnStar).performClick();
        assertEquals(R.mipmap.ic_star_yellow, starIcon(apple));
        assertEquals(R.mipmap.ic_start, starIcon(bread));
        Database db = db();
        // Tapping toggles the star in the word table, and word 1 also stays enabled and not
        // skipped.
        assertEquals(1, db.counter("select count(*) from word where id = 1 and star = 1 and enabled = 1 and skipped = 0"));
        assertEquals(0, db.counter("select star from word where id = 2"));
        db.close();

        bread.findViewById(R.id.btnShare).performClick();
        Intent share = shadowOf(list).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("word: bread\n meaning: خبز"));
        // US English is made available and onInit is called with 0, the success code, so the
        // engine is ready to speak; the newest instance belongs to the last row bound.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);   // the device's voice
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());   // the last row's
        tts.getOnInitListener().onInit(0);
        bread.findViewById(R.id.btnSpeack).performClick();
        assertEquals("bread", tts.getLastSpokenText());
    }

    private static int starIcon(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.ic_star)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void allWordsWithoutLearnRowsShowsTheEmptyText() throws Exception {
        db().close();
        Activity list = Robolectric.buildActivity(WordsListActivity.class).setup().get();
        // With no learn rows, the list shows only its empty text.
        assertEquals(Arrays.asList("لا توجد كلمات بعد"), StartApp.texts(list.getWindow().getDecorView()));
    }

    @Test
    public void customViewsDrawAndTextViewsLoadTheirFonts() throws Exception {
        AppCompatActivity main = openMain("SelectingWords");
        main.findViewById(R.id.Menu0).performClick();
        idle(500);
        ShadowCanvas level = drawn(main.findViewById(R.id.cb));   // level 2 of 5
        // Level 2 of 5 is an arc of 144°, two fifths of 360°, starting at -90°, the top of the
        // circle.
        assertEquals(-90f, level.getDrawnArc(0).startAngle, 0);
        assertEquals(144f, level.getDrawnArc(0).sweepAngle, 0);
        assertEquals("2", level.getDrawnTextEvent(0).text);

        View settings = openSettings(main);
        // Each screen's text views load their own font files: a medium one in settings, a semibold
        // one for prices, and a light one in the words list.
        assertEquals("da_m.ttf", font(settings.findViewById(R.id.tvLevel)));
        Activity billing = Robolectric.buildActivity(Billin2Activity.class).setup().get();
        assertEquals("da_sb.ttf", font(billing.findViewById(R.id.tv1Price)));
        for (String s : ANSWERED) sql(s);
        Activity list = Robolectric.buildActivity(WordsListActivity.class).setup().get();
        idle(100);
        assertEquals("sf_light.otf", font(list.findViewById(R.id.tvWord)));
    }

    private static String font(View text) {
        // The font file is read back from the family name recorded when the typeface was created.
        return shadowOf(((TextView) text).getTypeface()).getFontDescription().getFamilyName();
    }
}
