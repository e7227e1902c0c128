package com.jallevel.speed.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    // formatTimeOfDay: a time late in the local day shows as it is, one after it as 23:59, east and west of UTC
    @Test
    public void timeOfDayEndsWithTheLocalDay() {
        // The default zone is process-wide, so it is restored in finally for later tests.
        TimeZone zone = TimeZone.getDefault();
        try {
            for (String id : new String[]{"GMT+14:00", "GMT-12:00"}) {
                // Set before Calendar.getInstance(), so 23:30 is local time in this zone.
                TimeZone.setDefault(TimeZone.getTimeZone(id));
                Calendar day = Calendar.getInstance();
                day.set(Calendar.HOUR_OF_DAY, 23);
                day.set(Calendar.MINUTE, 30);
                assertEquals(id, "23:30", TimeUtils.formatTimeOfDay(day.getTimeInMillis()));
                // 23:30 plus one hour is 00:30 on the next local day.
                assertEquals(id, "23:59", TimeUtils.formatTimeOfDay(day.getTimeInMillis() + 3600000L));
            }
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
