package com.draronex.diagnostic.fwcom;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class DateTimeUtils {

    private DateTimeUtils() {
    }

    /**
     * A new format per call, since SimpleDateFormat is not thread-safe. Locale.ENGLISH keeps the
     * digits and names independent of the device locale.
     */
    public static SimpleDateFormat getSimpleDateFormat(String pattern) {
        return new SimpleDateFormat(pattern, Locale.ENGLISH);
    }
}
