/*
 * Wraps a Calendar set to now or to given epoch milliseconds and formats it with SimpleDateFormat
 * in the default locale. toString uses getPattern, which falls back to the default pattern when no
 * custom one is set. copy and clone give an independent object holding a cloned Calendar.
 */
package com.lornelia.cloudpcsdk.sunmoonlib.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Wraps a calendar and its format
 * Usage:
 * <pre class="prettyprint">
 *      DateTime date = new DateTime();
 *      String s = date.toString();
 *      DateTime date2 = date.copy();
 *      String s2 = date2.format2(&quot;yyyy-MM-dd&quot;);
 * </pre>
 * Default pattern is &quot;yyyy/MM/dd HH:mm:ss.SSS&quot;.
 */
public class DateTime implements Cloneable {

    private static String defaultPattern = "yyyy/MM/dd HH:mm:ss.SSS";

    private Calendar calendar = null;
    private String customPattern = null;

    public DateTime() {

        calendar = Calendar.getInstance();
    }

    public DateTime(long mills) {
        calendar = Calendar.getInstance();
        calendar.setTimeInMillis(mills);
    }

    public String getPattern() {
        if (customPattern != null) {
            return customPattern;
        } else {
            return defaultPattern;
        }
    }

    public String format2(String pattern) {
        SimpleDateFormat df = new SimpleDateFormat(pattern, Locale.getDefault());
        return df.format(calendar.getTime());
    }

    public DateTime copy() {
        // The Calendar this constructor creates is replaced by a clone of ours, so later changes
        // to either object do not affect the other.
        DateTime copy = new DateTime();
        copy.calendar = (Calendar) calendar.clone();
        copy.customPattern = customPattern;
        return copy;
    }

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copy();
    }

    @Override
    public String toString() {
        return format2(getPattern());
    }

}
