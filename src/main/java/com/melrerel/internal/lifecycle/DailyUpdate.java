package com.melrerel.internal.lifecycle;

import java.util.Calendar;

/**
 * An update is due once per calendar day, in the device's time zone.
 */
public class DailyUpdate implements UpdatesDecisionEngine {

    @Override
    public boolean shouldUpdate(long lastUpdateMillis, long nowMillis) {
        Calendar last = Calendar.getInstance();
        last.setTimeInMillis(lastUpdateMillis);
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(nowMillis);
        // Both the year and the day are compared, so 31 Dec and 1 Jan differ. A last time of 0
        // falls in 1970 and is therefore always due.
        return last.get(Calendar.YEAR) != now.get(Calendar.YEAR)
                || last.get(Calendar.DAY_OF_YEAR) != now.get(Calendar.DAY_OF_YEAR);
    }
}
