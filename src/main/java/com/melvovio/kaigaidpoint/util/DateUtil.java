package com.melvovio.kaigaidpoint.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date text of the stored content and fetch times: "yyyy-MM-dd HH:mm:ss" in the device's time zone,
 * and whole days "yyyy-MM-dd" for the publish windows (read as CanPublishUtil reads them). Every
 * parser returns null for text it cannot read, null included.
 */
public class DateUtil {

    private static final String DATE_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private DateUtil() {
    }

    /**
     * The current time, as the last-fetch times are stored.
     */
    public static String getCurrentTime() {
        return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.JAPAN).format(Calendar.getInstance().getTime());
    }

    /**
     * A stored last-fetch time, such as "2020-01-01 00:00:00".
     */
    public static Date parseDateTimeAnother(String dateTime) {
        return parse(dateTime);
    }

    /**
     * A publishedAt value.
     */
    public static Date parseDateTime(String dateTime) {
        return parse(dateTime);
    }

    /**
     * The first second of a start day.
     */
    public static Date parseStartDate(String date) {
        return date == null ? null : parse(date + " 00:00:00");
    }

    /**
     * The last second of an end day.
     */
    public static Date parseEndDate(String date) {
        return date == null ? null : parse(date + " 23:59:59");
    }

    private static Date parse(String dateTime) {
        if (dateTime == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(DATE_TIME_FORMAT, Locale.JAPAN).parse(dateTime);
        } catch (ParseException e) {
            return null;
        }
    }
}
