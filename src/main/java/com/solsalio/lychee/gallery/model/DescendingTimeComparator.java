package com.solsalio.lychee.gallery.model;

import com.solsalio.lychee.util.DayDate;

import java.util.Comparator;

public class DescendingTimeComparator implements Comparator<DayDate> {

    @Override
    public int compare(DayDate lhs, DayDate rhs) {
        // The newer date sorts first; equal times compare as equal.
        return Long.compare(rhs.getMillis(), lhs.getMillis());
    }
}
