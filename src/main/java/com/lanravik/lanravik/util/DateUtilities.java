package com.lanravik.lanravik.util;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Utility class to help with common actions involving date and time.
 */
public class DateUtilities {
    /** Formats the current date and time to the provided pattern. */
    public static String formatNow(String pattern) {
        // The time is formatted in UTC, not the device zone, because formatDate always passes
        // isUtc as true.
        Calendar cal = Calendar.getInstance();
        return formatDate(cal.getTime(), pattern);
    }

    /** Returns a formatted date string of a date string parsed using the supplied pattern. */
    public static String convertDate(String dateString, String currentPattern, String newPattern) {
        // Stays null when parsing or formatting fails, so callers must handle a null result.
        String returnDate = null;

        try {
            SimpleDateFormat sdf = new SimpleDateFormat(currentPattern, Locale.US);
            Date tempDate = sdf.parse(dateString);
            // The same formatter is reused, so the output also uses Locale.US and the default
            // zone.
            sdf.applyPattern(newPattern);
            returnDate = sdf.format(tempDate);
        } catch (Exception e) {
            Log.e("DateUtilities", "Failed to parse date. " + e.getMessage());
            e.printStackTrace();
        }

        return returnDate;
    }

    /** Formats the provided date using the supplied pattern. */
    public static String formatDate(Date date, String pattern) {
        // Always formats in UTC. Use formatDateInZone with false to get device-local time.
        return formatDateInZone(date, pattern, true);
    }

    /** Formats the provided date using the supplied pattern. Formats in the UTC zone when isUtc is true. */
    public static String formatDateInZone(Date date, String pattern, boolean isUtc) {
        SimpleDateFormat sdf = new SimpleDateFormat(pattern, Locale.US);
        if (isUtc) {
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        }

        return sdf.format(date);
    }

    /** Returns a Date object using the provided ISO date string. */
    public static Date parseIsoDate(String date) {
        Date isoDate = null;

        try {
            // Z expects a numeric offset such as +0000 after the seconds. Input that does not
            // match leaves the result null.
            SimpleDateFormat sdf = new SimpleDateFormat("y-MM-dd'T'HH:mm:ssZ", Locale.US);
            isoDate = sdf.parse(date);
        } catch (Exception e) {
            Log.d("DateUtilities", "Unable to parse date.");
        }


        return isoDate;
    }

}
