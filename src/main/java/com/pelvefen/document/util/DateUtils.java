package com.pelvefen.document.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date texts. Both formats are also used in file names, so they hold no "/" or ":".
 */
public class DateUtils {

    /**
     * Shown in the doc list and used for default folder names, e.g. "2019-05-01 14.30".
     */
    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH.mm", Locale.getDefault()).format(new Date(time));
    }

    /**
     * Compact stamp for file names, e.g. "20190501_143005".
     */
    public static String formatTimestamp(long time) {
        return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date(time));
    }

    /**
     * True when time falls on the current calendar day.
     */
    public static boolean isToday(long time) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        return now.get(Calendar.YEAR) == then.get(Calendar.YEAR)
                && now.get(Calendar.DAY_OF_YEAR) == then.get(Calendar.DAY_OF_YEAR);
    }
}
