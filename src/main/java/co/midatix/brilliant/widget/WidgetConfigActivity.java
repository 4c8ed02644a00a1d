/*
 * Runs when a widget is placed. It reads the widget id from the launching intent and draws a new
 * quiz word into the "widget" preferences file. It then builds the widget's views, with click
 * broadcasts to WidgetProvider, pushes them through AppWidgetManager and finishes with RESULT_OK,
 * all within onCreate. setWord must run before the views are filled, because setUpRemoteView reads
 * the word, the two choices and the right slot back from the preferences that setWord writes.
 */
package co.midatix.brilliant.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.RemoteViews;

import co.midatix.brilliant.Billin2Activity;
import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.Models.WordModel;
import co.midatix.brilliant.R;
import co.midatix.brilliant.sqlite.Database;

import java.util.ArrayList;
import java.util.Random;

public class WidgetConfigActivity extends AppCompatActivity {

    /**
     * Request codes that keep the PendingIntents apart; the next and speak intents use the
     * literals 1 and 0 instead.
     */
    public final int
            CODE_ESHTERAK = 101,
            CODE_DONT_KNOW = 102,
            CODE_ITEM_1 = 103,
            CODE_ITEM_2 = 104,
            CODE_REFRESH = 105;

    /**
     * Stays INVALID_APPWIDGET_ID unless the launching intent carries a widget id.
     */
    private int appWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;

    private PendingIntent getRefreshPendingIntent(Context context, int[] ids, int id) {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction("refresh");
        intent.putExtra("ids", ids);
        intent.putExtra("id", id);

        // Broadcasts the refresh action to WidgetProvider, which reads the ids and id back from
        // these extras.
        return PendingIntent.getBroadcast(context, CODE_REFRESH, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_config_activity);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            appWidgetId = extras.getInt(
                    AppWidgetManager.EXTRA_APPWIDGET_ID,
                    AppWidgetManager.INVALID_APPWIDGET_ID
            );
        }

        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // Cancelled is set first, so leaving before the OK result below tells the widget host not
        // to add the widget.
        setResult(RESULT_CANCELED, resultValue);

