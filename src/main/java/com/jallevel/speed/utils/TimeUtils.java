package com.jallevel.speed.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtils {

    /**
     * Local midnight of the current day, taken on each call with the zone's offset at this moment.
     * With UTC+8 at 10:00 local time the result is 16:00 UTC of the previous day.
     */
    private static long dayStartMillis() {
        long now = System.currentTimeMillis();
        long offset = TimeZone.getDefault().getOffset(now);
        return (now + offset) / 86400000L * 86400000L - offset;
    }

    public static String formatEndTime(long endTime) {
        return formatEndTimeWithRemain(endTime, false);
    }

    public static String formatEndTimeWithRemain(long endTime, boolean withRemain) {
        String timeStr;
        if (endTime - System.currentTimeMillis() > 86400000L) {
            // Rounds the remaining days up: 1.2 days left shows as 2. Only reached when more than
            // a day remains.
            long leftDays = (int) Math.ceil((endTime - System.currentTimeMillis())
                    / 86400000.0);
            timeStr = withRemain ? formatDate(new Date(endTime), "yyyy-MM-dd") + "(\u5269\u4f59" + leftDays + "\u5929)"
                    : formatDate(new Date(endTime), "yyyy-MM-dd");
        } else {
            // With one day or less remaining, the month, day and time are shown instead of a day
            // count.
            timeStr = withRemain ? formatDate(new Date(endTime), "MM-dd HH:mm") + "(\u5269\u4f59<1\u5929)" : formatDate(new Date(endTime),
                            "MM-dd HH:mm");
        }

        return timeStr;
    }

    public static String formatDate(Date date, String format) {
        // An empty format returns null rather than throwing; the date is formatted in the default
        // time zone and locale.
        if (TextUtils.isEmpty(format)) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        return formatter.format(date);
    }

    public static String formatTimeOfDay(long timestamp) {
        // Times more than a day after dayStartMillis() are clamped to "23:59", so an end time past
        // today reads as end of day.
        if (timestamp - dayStartMillis() > 86400000L) {
            return "23:59";
        }

        return formatDate(new Date(timestamp), "HH:mm");
    }

    public static String formatDateTime(long timestamp) {
        return formatDate(new Date(timestamp), "yyyy-MM-dd HH:mm");
    }

    public static String formatDateTimeChinese(long timestamp) {
        return formatDate(new Date(timestamp), "yyyy\u5e74MM\u6708dd\u65e5 HH:mm");
    }
}
