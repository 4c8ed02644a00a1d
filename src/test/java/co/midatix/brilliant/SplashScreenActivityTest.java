/*
 * Checks what the first two starts of the app leave behind, each run through startApp. The first
 * start must put the bundled database on disk with exactly one day row, dated today, and at least
 * 60 words. It must also set the next alarm for 19:00 today and hand over to the level chooser
 * with a source extra. A second start on the same day must add no second day row.
 */
package co.midatix.brilliant;

import android.app.AlarmManager;
import android.content.Intent;

import co.midatix.brilliant.Conf.HTime;
import co.midatix.brilliant.Models.DayModel;
import co.midatix.brilliant.Views.StartUp.ChooseLevelActivity;
import co.midatix.brilliant.sqlite.Database;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SplashScreenActivityTest extends AppTestCase {

    @Test
    public void firstStartCopiesDatabaseWritesTodayArmsReminderAndOpensLevels() throws Exception {
        Intent next = startApp();

        assertTrue(new File("data/data/co.hyber.brilliant/databases/bright").exists());
        Database db = db();
        ArrayList<DayModel> days = db.getDays("");
        int words = db.counter("select count(*) from word");
        db.close();
        assertEquals(1, days.size());
        assertEquals(HTime.getFullDate(), days.get(0).date);
        assertTrue(words >= 60);

        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        Calendar at = Calendar.getInstance();
        // triggerAtTime is epoch milliseconds; reading it through a Calendar in the default zone
        // lets the hour and the day of year be compared in local time.
        at.setTimeInMillis(alarms.getNextScheduledAlarm().triggerAtTime);
        assertEquals(19, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), at.get(Calendar.DAY_OF_YEAR));

        // startApp returns the intent the splash started, so its component and extras show where
        // the splash sent the user.
        assertEquals(ChooseLevelActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("SplashScreenActivity", next.getStringExtra("source"));
    }

    @Test
    public void secondStartOnTheSameDayAddsNoDayRow() throws Exception {
        startApp();
        Intent next = startApp();

        Database db = db();
        // Both starts fall on the same date, so the day lookup the splash makes finds the first
        // row instead of inserting one.
        assertEquals(1, db.getDays("").size());
        db.close();
        assertEquals(ChooseLevelActivity.class.getName(), next.getComponent().getClassName());
    }
}
