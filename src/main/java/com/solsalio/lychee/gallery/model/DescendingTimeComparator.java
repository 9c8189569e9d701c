package com.solsalio.lychee.gallery.model;

import com.solsalio.lychee.util.DayDate;

import java.util.Comparator;

public class DescendingTimeComparator implements Comparator<DayDate> {

    @Override
    public int compare(DayDate lhs, DayDate rhs) {
        // The newer date sorts first. Equal times return -1, not 0, so equal dates are not treated
        // as equal.
        return (lhs.getMillis() < rhs.getMillis() ? 1 : -1);
    }
}
