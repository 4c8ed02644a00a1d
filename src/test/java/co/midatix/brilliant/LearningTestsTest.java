/*
 * Drives the four-answer, spelling and listening test screens that the study tab opens, and checks
 * both what each screen shows and the learn rows it writes. Each test seeds a user state and learn
 * rows, builds the study screen, starts the next test from it, answers by clicking views or
 * typing, and reads the database back with SQL counts. The idle calls between steps are longer
 * than the pause a screen takes before it moves on, so the asserts that follow them see the next
 * word. openTest and closeReleasesSpeech are shared by the two tests that check a test screen
 * shuts down its speech engine when it closes.
 */
package co.midatix.brilliant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import co.midatix.brilliant.Conf.HTime;
import co.midatix.brilliant.Views.Learning.TestListenActivity;
import co.midatix.brilliant.Views.Main.Fragments.StudyFragment;
import co.midatix.brilliant.Views.Main.StudyActivity;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The four-answer, spelling and listening tests, opened from the study tab. */
public class LearningTestsTest extends LearningTestCase {

    /** The colour a box is filled with, as the test screens colour it. */
    void filled(View box, int color) {
        // A box's background is either a plain ColorDrawable or a shaped GradientDrawable, so the
        // colour is read from whichever it is and compared with the resource colour resolved
        // through the app; any other drawable type fails the cast.
        Drawable d = box.getBackground();
        assertEquals(app.getColor(color), d instanceof ColorDrawable ? ((ColorDrawable) d).getColor() : ((GradientDrawable) d).getColor().getDefaultColor());
    }

    @Test
    public void fourAnswersForwardWithAWrongTapThenTheWrongStepThenReversed() throws Exception {
        // User state 2 with rows for words 16 to 19 and no columns preset puts the first
        // four-answer test next on the study tab.
        install(2, "Begin4FirstWords");
        rows("", 16, 17, 18, 19);
        ActivityController<StudyActivity> study = study();
        Activity test = nextTest(study);
        assertEquals("rice", text(test, R.id.tvWord));
        // The choice texts are captured in view order, so the right and a wrong answer can be
        // found by the meaning they show whatever order the screen used.
        List<String> choices = new ArrayList<>();
        for (int id : CHOICES) choices.add(text(test, id));

        test.findViewById(R.id.btnStar).performClick();
        // Starring is written to the word row at once.
        assertEquals(1, num("select star from word where id = 16"));
        test.findViewById(R.id.btnShare).performClick();
        // Share goes through a chooser: the started intent carries the send intent in
        // EXTRA_INTENT, so the text is read from the inner one.
        Intent send = shadowOf(test).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("word: rice\n meaning: أرز\n"));
        test.findViewById(R.id.btnSound).performClick();
        assertEquals("rice", spoken());

        // Taps go to the parent of each choice's text view, which is the row that reacts and gets
        // coloured. The wrong row is the first choice, or the second when the first is the right
        // meaning.
        View right = (View) test.findViewById(CHOICES[choices.indexOf("أرز")]).getParent();
        View wrong = (View) test.findViewById(choices.get(0).equals("أرز") ? R.id.tva2 : R.id.tva1).getParent();
        wrong.performClick();
        // One wrong tap colours the tapped row as wrong and also reveals the right row.
        filled(wrong, R.color.colorWrongWordBg);
        filled(right, R.color.colorCorrectWordBg);
        // The miss is stored straight away as wrong = 1, with ws left at 0 and today's date in wd.
        assertEquals(1, num("select count(*) from learn where word = 16 and wrong = 1 and ws = 0 and wd = '" + HTime.getFullDate() + "'"));
        idle(1100);
        assertEquals("cheese", text(test, R.id.tvWord));
        finish(test, study);
        // All four words get a pass for this step even though one was missed, while only the three
        // answered correctly have ws set.
        assertEquals(4, num("select count(*) from learn where wPass = 1"));
        assertEquals(3, num("select count(*) from learn where right = 1 and ws = 1"));

        // The Wrong step asks the missed word again and adds no pass.
        test = nextTest(study);
        assertEquals("rice", text(test, R.id.tvWord));
        finish(test, study);
        // After the repeat, word 16 has right counted and ws set, and wPass stays at the single
        // pass from the first round.
        assertEquals(1, num("select count(*) from learn where word = 16 and right = 1 and ws = 1 and wPass = 1"));

