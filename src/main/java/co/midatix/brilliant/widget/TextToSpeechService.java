/*
 * Speaks one text aloud for the widget from a short-lived service. onCreate starts the
 * TextToSpeech engine, and each start intent puts its text in the text field. The text is spoken
 * at once if the engine is ready, or later from onInit once the engine reports success. The
 * utterance listener stops the service when that utterance ends or fails, and onDestroy releases
 * the engine.
 */
package co.midatix.brilliant.widget;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.util.Log;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Conf.HSp;
import co.midatix.brilliant.R;

import java.util.HashMap;
import java.util.Locale;

public class TextToSpeechService extends Service implements TextToSpeech.OnInitListener {

    public static final String TAG = "TextToSpeechService";

    private TextToSpeech tts;
    /**
     * Set only after onInit found a usable default language; until then onStartCommand just stores
     * the text for onInit to speak.
     */
    private boolean isInit;
    /**
     * Id given to every speak call and matched in onDone.
     */
    private final String UTTERANCE_ID = "FINISHED_PLAYING";
    String text = "hello";

    private UtteranceProgressListener utteranceProgressListener = new UtteranceProgressListener() {
        @Override
        public void onStart(String s) { }

        @Override
        public void onDone(String s) {
            Log.d("heyhey", "TExtTopeach->onDone");
            // Only the UTTERANCE_ID utterance ends the service, and it also writes "false" to the
            // widget's text-to-speech flag.
            if (s.equals(UTTERANCE_ID)) {
                Log.d("heyhey", "TExtTopeach->onDone->if");
                new HSp(TextToSpeechService.this).saveToPreferences(Config.SP_FILE_WIDGET, Config.SP_KEY_WIDGET_IS_TTS_ACTIVE, "false");
                stopSelf();
            }
        }

        @Override
        public void onError(String s) {
            // A failed utterance also stops the service, but leaves the widget flag as it is.
            stopSelf();
        }
    };

    public TextToSpeechService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Engine start is asynchronous: this service's onInit is called later with the status.
        tts = new TextToSpeech(getApplicationContext(), this);
        tts.setOnUtteranceProgressListener(utteranceProgressListener);
        Log.d(TAG, "onCreate");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(TAG, "onStartCommand");

        // The start intent must carry extras with a text entry. Any earlier text is overwritten,
        // so only the latest request is spoken.
        text = intent.getExtras().getString("text");
        // From O on the widget starts this service with startForegroundService, so it must come to
        // the foreground at once; stopSelf() takes the notification away again.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForeground(2, new NotificationCompat.Builder(this).setSmallIcon(R.mipmap.ic_launcher).setContentTitle(text).build());
        }

        if (isInit) {
            speak();
        }

        // Not sticky: if the process is killed, the service is not restarted to speak again.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (tts != null) {
            tts.stop();
            // shutdown releases the engine, so the tts field must not be used after this.
            tts.shutdown();
        }

        Log.d(TAG, "onDestroy");
        super.onDestroy();
    }

    @Override
    public void onInit(int status) {
        Log.d(TAG, "onInit");

        if (status == TextToSpeech.SUCCESS) {
            // The default locale is only checked here; speak() then sets US English before
            // speaking.
            int result = tts.setLanguage(Locale.getDefault());
            if (result != TextToSpeech.LANG_MISSING_DATA
                    && result != TextToSpeech.LANG_NOT_SUPPORTED) {
                // Speaks whatever text is stored at this point, normally the one onStartCommand
                // received while the engine was starting.
                speak();
                isInit = true;
            }
        }
    }

    private void speak() {
        if (tts != null) {
            tts.setLanguage(Locale.US);
            // The rate rises 0.1 per Config.LEVEL step from 0.5: a LEVEL of 5 gives 0.5 + 0.5 =
            // 1.0, normal speed.
            tts.setSpeechRate((float) ((Config.LEVEL * 0.1) + 0.5));
            // Each text is spoken as the UTTERANCE_ID utterance, so its end stops the service.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // QUEUE_FLUSH drops any utterance still playing, so a new text replaces the old
                // one.
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, null, UTTERANCE_ID);
            }else {
                // Before Lollipop the utterance id goes in through the params map rather than as
                // an argument.
                HashMap<String, String> params = new HashMap<>();
                params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, UTTERANCE_ID);
                tts.speak(text, TextToSpeech.QUEUE_FLUSH, params);
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Only started, never bound.
        return null;
    }
}