        if (appWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }

        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        int[] widgetIds = new int[] { appWidgetId };
        // Draws a new word as a side effect before the views are filled.
        RemoteViews remoteViews = setUpRemoteView(this, appWidgetId, widgetIds);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);

        // Make sure we pass back the original appWidgetId
        Intent resultValue2 = new Intent();
        resultValue2.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
        // RESULT_OK with the same id tells the host the widget is configured.
        setResult(RESULT_OK, resultValue2);
        finish();
    }

    private RemoteViews setUpRemoteView(Context context, int appWidgetId, int [] widgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        // Must come first: every text set below is read from the preferences this call writes.
        setWord(context);

        HSp sp = new HSp(context);

        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction("next");
        intent.putExtra("ids", widgetIds);
        intent.putExtra("id", appWidgetId);
        // Action next with request code 1; a tap broadcasts to WidgetProvider, which draws another
        // word.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnNext, pendingIntent);

        Intent intentDontKnow = new Intent(context, WidgetProvider.class);
        intentDontKnow.setAction("dontKnow");
        intentDontKnow.putExtra("ids", widgetIds);
        intentDontKnow.putExtra("id", appWidgetId);
        // FLAG_UPDATE_CURRENT puts this widget's ids into an existing matching PendingIntent.
        PendingIntent pendingIntentDontKnow = PendingIntent.getBroadcast(context, CODE_DONT_KNOW, intentDontKnow, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnDonKnowWid, pendingIntentDontKnow);

        Intent intentItem1 = new Intent(context, WidgetProvider.class);
        intentItem1.setAction("item1");
        intentItem1.putExtra("ids", widgetIds);
        intentItem1.putExtra("id", appWidgetId);
        PendingIntent pendingIntentItem1 = PendingIntent.getBroadcast(context, CODE_ITEM_1, intentItem1, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.llya1, pendingIntentItem1);

        Intent intentItem2 = new Intent(context, WidgetProvider.class);
        intentItem2.setAction("item2");
        intentItem2.putExtra("ids", widgetIds);
        intentItem2.putExtra("id", appWidgetId);
        PendingIntent pendingIntentItem2 = PendingIntent.getBroadcast(context, CODE_ITEM_2, intentItem2, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.llya2, pendingIntentItem2);

        // Preferences hold strings, so the paid flag is compared as text. Anything other than
        // "true" shows the pay container and hides the quiz.
        if (sp.readFromPreferences("pay", "isPaid", "false").equals("true")) {
            remoteViews.setViewVisibility(R.id.payContainer, View.GONE);
            remoteViews.setViewVisibility(R.id.viewContainer, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.payContainer, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.viewContainer, View.GONE);
        }

        Intent pay = new Intent(context, Billin2Activity.class);
        // Flags 0: an existing matching PendingIntent is reused as it is.
        PendingIntent payIntent = PendingIntent.getActivity(context, CODE_ESHTERAK, pay, 0);
        remoteViews.setOnClickPendingIntent(R.id.btnEshterakWid, payIntent);

        Intent speackIntent = new Intent(context, WidgetProvider.class);
        speackIntent.setAction("speak");
        // The word to speak is copied into the intent when the views are built.
        speackIntent.putExtra("text", sp.readFromPreferences("widget", "word", "word"));

        // Request code 0 with action speak; WidgetProvider passes the text on to
        // TextToSpeechService.
        PendingIntent pendingIntentSpeak = PendingIntent.getBroadcast(context, 0, speackIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnSpeack, pendingIntentSpeak);

        // tvTranslation receives the spelling, which setWord stores under the word key.
        remoteViews.setTextViewText(R.id.tvTranslation, sp.readFromPreferences("widget", "word", "word"));
        // Both slots first get the other words' translations; the check below then overwrites one
        // slot with the right translation.
        remoteViews.setTextViewText(R.id.tva1Wid, sp.readFromPreferences("widget", "item1", "word"));
        remoteViews.setTextViewText(R.id.tva2Wid, sp.readFromPreferences("widget", "item2", "word"));

        remoteViews.setOnClickPendingIntent(R.id.btnRefreshWidget, getRefreshPendingIntent(context, widgetIds, appWidgetId));

        // rightItm 1 puts the right answer in the first slot, and any other value puts it in the
        // second. With rightItm 2, for example, the first slot keeps item1 and the second shows
        // the translation.
        if (sp.readFromPreferences("widget", "rightItm", "1").equals("1")) {
            remoteViews.setTextViewText(R.id.tva1Wid, sp.readFromPreferences("widget", "translation", "word"));
        } else
            remoteViews.setTextViewText(R.id.tva2Wid, sp.readFromPreferences("widget", "translation", "word"));

        return remoteViews;
    }

    private void setWord(Context context) {
        Database database = new Database(context);
        database.useable();
        database.open();
        // Picks one random word whose id appears in the learn table's word column.
        ArrayList<WordModel> words = database.getWords(" where id in (select word from learn) order by random() limit 1", false);

        WordModel word = new WordModel();
        if (words.size() == 0) {
            // Falls back to any random word; get(0) here needs the words table to hold at least
            // one row.
            word = database.getWords(" order by random() limit 1").get(0);
        } else {
            word = words.get(0);
        }

        // The words table needs at least three rows, or get(1) throws. Three are drawn and the word
        // itself is dropped, so its translation shows in one slot only.
        ArrayList<WordModel> otherWords = database.getWords(" order by random() limit 3", false);
        final int wordId = word.id;
        // If the word was among the three drawn, two remain; otherwise three remain and the third
        // goes unused.
        otherWords.removeIf(w -> w.id == wordId);
        database.close();
        HSp sp = new HSp(context);

        sp.saveToPreferences("widget", "word", word.spelling);
        sp.saveToPreferences("widget", "translation", word.translation);
        // The id is stored as text, like every value in these preferences.
        sp.saveToPreferences("widget", "id", word.id + "");

        sp.saveToPreferences("widget", "item1", otherWords.get(0).translation + "");
        sp.saveToPreferences("widget", "item2", otherWords.get(1).translation + "");

        Random random = new Random();
        // nextInt(2) gives 0 or 1, so each slot holds the right answer about half the time.
        int choice = random.nextInt(2);
        if (choice == 0) {
            sp.saveToPreferences("widget", "rightItm", "1");
        } else {
            sp.saveToPreferences("widget", "rightItm", "2");
        }
    }
}
