package com.melvovio.kaigaidpoint.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Can publish util
 */
public class CanPublishUtil {
    /**
     * Can publish
     *
     * @param startDate start date
     * @param endDate   end date
     * @return true can publish
     */
    public boolean canPublish(String startDate, String endDate) {
        // Stays false when either date fails to parse, so a malformed or null date string never
        // publishes.
        boolean result = false;

        Date currentDate = Calendar.getInstance().getTime();
        try {
            // Dates are whole days as "yyyy-MM-dd", read in the device's default time zone; the
            // window opens at the first second of the start day.
            Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).parse(startDate + " 00:00:00");
            Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.JAPAN).parse(endDate + " 23:59:59");

            // Both ends are inclusive.
            if (currentDate.compareTo(start) >= 0 && currentDate.compareTo(end) <= 0) {
                result = true;
            }
        } catch (ParseException ignored) {
        }

        return result;
    }

    /**
     * Can publish
     *
     * @param start start date
     * @param end   end date
     * @return true can publish
     */
    public static boolean canPublish(Date start, Date end) {
        boolean result = false;

        // A null date on either side means not publishable.
        if (start != null && end != null) {
            Date currentDate = Calendar.getInstance().getTime();
            if (currentDate.compareTo(start) >= 0 && currentDate.compareTo(end) <= 0) {
                result = true;
            }
        }

        return result;
    }
}
