/*
 * Converts timestamp strings in the ISO8601 pattern to epoch milliseconds and display text,
 * reading and writing pattern-based fields in UTC. parseDateTime and parseTime both start from
 * parseMillis and hand the epoch value to Android's DateUtils with a fixed flag set. formatDate
 * supplies the seconds field that parseTime appends.
 */
package com.belnonex.pfu.scloud.util;

import android.text.format.DateUtils;

import com.belnonex.pfu.scloud.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MyDateUtils {

    public enum Format {
        ISO8601("yyyy-MM-dd'T'HH:mm:ssZ"), // 2016-06-07T11:22:33+0900
        DATE_TIME_MILLIS("yyyyMMddHHmmssSSS"), // 20160607112233010
        SECONDS("ss"), // 33
        YMD("yyyyMMdd");//20160607
        private final String format;

        private Format(String format) {
            this.format = format;
        }

        public String getFormat() {
            return format;
        }
    }

    private static final String TIME_ZONE_UTC = "UTC";
    private static final String TAG = "MyDateUtils";

    private static int sDateTimeFlags = 98327;

    private static int sTimeFlags = 1;
    private static final int DAY_MILLISECONDS = 24 * 60 * 60 * 1000;

    /**
     * Returns epoch milliseconds for a string in the ISO8601 pattern, taking the offset the string
     * carries. On a ParseException it logs and falls back to the current time, so callers get
     * "now" rather than an error.
     */
    public static long parseMillis(String millis) {
        SimpleDateFormat sdf = new SimpleDateFormat(Format.ISO8601.getFormat());
        sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_UTC));
        Date date;
        try {
            date = sdf.parse(millis);
        } catch (ParseException e) {
            MyLog.e(TAG, "parseMillis:", e);
            date = new Date();
        }
        return date.getTime();
    }

    public static String parseDateTime(String millis) {
        return DateUtils.formatDateTime(MyApplication.getAppContext(), parseMillis(millis), sDateTimeFlags);
    }

    /**
     * Formats the time with the stored flags, then appends ":" and the two-digit seconds field
     * from formatDate.
     */
    public static String parseTime(String millis) {
        long milliseconds = parseMillis(millis);
        String time = DateUtils.formatDateTime(MyApplication.getAppContext(), milliseconds,
                sTimeFlags);
        Date date = new Date(milliseconds);
        String seconds = MyDateUtils.formatDate(date, Format.SECONDS);
        return time.concat(":").concat(seconds);
    }

    /**
     * A new SimpleDateFormat is built on each call, so no formatter instance is shared between
     * threads.
     */
    public static String formatDate(Date date, Format format) {
        SimpleDateFormat sdf = new SimpleDateFormat(format.getFormat());
        sdf.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_UTC));
        return sdf.format(date);
    }

    /**
     * Whole days from d1 to d2, truncated toward zero: 36 hours gives 1, minus 36 hours gives -1,
     * and 23 hours gives 0.
     */
    public static int diffDays(Date d1, Date d2) {
        long diff = d2.getTime() - d1.getTime();
        return (int) (diff / DAY_MILLISECONDS);
    }
}
