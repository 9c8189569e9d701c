/*
 * Wraps a timestamp as a Date whose equality and hash depend only on the calendar day in the
 * device's default time zone, and turns such a day into a short label: "Today" or a month-and-day
 * string.
 */
package com.solsalio.lychee.util;

import java.util.Calendar;
import java.util.Date;

public class DayDate extends Date {

    private Long millis;

    /**
     * Date's constructor takes a primitive long, so a null millis throws NullPointerException
     * during unboxing.
     */
    public DayDate(Long millis) {
        super(millis);
        this.millis = millis;
    }

    public Long getMillis() {
        return millis;
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof DayDate) {
            DayDate dd = (DayDate) o;
            Calendar calendar1 = Calendar.getInstance();
            Calendar calendar2 = Calendar.getInstance();
            calendar1.setTime(new Date(millis));
            calendar2.setTime(new Date(dd.millis));
            // Two instants hours apart on the same year and day-of-year match, while the same
            // day-of-year in different years does not; a plain Date is never equal.
            return calendar1.get(Calendar.YEAR) == calendar2.get(Calendar.YEAR)
                    && calendar1.get(Calendar.DAY_OF_YEAR) == calendar2.get(Calendar.DAY_OF_YEAR);
        }
        return false;
    }

    @Override
    public int hashCode() {
        int result = 17;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        int year = calendar.get(Calendar.YEAR);
        int day = calendar.get(Calendar.DAY_OF_YEAR);
        // The result is 527 + year + day, so equal days always hash alike; different days may
        // share a hash, which hashing allows.
        result = 31 * result + year + day;
        return result;
    }

    public static String formatDayLabel(DayDate dd) {
        String label = "";
        if (dd.equals(new DayDate(new Date().getTime()))) {
            label = "Today";
        } else {
            Calendar cal = Calendar.getInstance();
            cal.setTimeInMillis(dd.getTime());
            // %tb gives the locale's abbreviated month name and %td the zero-padded day of month,
            // so the fifth of a month ends in "05".
            label = String.format("%tb %td", cal, cal);

        }
        return label;
    }

}
