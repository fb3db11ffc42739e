package coop.nisc.android.core.util;

import java.text.DateFormat;
import java.util.Locale;

public final class UtilDate {
    private UtilDate() {
    }

    /** Dates as "Jan 5, 2026". */
    public static DateFormat getDefaultDateInstance() {
        return DateFormat.getDateInstance(DateFormat.MEDIUM, Locale.US);
    }

    /** True when the two times are more than seven days apart, in either order. */
    public static boolean isMoreThanWeekApart(long first, long second) {
        return Math.abs(first - second) > 7L * 24 * 60 * 60 * 1000;
    }
}
