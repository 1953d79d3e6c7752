package net.zenvevik.core.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateUtils {

    /**
     * A new SimpleDateFormat per call, since that class is not thread-safe; the default locale and
     * time zone apply.
     */
    public static String format(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static String format(Calendar date, String pattern) {
        return format(date.getTime(), pattern);
    }

    public static String format(long date, String pattern) {
        return format(new Date(date), pattern);
    }

    public static Calendar now() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        return c;
    }

    /**
     * Returns the start of the current day, built from today's year, month and day with all time
     * fields zeroed.
     */
    public static Calendar today() {
        Calendar now = DateUtils.now();
        return toCalendar(
                now.get(Calendar.YEAR),
                now.get(Calendar.MONTH),
                now.get(Calendar.DAY_OF_MONTH));
    }

    public static Calendar toCalendar(int year, int month, int day) {
        Calendar c = Calendar.getInstance();
        // Clearing all fields first means fields not set by the next call (hour, minute,
        // second, millisecond) stay zero instead of keeping the current time. Month is zero-based,
        // as Calendar.MONTH.
        c.clear();
        c.set(year, month, day);
        return c;
    }

    public static Calendar toCalendar(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        return c;
    }
}
