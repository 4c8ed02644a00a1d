/*
 * Runs a vocabulary quiz widget. Each update draws a random word and two other translations into
 * the "widget" preferences file. It then builds views that show the word, put its translation in
 * one of two slots and hook the buttons to broadcasts back to this provider. onReceive dispatches
 * on the action: speak hands the word to TextToSpeechService, next and refresh rebuild the views,
 * and item1, item2 and dontKnow first mark the answer by a partial update, then after two seconds
 * draw a new word and rebuild. Views are always filled from preferences, so setWord runs inside
 * setUpRemoteView before any text is set.
 */
package co.midatix.brilliant.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.widget.RemoteViews;

import co.midatix.brilliant.Billin2Activity;
import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.Models.WordModel;
import co.midatix.brilliant.R;
import co.midatix.brilliant.sqlite.Database;

import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implementation of App Widget functionality.
 */
public class WidgetProvider extends AppWidgetProvider {

    /**
     * All request codes are 0. The broadcast PendingIntents stay apart only because each intent
     * carries its own action, since extras do not count when PendingIntents are matched.
     */
    public final int
            CODE_NEXT = 0,
            CODE_ESHTERAK = 0,
            CODE_DONT_KNOW = 0,
            CODE_REFRESH = 0,
            CODE_ITEM_1 = 0,
            CODE_ITEM_2 = 0;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // There may be multiple widgets active, so update all of them
        for (int appWidgetId : appWidgetIds) {
            // Each call draws and shows its own word, so after the loop the preferences hold only
            // the last widget's word.
            RemoteViews views = setUpRemoteView(context, appWidgetId, appWidgetIds);
            appWidgetManager.updateAppWidget(appWidgetId, views);
        }
    }

    private PendingIntent getRefreshPendingIntent(Context context, int[] ids, int id) {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction("refresh");
        intent.putExtra("ids", ids);
        intent.putExtra("id", id);

        // Every widget gets the same action and code, so FLAG_UPDATE_CURRENT puts the ids and id
        // built last into the single shared PendingIntent.
        return PendingIntent.getBroadcast(context, CODE_REFRESH, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getNextPendingIntent(Context context, int[] ids, int id) {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction("next");
        intent.putExtra("ids", ids);
        intent.putExtra("id", id);

        return PendingIntent.getBroadcast(context, CODE_NEXT, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getSpeakPendingIntent(Context context, int[] ids, int id) {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction("speak");
        HSp sp = new HSp(context);
        // Copies the word already in preferences, so setWord must have run first; no ids or id are
        // added here.
        intent.putExtra("text", sp.readFromPreferences("widget", "word", "word"));

        return PendingIntent.getBroadcast(context, CODE_ESHTERAK, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getDontKnowPendingIntent(Context context, int[] ids, int id) {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction("dontKnow");
        intent.putExtra("ids", ids);
        intent.putExtra("id", id);

        return PendingIntent.getBroadcast(context, CODE_DONT_KNOW, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getItem1PendingIntent(Context context, int[] ids, int id) {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction("item1");
        intent.putExtra("ids", ids);
        intent.putExtra("id", id);

        return PendingIntent.getBroadcast(context, CODE_ITEM_1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private PendingIntent getItem2PendingIntent(Context context, int[] ids, int id) {
        Intent intent = new Intent(context, WidgetProvider.class);
        intent.setAction("item2");
        intent.putExtra("ids", ids);
        intent.putExtra("id", id);

        return PendingIntent.getBroadcast(context, CODE_ITEM_2, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private RemoteViews setUpRemoteView(Context context, int appWidgetId, int [] widgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        // Draws a new word first; every text below comes from the preferences it writes.
        setWord(context);

        HSp sp = new HSp(context);
        remoteViews.setOnClickPendingIntent(R.id.btnNext, getNextPendingIntent(context, widgetIds, appWidgetId));
        remoteViews.setOnClickPendingIntent(R.id.btnSpeack, getSpeakPendingIntent(context, widgetIds, appWidgetId));

        Intent pay = new Intent(context, Billin2Activity.class);
        // An activity PendingIntent, kept apart from the broadcast ones by its kind even though
        // the code is also 0.
        PendingIntent payIntent = PendingIntent.getActivity(context, CODE_ESHTERAK, pay, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.btnEshterakWid, payIntent);

        remoteViews.setOnClickPendingIntent(R.id.btnDonKnowWid, getDontKnowPendingIntent(context, widgetIds, appWidgetId));

        remoteViews.setOnClickPendingIntent(R.id.llya1, getItem1PendingIntent(context, widgetIds, appWidgetId));
        remoteViews.setOnClickPendingIntent(R.id.llya2, getItem2PendingIntent(context, widgetIds, appWidgetId));
        remoteViews.setOnClickPendingIntent(R.id.btnRefreshWidget, getRefreshPendingIntent(context, widgetIds, appWidgetId));

        // Only the stored text "true" hides the pay prompt and shows the quiz.
        if (sp.readFromPreferences("pay", "isPaid", "false").equals("true")) {
            remoteViews.setViewVisibility(R.id.payContainer, View.GONE);
            remoteViews.setViewVisibility(R.id.viewContainer, View.VISIBLE);
        } else {
            remoteViews.setViewVisibility(R.id.payContainer, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.viewContainer, View.GONE);
        }

        // tvTranslation receives the spelling from the word key.
        remoteViews.setTextViewText(R.id.tvTranslation, sp.readFromPreferences("widget", "word", "word"));
        remoteViews.setTextViewText(R.id.tva1Wid, sp.readFromPreferences("widget", "item1", "word"));
        remoteViews.setTextViewText(R.id.tva2Wid, sp.readFromPreferences("widget", "item2", "word"));

        // Overwrites one wrong choice with the right translation: rightItm 1 means the first slot,
        // and any other value the second.
        if (sp.readFromPreferences("widget", "rightItm", "1").equals("1")) {
            remoteViews.setTextViewText(R.id.tva1Wid, sp.readFromPreferences("widget", "translation", "word"));
        } else
            remoteViews.setTextViewText(R.id.tva2Wid, sp.readFromPreferences("widget", "translation", "word"));

        // Full rebuilds reset both slots to white with grey text, undoing the green or red that
        // the answer views set.
        remoteViews.setInt(R.id.llya1, "setBackgroundColor", Color.WHITE);
        remoteViews.setInt(R.id.tva1Wid, "setTextColor", Color.parseColor("#6B768E"));

        remoteViews.setInt(R.id.llya2, "setBackgroundColor", Color.WHITE);
        remoteViews.setInt(R.id.tva2Wid, "setTextColor", Color.parseColor("#6B768E"));

        return remoteViews;
    }

    private void setWord(Context context) {
        Database database = new Database(context);
        database.useable();
        database.open();
        ArrayList<WordModel> words = database.getWords(" where id in (select word from learn) order by random() limit 1", false);

        WordModel word = new WordModel();
        if (words.size() == 0) {
            // get(0) needs at least one row in the words table.
            word = database.getWords(" order by random() limit 1").get(0);
        } else {
            word = words.get(0);
        }

        // Three are drawn and the word itself is dropped, so its translation shows in one slot only.
        ArrayList<WordModel> otherWords = database.getWords(" order by random() limit 3", false);
        final int wordId = word.id;
        // If the word was among the three drawn, two remain; if not, three remain and the third is
        // ignored.
        otherWords.removeIf(w -> w.id == wordId);
        database.close();
        HSp sp = new HSp(context);

        sp.saveToPreferences("widget", "word", word.spelling);
        sp.saveToPreferences("widget", "translation", word.translation);
        sp.saveToPreferences("widget", "id", word.id + "");

        sp.saveToPreferences("widget", "item1", otherWords.get(0).translation + "");
        // Needs two words left after the removal, so the words table must hold at least three
        // rows.
        sp.saveToPreferences("widget", "item2", otherWords.get(1).translation + "");

        // -1 matches neither slot number, so no answer counts as given until item1 or item2 saves
        // one.
        sp.saveToPreferences("widget", "userChoice", "-1");

        Random random = new Random();
        // 0 or 1 with equal odds chooses the slot of the right answer.
        int choice = random.nextInt(2);
        if (choice == 0) {
            sp.saveToPreferences("widget", "rightItm", "1");
        } else {
            sp.saveToPreferences("widget", "rightItm", "2");
        }
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        // super handles the standard widget broadcasts, such as update, which reaches onUpdate;
        // the custom actions below come from the PendingIntents built in this class.
        super.onReceive(context, intent);

        // Every broadcast reaching here needs a non-null action, since equals is called on it.
        if (intent.getAction().equals("speak")) {

            Intent speakIntent = new Intent(context, TextToSpeechService.class);
            speakIntent.putExtra("text", intent.getExtras().getString("text"));
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // From O a background start must use startForegroundService; the service then
                // calls startForeground itself.
                context.startForegroundService(speakIntent);
            } else {
                context.startService(speakIntent);
            }

        } else if (intent.getAction().equals("next")) {
            // setWord runs here and again inside setUpRemoteView, so two words are drawn and the
            // second one is shown.
            setWord(context);
            int[] ids = intent.getExtras().getIntArray("ids");
            final int id = intent.getExtras().getInt("id");

            final AppWidgetManager manager = AppWidgetManager.getInstance(context);
            RemoteViews remoteViews = setUpRemoteView(context, id, ids);

            // Updates every instance of this provider, not only the widget id from the extras.
            manager.updateAppWidget(new ComponentName(context, WidgetProvider.class), remoteViews);
        } else if (intent.getAction().equals("dontKnow")) {

            int[] ids = intent.getExtras().getIntArray("ids");
            final int id = intent.getExtras().getInt("id");
            final AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Shows the right slot in green with the buttons unhooked. After 2 s a new word is
            // drawn. A partial update keeps the word and choices the widget shows meanwhile.
            RemoteViews remoteViews = setUpDontKnowViews(context);

            // Goes to all instances of this provider, looked up afresh instead of taken from the
            // ids extra.
            manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)), remoteViews);

            // The timer thread outlives this onReceive call. The task cancels the timer after its
            // first run, so the 2000 ms period never repeats.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    setWord(context);
                    // The full update replaces the marks: a new word, white slots and the clicks
                    // hooked up again.
                    RemoteViews remoteViews = setUpRemoteView(context, id, ids);
                    manager.updateAppWidget(new ComponentName(context, WidgetProvider.class), remoteViews);
                    timer.cancel();
                }
            }, 2000, 2000);
        } else if (intent.getAction().equals("item1")) {

            HSp sp = new HSp(context);
            // Saved before the marks are built, because setUpAnswerViews reads the choice back
            // from preferences.
            sp.saveToPreferences("widget", "userChoice", "1");

            int[] ids = intent.getExtras().getIntArray("ids");
            final int id = intent.getExtras().getInt("id");
            final AppWidgetManager manager = AppWidgetManager.getInstance(context);
            // Builds only the colour marks and removed clicks, which the partial update below
            // applies.
            RemoteViews remoteViews = setUpAnswerViews(context);
            manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)), remoteViews);

            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    setWord(context);
                    RemoteViews remoteViews = setUpRemoteView(context, id, ids);
                    manager.updateAppWidget(new ComponentName(context, WidgetProvider.class), remoteViews);
                    timer.cancel();
                }
            }, 2000, 2000);
        } else if (intent.getAction().equals("item2")) {

            HSp sp = new HSp(context);
            // Same flow as item1, with the second slot as the choice. rightItm 2 then turns the
            // second slot green, while rightItm 1 turns it red.
            sp.saveToPreferences("widget", "userChoice", "2");

            int[] ids = intent.getExtras().getIntArray("ids");
            final int id = intent.getExtras().getInt("id");
            final AppWidgetManager manager = AppWidgetManager.getInstance(context);
            RemoteViews remoteViews = setUpAnswerViews(context);
            manager.partiallyUpdateAppWidget(manager.getAppWidgetIds(new ComponentName(context, WidgetProvider.class)), remoteViews);

            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    setWord(context);
                    RemoteViews remoteViews = setUpRemoteView(context, id, ids);
                    manager.updateAppWidget(new ComponentName(context, WidgetProvider.class), remoteViews);
                    timer.cancel();
                }
            }, 2000, 2000);
        } else if (intent.getAction().equals("refresh")) {
            // Unlike next, setWord is not called here, but setUpRemoteView still draws a new word.
            int[] ids = intent.getExtras().getIntArray("ids");
            final int id = intent.getExtras().getInt("id");

            final AppWidgetManager manager = AppWidgetManager.getInstance(context);
            RemoteViews remoteViews = setUpRemoteView(context, id, ids);

            // Rebuilds every instance of this provider with the new word.
            manager.updateAppWidget(new ComponentName(context, WidgetProvider.class), remoteViews);
        }
    }

    /**
     * Marks the answer: the right slot turns green if the saved choice matches, otherwise the
     * other slot turns red. Clicks are removed so no second answer is taken during the 2 s pause.
     * Only these changes are built, so they go to the widget as a partial update.
     */
    public RemoteViews setUpAnswerViews(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);
        HSp sp = new HSp(context);
        String rightItem = sp.readFromPreferences("widget", "rightItm", "1");
        // Defaults to -1, the same value setWord resets to, which never equals a slot number.
        String userChoice = sp.readFromPreferences("widget", "userChoice", "-1");

        //***********disable******************
        remoteViews.setOnClickPendingIntent(R.id.llya1, null);
        remoteViews.setOnClickPendingIntent(R.id.llya2, null);
        remoteViews.setOnClickPendingIntent(R.id.btnSpeack, null);
        remoteViews.setOnClickPendingIntent(R.id.btnDonKnowWid, null);
        remoteViews.setOnClickPendingIntent(R.id.btnNext, null);
        //************************************

        if (rightItem.equals(userChoice)) {
            if (rightItem.equals("1")) {
                remoteViews.setInt(R.id.llya1, "setBackgroundColor", Color.parseColor("#42AC02"));
                remoteViews.setInt(R.id.tva1Wid, "setTextColor", Color.WHITE);
            } else {
                remoteViews.setInt(R.id.llya2, "setBackgroundColor", Color.parseColor("#42AC02"));
                remoteViews.setInt(R.id.tva2Wid, "setTextColor", Color.WHITE);
            }
        } else {
            if (rightItem.equals("1")) {
                remoteViews.setInt(R.id.llya2, "setBackgroundColor", Color.parseColor("#FFD1D1"));
                remoteViews.setInt(R.id.tva2Wid, "setTextColor", Color.RED);
            } else {
                remoteViews.setInt(R.id.llya1, "setBackgroundColor", Color.parseColor("#FFD1D1"));
                remoteViews.setInt(R.id.tva1Wid, "setTextColor", Color.RED);
            }
        }

        // Only the clicks and colours are set, so the host must apply this view as a partial
        // update.
        return remoteViews;
    }

    /**
     * Builds the reveal for dontKnow: the same clicks are removed and the right slot, taken from
     * rightItm, turns green. No choice is read or saved.
     */
    public RemoteViews setUpDontKnowViews(Context context) {
        HSp sp = new HSp(context);
        String rightItem = sp.readFromPreferences("widget", "rightItm", "1");
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.widget_layout);

        //***********disable******************
        remoteViews.setOnClickPendingIntent(R.id.llya1, null);
        remoteViews.setOnClickPendingIntent(R.id.llya2, null);
        remoteViews.setOnClickPendingIntent(R.id.btnSpeack, null);
        remoteViews.setOnClickPendingIntent(R.id.btnDonKnowWid, null);
        remoteViews.setOnClickPendingIntent(R.id.btnNext, null);
        //************************************

        if (rightItem.equals("1")) {
            remoteViews.setInt(R.id.llya1, "setBackgroundColor", Color.parseColor("#42AC02"));
            remoteViews.setInt(R.id.tva1Wid, "setTextColor", Color.WHITE);
        } else {
            remoteViews.setInt(R.id.llya2, "setBackgroundColor", Color.parseColor("#42AC02"));
            remoteViews.setInt(R.id.tva2Wid, "setTextColor", Color.WHITE);
        }

        return remoteViews;
    }
}
