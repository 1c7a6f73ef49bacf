/*
 * Formats java.sql.Date values for display and parses stored date strings back into them.
 */
package com.galnovan.droidtodolist.util;

import android.text.format.DateFormat;

import java.sql.Date;

public class DateHelper {

    public static String formatDateForPresentation(Date date) {
        @SuppressWarnings("deprecation")
        CharSequence dateString = DateFormat.format("E, MMM dd, yyyy", date);

        return dateString.toString();
    }

    @SuppressWarnings("deprecation")
    public static Date convertDbDateStringToDateObject(String dueDateString) {
        // Reads fixed positions of a yyyy?MM?dd string; the deprecated constructor wants years
        // since 1900 and zero-based months, hence the subtractions.
        int year = Integer.parseInt(dueDateString.substring(0, 4));
        int month = Integer.parseInt(dueDateString.substring(5, 7));
        int day = Integer.parseInt(dueDateString.substring(8, 10));
        return new Date(year - 1900, month - 1, day);
    }
}
