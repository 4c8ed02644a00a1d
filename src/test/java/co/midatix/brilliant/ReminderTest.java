/*
 * Checks the daily reminder alarm under Robolectric. The app arms an alarm whose PendingIntent
 * targets MAlarmMAnager; firing it delivers the broadcast, and the receiver posts a notification
 * unless the day table's last date is today. Either way the receiver arms the next alarm for 19:00
 * tomorrow. Manifest receivers are registered before each test so the fired broadcast can reach
 * them, and fireReminder consumes the armed alarm so that assertReArmed sees only the alarm armed
 * afresh.
 */
package co.midatix.brilliant;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;

import co.midatix.brilliant.LocalNotif.MAlarmMAnager;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The daily reminder: the alarm's broadcast reaches MAlarmMAnager. */
public class ReminderTest extends AppTestCase {

    /**
     * Android delivers broadcasts to the receivers the manifest declares; Robolectric registers none
     * from this build's manifest, so they are registered here as the system would deliver to them.
     */
    @Before
    public void deliverBroadcasts() throws Exception {
        registerManifestReceivers(app);
    }

    static void registerManifestReceivers(Application app) throws Exception {
        // Each receiver the package lists is created by class name through its no-argument
        // constructor and registered with an empty IntentFilter.
        for (ActivityInfo r : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_RECEIVERS).receivers)
            app.registerReceiver((BroadcastReceiver) Class.forName(r.name).newInstance(), new IntentFilter());
    }

    /** Fires the reminder the app armed (taking it off the schedule) and returns the notifications then shown. */
    private int fireReminder(ShadowAlarmManager alarms) throws Exception {
        ShadowAlarmManager.ScheduledAlarm armed = alarms.peekNextScheduledAlarm();
        // The armed alarm must target MAlarmMAnager before it is fired, so the count returned
        // below comes from the reminder.
        assertEquals(MAlarmMAnager.class.getName(), shadowOf(armed.operation).getSavedIntent().getComponent().getClassName());
        alarms.fireAlarm(armed);
        idle(100);
        // The count is of notifications still shown: 0 when the reminder was skipped and 1 when it
        // posted.
        return shadowOf(app.getSystemService(NotificationManager.class)).size();
    }

    /** The alarm armed again: 19:00 tomorrow. */
    private void assertReArmed(ShadowAlarmManager alarms) {
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        assertEquals(MAlarmMAnager.class.getName(), shadowOf(next.operation).getSavedIntent().getComponent().getClassName());
        // The trigger time is converted in the system zone and must be exactly 19:00 tomorrow,
        // with no seconds.
        assertEquals(LocalDate.now().plusDays(1).atTime(19, 0),
                LocalDateTime.ofInstant(Instant.ofEpochMilli(next.triggerAtTime), ZoneId.systemDefault()));
    }

    @Test
    public void reminderOnADayWithoutUsePostsTheNotificationAndArmsTheNext() throws Exception {
        startApp();
        sql("update day set datet = '" + LocalDate.now().minusDays(1) + "'");   // last used yesterday
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));

        assertEquals(1, fireReminder(alarms));
        // The reminder is posted with notification id 1.
        Notification shown = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(1);
        assertEquals("برایت", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("تعلم اللغة الإنجليزية اليوم أيضا", shown.extras.getString(Notification.EXTRA_TEXT));
        assertReArmed(alarms);
    }

    @Test
    public void reminderSkipsOnlyWhenTheLastDayIsTodayAndArmsEitherWay() throws Exception {
        startApp();
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        // Right after startApp the last day is today, so nothing is posted, yet the alarm is still
        // armed again.
        assertEquals(0, fireReminder(alarms));
        assertReArmed(alarms);

        sql("update day set datet = '" + LocalDate.now().minusMonths(1) + "'");   // last used a month ago
        // Firing the re-armed alarm with a last day a month old posts the notification.
        assertEquals(1, fireReminder(alarms));
        assertReArmed(alarms);
    }
}
