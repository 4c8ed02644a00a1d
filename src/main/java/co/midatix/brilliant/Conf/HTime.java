/*
 * Date helpers for "yyyy-MM-dd" strings in the device's default time zone. getFullDate builds
 * today's string, parseDate splits a string into year, 1-based month and day, and
 * getDaysBetweenDates counts whole days between two strings.
 */
package co.midatix.brilliant.Conf;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class HTime {

    private static Calendar cal;

    public static String getFullDate() {
        cal = Calendar.getInstance();
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd");
        String date = dateformat.format(cal.getTime());
        return date;
    }

    public static int[] parseDate(String date) {
        // Needs at least three hyphen-separated numeric parts; otherwise an index or number-format
        // exception is thrown.
        String[] ds = date.split("-");
        return new int[]{Integer.parseInt(ds[0]), Integer.parseInt(ds[1]), Integer.parseInt(ds[2])};
    }

    public static long getDaysBetweenDates(String date1, String date2) {
        SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        long res = 0;
        try {
            res = getUnitBetweenDates(
                    myFormat.parse(date1), myFormat.parse(date2), TimeUnit.DAYS);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return res;
    }

    private static long getUnitBetweenDates(Date dateFrom, Date dateTo, TimeUnit unit) {
        long timeDiff = dateTo.getTime() - dateFrom.getTime();
        // convert truncates toward zero: 36 hours gives 1 day, and date2 earlier than date1 gives
        // a negative count.
        return unit.convert(timeDiff, TimeUnit.MILLISECONDS);
    }
}
