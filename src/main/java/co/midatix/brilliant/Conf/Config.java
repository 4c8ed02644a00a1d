/*
 * Keeps app-wide settings and state as public static fields: SharedPreferences file and key names,
 * payment and dialog flags, level strings, and the current day, level, words-per-day and
 * UserState. INIT_LEVEL, INIT_WORDS_IN_DAY and INIT_STATE copy values from the "user" preferences
 * file into those fields through HSp. SET_WORDS_IN_DAY and SET_STATE update a field and also
 * persist it there, while SET_DAY sets only memory. Until the matching INIT_ call runs, readers
 * see the field defaults. Two helpers convert between dp and pixels, and a third measures a
 * TextView.
 */
package co.midatix.brilliant.Conf;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class Config {


    /**
     * SP_FILE_ constants name preference files and SP_KEY_ constants name keys inside them;
     * SplashScreenActivity writes the payment pair when it finds an active subscription.
     */
    public final static String SP_FILE_WIDGET = "widget";
    public final static String SP_KEY_WIDGET_WORD = "word";
    public final static String SP_KEY_WIDGET_WORD_ID = "id";
    public final static String SP_KEY_WIDGET_TRANSLATION = "translation";
    public final static String SP_KEY_WIDGET_ITEM1 = "item1";
    public final static String SP_KEY_WIDGET_ITEM2 = "item2";
    public final static String SP_KEY_WIDGET_ITEM_RIGHT = "rightItm";
    public final static String SP_KEY_WIDGET_IS_TTS_ACTIVE = "isTtsActive";
    public final static String SP_KEY_WIDGET_USER_CHOICE = "userChoice";

    public final static String SP_FILE_RATE = "rate";
    public final static String SP_KEY_RATE_STATUS = "has_rated";

    public final static String SP_FILE_PAYMENT = "pay";
    public final static String SP_KEY_PAYMENT = "isPaid";

    /**
     * Only DAYS_OF_USER_FIREBASE gets the initializer 4; DAYS_OF_USER starts at 0 and
     * SplashScreenActivity sets it to the stored day count.
     */
    public static int DAYS_OF_USER, DAYS_OF_USER_FIREBASE = 4;

    public final static String APP_VERSION = "1";

    public static boolean IsAnyDialogOpen = false;


    public static String level1 = "1-2";
    public static String level2 = "1-2";
    public static String level3 = "1-2";
    public static String level4 = "1-2-3";
    public static String level5 = "1-2-3-4";


    public static boolean payFlag = false;
    public static boolean showPeyment = true;
    public static boolean recordOrNot = true;
    public static int freeSituation;
    public static boolean skip = false;

    public static int G5State = 1;
    public static boolean G5 = false;


    public static boolean ShowBuyDialog = true;
    public static boolean ShowUpdateDialog = true;


    public final static String KEY_AD_NATIVE = "ca-app-pub-0000000000000000/0000000001";
    public final static String KEY_AD_IN = "ca-app-pub-0000000000000000/0000000002";

    public static int LEVEL;
    public static int TODAY_ID;
    public static String TODAY_DATE = "";
    public static int WORDS_IN_DAY = 8;
    public static UserState STATE;

    /**
     * Kept in memory only and never persisted, so every launch has to set it again.
     */
    public static void SET_DAY(int id, String date) {
        TODAY_ID = id;
        TODAY_DATE = date;
    }

    /**
     * An absent key yields level 0, but a stored non-numeric string makes parseInt throw
     * NumberFormatException.
     */
    public static void INIT_LEVEL(Context context) {
        HSp prefsHelper = new HSp(context);
        Config.LEVEL = Integer.parseInt(prefsHelper.readFromPreferences("user", "level", "0"));
    }

    /**
     * The default "8" equals the field's initial value, so an absent key leaves the count
     * unchanged.
     */
    public static void INIT_WORDS_IN_DAY(Context context) {
        HSp prefsHelper = new HSp(context);
        Config.WORDS_IN_DAY = Integer.parseInt(prefsHelper.readFromPreferences("user", "words_in_day", "8"));
    }

    public static void SET_WORDS_IN_DAY(Context context, int size) {
        HSp prefsHelper = new HSp(context);
        // Stored as its decimal string so INIT_WORDS_IN_DAY can parse it back; commit writes
        // before the field is updated.
        prefsHelper.saveToPreferences("user", "words_in_day", "" + size);
        Config.WORDS_IN_DAY = size;
    }

    /**
     * Persists the constant's name, which INIT_STATE later matches; state must be non-null because
     * toString is called on it.
     */
    public static void SET_STATE(UserState state, Context context) {
        STATE = state;
        Log.d("heyhey", "the status is: " + STATE.toString());
        HSp prefsHelper = new HSp(context);
        prefsHelper.saveToPreferences("user", "state", state.toString());
    }

    public static float convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // densityDpi is an int, but dividing by 160f keeps the fraction: at 240 dpi the factor is
        // 1.5, so 16 dp becomes 24 px.
        float px = dp * (metrics.densityDpi / 160f);
        return px;
    }

    public static float convertPixelsToDp(float px, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        // This is the inverse of the conversion above: at 480 dpi the factor is 3, so 48 px
        // becomes 16 dp.
        float dp = px / (metrics.densityDpi / 160f);
        return dp;
    }

    //this method gets width and height of given TextView on the screen
    public static int[] getTextViewSize(TextView tv) {
        Display display = ((WindowManager) tv.getContext()
                .getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();

        int width;

        // Display.getSize exists only from HONEYCOMB_MR2 on, so older devices use getWidth
        // instead.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
        } else {
            width = display.getWidth();
        }

        // AT_MOST caps the width at the display width so long text wraps. UNSPECIFIED height lets
        // the view report every wrapped line, and measure overwrites the view's measured size as a
        // side effect.
        int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST);
        int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

        tv.measure(widthMeasureSpec, heightMeasureSpec);

        return new int[]{tv.getMeasuredWidth(), tv.getMeasuredHeight()};
    }

    public static void INIT_STATE(Context context) {
        HSp prefsHelper = new HSp(context);
        // With an absent key the state is FirstTime. String switch cases compare with equals, so
        // they are case-sensitive, and a stored string that matches no case leaves STATE
        // unchanged.
        String state = prefsHelper.readFromPreferences("user", "state", "FirstTime");

        switch (state) {
            case "FirstTime":
                Config.STATE = UserState.FirstTime;
                break;
            case "SelectingLevel":
                Config.STATE = UserState.SelectingLevel;
                break;
            case "SelectingTopic":
                Config.STATE = UserState.SelectingTopic;
                break;
            case "SelectingWords":
                Config.STATE = UserState.SelectingWords;
                break;
            case "WordsHasBeeenSelected":
                Config.STATE = UserState.WordsHasBeeenSelected;
                break;
            case "RedyToLearn":
                Config.STATE = UserState.RedyToLearn;
                break;
            case "Begin4FirstWords":
                Config.STATE = UserState.Begin4FirstWords;
                break;
            case "WrongWords":
                Config.STATE = UserState.WrongWords;
                break;
            case "Reverse4First":
                Config.STATE = UserState.Reverse4First;
                break;
            case "WrongReverse":
                Config.STATE = UserState.WrongReverse;
                break;
            case "Spell4First":
                Config.STATE = UserState.Spell4First;
                break;
            case "WrongSpell":
                Config.STATE = UserState.WrongSpell;
                break;
            case "Listen4First":
                Config.STATE = UserState.Listen4First;
                break;
            case "WrongListen":
                Config.STATE = UserState.WrongListen;
                break;
            case "EndToday":
                Config.STATE = UserState.EndToday;
                break;
            case "NoMoreForToday":
                Config.STATE = UserState.NoMoreForToday;
                break;
        }
        Log.d("heyhey", "state at begginig is : " + STATE.toString());
    }
}
