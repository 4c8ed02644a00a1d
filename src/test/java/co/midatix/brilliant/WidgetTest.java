package co.midatix.brilliant;

import android.app.Activity;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.widget.TextToSpeechService;
import co.midatix.brilliant.widget.WidgetConfigActivity;
import co.midatix.brilliant.widget.WidgetProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home-screen widget, placed on a widget host: AppWidgetManager as Robolectric gives it. */
@Config(shadows = WidgetTest.Host.class)
public class WidgetTest extends AppTestCase {

    /**
     * Robolectric's host leaves out updates sent for the provider as a whole. Android's widget service
     * hands them to every widget of that provider, and the home screen applies them on its own main
     * thread; this does the same, and counts them.
     */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        static int updates;

        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            int[] ids = getAppWidgetIds(provider);
            new Handler(Looper.getMainLooper()).post(() -> {
                updateAppWidget(ids, views);
                updates++;
            });
        }

        /** A partial update changes the widget as it stands, on the home screen's main thread. */
        @Implementation
        protected void partiallyUpdateAppWidget(int[] ids, RemoteViews views) {
            new Handler(Looper.getMainLooper()).post(() -> {
                for (int id : ids) views.reapply(RuntimeEnvironment.getApplication(), getViewFor(id));
            });
        }
    }

    private static final String ANDROID = "http://schemas.android.com/apk/res/android";
    private static final int GREEN = Color.parseColor("#42AC02"), PINK = Color.parseColor("#FFD1D1");
    private ShadowAppWidgetManager host;
    private int id;

    /** Places the widget as a home screen does: the provider's xml names its layout and configure activity. */
    private void placeWidget() throws Exception {
        startApp();   // the user has opened the app once
        ReminderTest.registerManifestReceivers(app);
        Host.updates = 0;
        XmlResourceParser info = app.getPackageManager().getReceiverInfo(new ComponentName(app, WidgetProvider.class),
                PackageManager.GET_META_DATA).loadXmlMetaData(app.getPackageManager(), AppWidgetManager.META_DATA_APPWIDGET_PROVIDER);
        while (info.next() != XmlPullParser.START_TAG) ;
        host = shadowOf(AppWidgetManager.getInstance(app));
        id = host.createWidget(WidgetProvider.class, info.getAttributeResourceValue(ANDROID, "initialLayout", 0));
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
                .setClassName(app, info.getAttributeValue(ANDROID, "configure"))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
        Activity activity = open(configure);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(id, shadowOf(activity).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
        assertTrue(activity.isFinishing());
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(widget());   // the home screen
    }

    private View widget() {
        return host.getViewFor(id);
    }

    private void tap(int view) {
        widget().findViewById(view).performClick();
        idle(100);
    }

    /** Waits (bounded) for the widget's 2 s timer to redraw it. */
    private void awaitRedraw() throws InterruptedException {
        int before = Host.updates;
        for (int i = 0; i < 100 && Host.updates == before; i++) {
            Thread.sleep(100);
            idle(100);
        }
        assertEquals(before + 1, Host.updates);
    }

    private String pref(String key) {
        return new HSp(app).readFromPreferences("widget", key, "");
    }

    /** The word and both choices shown: the right translation in the slot "rightItm" names, and only there. */
    private void assertShowsTheDrawnWord() {
        assertEquals(View.GONE, widget().findViewById(R.id.payContainer).getVisibility());
        String right = pref("rightItm");
        assertEquals(Arrays.asList(pref("word"), right.equals("1") ? pref("translation") : pref("item1"),
                right.equals("2") ? pref("translation") : pref("item2"), "لا أعرف", "التالي"), StartApp.texts(widget()));
        assertNotEquals(pref("translation"), pref(right.equals("1") ? "item2" : "item1"));
        assertColours(Color.WHITE, Color.WHITE);
    }

    private void assertColours(int first, int second) {
        assertEquals(first, ((ColorDrawable) widget().findViewById(R.id.llya1).getBackground()).getColor());
        assertEquals(second, ((ColorDrawable) widget().findViewById(R.id.llya2).getBackground()).getColor());
    }

    @Test
    public void placedWidgetOffersPaymentThenQuizzesWithDontKnowNextRefreshAndSpeak() throws Exception {
        placeWidget();
        assertEquals(Arrays.asList("اشترك لاستخدام الأداة"), StartApp.texts(widget()));
        tap(R.id.btnEshterakWid);
        assertEquals(Billin2Activity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        new HSp(app).saveToPreferences("pay", "isPaid", "true");   // set paid by the test alone
        tap(R.id.btnRefreshWidget);
        assertShowsTheDrawnWord();

        String right = pref("rightItm");
        tap(R.id.btnDonKnowWid);
        assertColours(right.equals("1") ? GREEN : Color.WHITE, right.equals("2") ? GREEN : Color.WHITE);
        awaitRedraw();
        assertShowsTheDrawnWord();

        int before = Host.updates;
        tap(R.id.btnNext);
        assertEquals(before + 1, Host.updates);
        assertShowsTheDrawnWord();

        String word = pref("word");
        tap(R.id.btnSpeack);
        Intent speak = shadowOf(app).getAllStartedServices().stream()
                .filter(s -> s.getComponent() != null && s.getComponent().getClassName().equals(TextToSpeechService.class.getName()))
                .findFirst().get();
        ServiceController<TextToSpeechService> service = Robolectric.buildService(TextToSpeechService.class, speak).create().startCommand(0, 1);
        assertEquals(word, shadowOf(service.get()).getLastForegroundNotification().extras.getString(Notification.EXTRA_TITLE));
        ShadowTextToSpeech.addLanguageAvailability(Locale.getDefault());   // the device's voice
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(word, tts.getLastSpokenText());
        idle(100);   // the word is spoken: the service stops, and the widget's answer state stays
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        assertEquals("-1", pref("userChoice"));
    }

    @Test
    public void paidWidgetMarksAWrongChoicePinkAndTheRightAnswerGreenThenDrawsAgain() throws Exception {
        new HSp(app).saveToPreferences("pay", "isPaid", "true");   // set paid by the test alone
        placeWidget();
        assertShowsTheDrawnWord();
        sql("delete from word where id > 3");   // of three words, two drawn at random mostly hold the word shown
        for (int i = 0; i < 10; i++) {
            open(new Intent(app, WidgetConfigActivity.class).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
            assertShowsTheDrawnWord();
            tap(R.id.btnRefreshWidget);
            assertShowsTheDrawnWord();
        }

        for (String right : new String[]{"1", "2"}) {
            for (String tapped : new String[]{"wrong", "right", "don't know"}) {
                for (int i = 0; i < 40 && !pref("rightItm").equals(right); i++) tap(R.id.btnRefreshWidget);
                String marked = tapped.equals("wrong") ? (right.equals("1") ? "2" : "1") : right;
                host.setAlwaysRecreateViewsDuringUpdate(true);   // a home screen that builds a fully updated widget anew
                tap(tapped.equals("don't know") ? R.id.btnDonKnowWid : marked.equals("1") ? R.id.llya1 : R.id.llya2);
                host.setAlwaysRecreateViewsDuringUpdate(false);
                assertEquals(pref("word"), ((TextView) widget().findViewById(R.id.tvTranslation)).getText().toString());
                int colour = tapped.equals("wrong") ? PINK : GREEN;
                assertColours(marked.equals("1") ? colour : Color.WHITE, marked.equals("2") ? colour : Color.WHITE);
                assertEquals(tapped.equals("wrong") ? Color.RED : Color.WHITE, ((TextView) widget().findViewById(
                        marked.equals("1") ? R.id.tva1Wid : R.id.tva2Wid)).getCurrentTextColor());
                int before = Host.updates;
                tap(R.id.llya1);   // answered: the choices take no second tap
                tap(R.id.llya2);
                assertEquals(before, Host.updates);
                awaitRedraw();
                assertShowsTheDrawnWord();
            }
        }
    }

    @Test
    public void widgetPlacedBeforeTheFirstStartCopiesTheDatabaseAndOffersPayment() throws Exception {
        // As Android places a widget with a configure screen: the id is bound, the configure screen draws it.
        ReminderTest.registerManifestReceivers(app);
        host = shadowOf(AppWidgetManager.getInstance(app));
        host.bindAppWidgetId(id = 1, new ComponentName(app, WidgetProvider.class));
        Activity configure = open(new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE, null, app, WidgetConfigActivity.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id));
        assertEquals(Activity.RESULT_OK, shadowOf(configure).getResultCode());
        Robolectric.buildActivity(Activity.class).setup().get().setContentView(widget());   // the home screen
        assertEquals(Arrays.asList("اشترك لاستخدام الأداة"), StartApp.texts(widget()));

        // The user clears the app's data; the host's next update draws the widget again.
        new File(LearningTestCase.DB).delete();
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE, null, app, WidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        idle(100);
        assertTrue(new File(LearningTestCase.DB).exists());
        assertEquals(Arrays.asList("اشترك لاستخدام الأداة"), StartApp.texts(widget()));
    }
}
