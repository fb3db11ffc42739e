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
}
