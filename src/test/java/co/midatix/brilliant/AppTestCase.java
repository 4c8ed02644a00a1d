package co.midatix.brilliant;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import co.midatix.brilliant.Conf.Config;
import co.midatix.brilliant.Views.Learning.RemidConfig;
import co.midatix.brilliant.sqlite.Database;

import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts as a fresh install: no database file under the device root, the app's static
 * state as at process start, and the manifest's init provider created as Android does before the
 * app runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected Application app;

    @Before
    public void freshInstall() {
        new File("data/data/co.hyber.brilliant/databases/bright").delete();
        Config.DAYS_OF_USER = 0;
        Config.DAYS_OF_USER_FIREBASE = 4;
        Config.IsAnyDialogOpen = false;
        Config.level1 = Config.level2 = Config.level3 = "1-2";
        Config.level4 = "1-2-3";
        Config.level5 = "1-2-3-4";
        Config.payFlag = false;
        Config.showPeyment = true;
        Config.recordOrNot = true;
        Config.freeSituation = 0;
        Config.skip = false;
        Config.G5State = 1;
        Config.G5 = false;
        Config.ShowBuyDialog = true;
        Config.ShowUpdateDialog = true;
        Config.LEVEL = 0;
        Config.TODAY_ID = 0;
        Config.TODAY_DATE = "";
        Config.WORDS_IN_DAY = 8;
        Config.STATE = null;
        RemidConfig.words = RemidConfig.reverse = RemidConfig.write = RemidConfig.listen = RemidConfig.wrons = null;
        RemidConfig.current = new ArrayList<>();
        RemidConfig.RemindState = 1;
        RemidConfig.Remind = false;
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "co.hyber.brilliant.firebaseinitprovider");
        app = RuntimeEnvironment.getApplication();
    }

    /** Runs the main looper's tasks due within the given time. */
    protected static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Starts the launcher activity as the user does and waits (billing answers from a worker
     * thread) until it opens the next screen, whose intent is returned.
     */
    protected Intent startApp() throws InterruptedException {
        Activity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        for (int i = 0; i < 500; i++) {
            idle(100);
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next != null) return next;
            Thread.sleep(10);
        }
        throw new AssertionError("the splash screen opened nothing");
    }

    /** Creates, starts and resumes the activity an intent names, as Android does. */
    static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    static Activity open(Intent intent) throws ClassNotFoundException {
        return launch(intent).get();
    }

    /** Runs SQL on the app's database, as earlier use of the app would have left it. */
    static void sql(String sql, Object... args) {
        SQLiteDatabase d = SQLiteDatabase.openDatabase("data/data/co.hyber.brilliant/databases/bright", null, SQLiteDatabase.OPEN_READWRITE);
        d.execSQL(sql, args);
        d.close();
    }

    /** The app's database, opened; the caller closes it. */
    protected Database db() {
        Database db = new Database(app);
        db.useable();
        db.open();
        return db;
    }
}