        test = nextTest(study);
        // The third test is the same screen with the reverse extra set, so the meaning becomes the
        // prompt.
        assertTrue(test.getIntent().getBooleanExtra("reverse", false));
        assertEquals("أرز", text(test, R.id.tvWord));
        finish(test, study);
        // Reverse results go to their own columns rPass, rs and rd, and all four words pass today.
        assertEquals(4, num("select count(*) from learn where rPass = 1 and rs = 1 and rd = '" + HTime.getFullDate() + "'"));
    }

    @Test
    public void spellingMarksTypedWordsRightAndRevealsTheOthers() throws Exception {
        install(5, "Spell4First");
        // With the answer and reverse steps already done for words 60, 67 and 68, state 5 makes
        // spelling the next test.
        rows("wPass = 1, ws = 1, rPass = 1, rs = 1", 60, 67, 68);
        ActivityController<StudyActivity> study = study();
        Activity test = nextTest(study);
        assertEquals("مشروب", text(test, R.id.tvTranslation));
        // "beverage" has eight letters, so the group of letter boxes has eight children.
        ViewGroup boxes = boxes(test.findViewById(R.id.EtContainer));
        assertEquals(8, boxes.getChildCount());
        type(test, "beverage");
        // Typing the full word scores it without any submit tap, and the last box turns green.
        filled(boxes.getChildAt(7), R.color.colorGreenBg);
        assertEquals(1, num("select count(*) from learn where word = 60 and right = 1 and ss = 1 and sd = '" + HTime.getFullDate() + "'"));
        idle(1100);

        // "customs officer": a row of boxes per part; two letters typed, one of them right.
        ViewGroup rows = test.findViewById(R.id.EtContainer);
        // A two-part answer gets one row of boxes per part; the second row has seven boxes, one
        // for each letter of "officer".
        assertEquals(2, rows.getChildCount());
        assertEquals(7, ((ViewGroup) rows.getChildAt(1)).getChildCount());
        // Two letters are typed and then Don't know: the right first letter stays green, and the
        // wrong second one turns red and is replaced by the letter it should have been.
        type(test, "cx");
        test.findViewById(R.id.btnDonKnow).performClick();
        boxes = boxes(rows);
        filled(boxes.getChildAt(0), R.color.colorGreenBg);
        filled(boxes.getChildAt(1), R.color.colorRedBg);
        assertEquals("u", ((TextView) boxes.getChildAt(1)).getText().toString());
        // Don't know records the word as wrong, with ss left at 0.
        assertEquals(1, num("select count(*) from learn where word = 67 and wrong = 1 and ss = 0"));
        idle(2100);

        test.findViewById(R.id.btnNext).performClick();
        // Next with nothing typed scores the word as missed, the same as Don't know.
        assertEquals(1, num("select count(*) from learn where word = 68 and wrong = 1 and ss = 0"));
        idle(2100);
        assertTrue(test.isFinishing());
        // All three words get a spelling pass, missed or not.
        assertEquals(3, num("select count(*) from learn where sPass = 1"));
    }

    @Test
    public void listeningSpeaksTheWordAndTheWrongStepAddsNoPass() throws Exception {
        install(5, "Listen4First");
        // With every earlier step marked done for words 60 and 61, state 5 leads to the listening
        // test.
        rows("wPass = 1, ws = 1, rPass = 1, rs = 1, sPass = 1, ss = 1", 60, 61);
        ActivityController<StudyActivity> study = study();
        Activity test = nextTest(study);
        assertEquals(TestListenActivity.class, test.getClass());
        idle(300);
        // The screen speaks the word by itself shortly after it opens, with no tap.
        assertEquals("beverage", spoken());
        // Clearing the last spoken text makes the next assert prove that the play button spoke
        // again.
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).clearLastSpokenText();
        test.findViewById(R.id.btnPlaySound).performClick();
        assertEquals("beverage", spoken());
        type(test, "beverage");
        assertEquals(1, num("select count(*) from learn where word = 60 and right = 1 and ls = 1 and ld = '" + HTime.getFullDate() + "'"));
        idle(1100);
        answer(test, false);
        // The second word, answered wrongly, is recorded with wrong = 1 and ls = 0.
        assertEquals(1, num("select count(*) from learn where word = 61 and wrong = 1 and ls = 0"));
        assertTrue(test.isFinishing());
        // Both words get a listening pass, including the missed one.
        assertEquals(2, num("select count(*) from learn where lPass = 1"));
        // Restarting the study screen makes it offer the next step, which asks word 61 again.
        study.restart().resume();

        test = nextTest(study);
        idle(300);
        assertEquals("consumption", spoken());
        finish(test, study);
        // The repeat sets right and ls for word 61, and lPass stays at its one pass.
        assertEquals(1, num("select count(*) from learn where word = 61 and right = 1 and ls = 1 and lPass = 1"));
    }

    /** Opens the test that Next on the study tab starts, with its speech engine. */
    static ActivityController<? extends Activity> openTest(ActivityController<StudyActivity> study) throws Exception {
        // Next on the StudyFragment page starts the test activity, which open then builds from the
        // study screen.
        page(study, StudyFragment.class).findViewById(R.id.btnNext).performClick();
        return open(study.get());
    }

    /** Back on a test screen, then Android destroys it: its speech engine is shut down. */
    static void closeReleasesSpeech(ActivityController<? extends Activity> test, TextToSpeech tts) {
        // The engine must still be running before closing, so the later shutdown check proves that
        // closing released it. Back is followed by the pause, stop and destroy steps Android runs
        // when it destroys the activity.
        assertFalse(shadowOf(tts).isShutdown());
        test.get().findViewById(R.id.btnBack).performClick();
        test.pause().stop().destroy();
        assertTrue(shadowOf(tts).isShutdown());
    }

    @Test
    public void fourAnswersReleasesItsSpeechEngineWhenClosed() throws Exception {
        install(2, "Begin4FirstWords");
        rows("", 16, 17, 18, 19);
        ActivityController<? extends Activity> test = openTest(study());
        // The newest TextToSpeech instance belongs to the test screen just opened.
        closeReleasesSpeech(test, ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void spellingScoresAWordOnceWhenNextFollowsARightAnswerOrDontKnowIsTappedTwice() throws Exception {
        install(5, "Spell4First");
        rows("wPass = 1, ws = 1, rPass = 1, rs = 1", 60, 67, 68);
        Activity test = nextTest(study());
        type(test, "beverage");
        // Next tapped right after a correct typed answer must not score the word again or skip a
        // word.
        test.findViewById(R.id.btnNext).performClick();
        idle(1100);
        // The typed answer's own advance and the Next tap together move on by only one word.
        assertEquals("موظف الجمارك", text(test, R.id.tvTranslation));
        test.findViewById(R.id.btnDonKnow).performClick();
        test.findViewById(R.id.btnNext).performClick();
        idle(2100);
        // Don't know followed by Next on word 67 also moves on by one word, so the third word
        // shows and the screen is still open.
        assertEquals("زيارة المعالم", text(test, R.id.tvTranslation));
        assertFalse(test.isFinishing());
        // Word 60 is counted right once and never wrong.
        assertEquals(1, num("select count(*) from learn where word = 60 and right = 1 and wrong = 0 and ss = 1"));
        // The wrong column of word 67 is 1, so the two taps counted the miss once.
        assertEquals(1, num("select wrong from learn where word = 67"));
    }

    @Test
    public void listeningScoresAWordOnceOnADoubleTapAndReleasesItsSpeechEngineWhenClosed() throws Exception {
        install(5, "Listen4First");
        rows("wPass = 1, ws = 1, rPass = 1, rs = 1, sPass = 1, ss = 1", 60, 61, 62);
        ActivityController<? extends Activity> test = openTest(study());
        // The engine is captured while the screen is open, so the shutdown can be checked after it
        // closes.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        idle(300);
        test.get().findViewById(R.id.btnDontKnow).performClick();
        test.get().findViewById(R.id.btnNext).performClick();
        idle(2300);
        // Don't know and Next on word 60 advance by one word only, and the screen speaks that
        // word.
        assertEquals("consumption", spoken());
        assertEquals(1, num("select wrong from learn where word = 60"));
        // The correct typed answer is scored, and the Don't know tapped after it is ignored for
        // word 61.
        type(test.get(), "consumption");
        test.get().findViewById(R.id.btnDontKnow).performClick();
        idle(1300);
        // The third word is spoken, so the double tap moved on by one word.
        assertEquals("hospitality", spoken());
        assertEquals(1, num("select count(*) from learn where word = 61 and right = 1 and wrong = 0"));
        closeReleasesSpeech(test, tts);
    }
}
