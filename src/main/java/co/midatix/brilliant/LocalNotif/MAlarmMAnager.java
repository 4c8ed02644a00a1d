/*
 * Reminds the user once a day when no day has been recorded for today, then re-arms itself for the
 * next evening. It reads only the newest row from Database and compares that row's date with the
 * current date through HTime.parseDate. When they differ it posts a notification. It then sets a
 * one-shot wake-up alarm that delivers the same broadcast back to this receiver at 19:00 the next
 * day. When the table is empty, neither the notification nor the next alarm happens, so the chain
 * continues only while at least one day row exists.
 */
package co.midatix.brilliant.LocalNotif;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import co.midatix.brilliant.Conf.HTime;
import co.midatix.brilliant.Models.DayModel;
import co.midatix.brilliant.R;
import co.midatix.brilliant.sqlite.Database;

import java.util.ArrayList;
import java.util.Calendar;

public class MAlarmMAnager extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // The database is opened for this one query and closed right after, so no connection is
        // held while the notification and alarm are built.
        Database data = new Database(context);
        data.open();

        // Sorting by id descending and keeping one row leaves days with at most the latest
        // recorded day.
        ArrayList<DayModel> days = data.getDays(" order by id desc limit 1");

        data.close();

        // With no rows there is nothing to compare, and the method ends without notifying or
        // scheduling another alarm.
        if(days.size() > 0)
        {
            DayModel lastday = days.get(0);
            DayModel currentday = new DayModel();
            currentday.date = HTime.getFullDate();

            int currentDayParts[] = HTime.parseDate(currentday.date);
            int lastDayParts[] = HTime.parseDate(lastday.date);

            // Only the first three parsed parts are compared, so a row saved at any time earlier
            // today suppresses the reminder.
            if(!(currentDayParts[0] == lastDayParts[0] && currentDayParts[1] == lastDayParts[1] && currentDayParts[2] == lastDayParts[2]))
            {
                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(R.mipmap.ic_launcher)
                                .setContentTitle("\u0628\u0631\u0627\u06cc\u062a")
                                .setContentText("\u062a\u0639\u0644\u0645 \u0627\u0644\u0644\u063a\u0629 \u0627\u0644\u0625\u0646\u062c\u0644\u064a\u0632\u064a\u0629 \u0627\u0644\u064a\u0648\u0645 \u0623\u064a\u0636\u0627");
                // Posting under the fixed id 1 replaces a reminder still on screen instead of
                // adding a second one.
                NotificationManager mNotifyMgr =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // Builds the notification and issues it.
                mNotifyMgr.notify(1, mBuilder.build());
            }
            // The same target class and request code 0 give a PendingIntent that matches any
            // earlier one, so set replaces the pending alarm rather than queueing another.
            Intent intent1 = new Intent(context, MAlarmMAnager.class);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent1, 0);
            AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            // clear() resets every field, so seconds and milliseconds are zero once the date and
            // hour are set below.
            calendar.clear();
            // The parsed parts go in as year, month and day of month: the parsed month is 1-based,
            // Calendar months are 0-based, and the next run is tomorrow at 19:00.
            calendar.set(currentDayParts[0], currentDayParts[1] - 1, currentDayParts[2] + 1, 19, 0);
            // Calendar is lenient by default, so day 31 of a 31-day month plus one rolls over to
            // day 1 of the next month; RTC_WAKEUP fires even if the device sleeps.
            manager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        }
    }
}
