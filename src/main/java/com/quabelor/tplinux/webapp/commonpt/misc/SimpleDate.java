package com.quabelor.tplinux.webapp.commonpt.misc;

import java.util.Calendar;
import java.util.Date;

/**
 * A point in time (milliseconds since the epoch) that can be moved back by whole days. Used to
 * find saved invoice files older than a number of days.
 */
public class SimpleDate {

    private long time;

    public SimpleDate(long time) {
        this.time = time;
    }

    /**
     * Returns a new SimpleDate the given number of calendar days earlier, same time of day.
     */
    public SimpleDate removeDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        calendar.add(Calendar.DAY_OF_MONTH, -days);
        return new SimpleDate(calendar.getTimeInMillis());
    }

    public Date toDate() {
        return new Date(time);
    }
}
