/*
 * Covers DateUtil's age and time-window checks and HttpUtil.httpGet. day builds yyyy-MM-dd strings
 * relative to the current date, so the assertions hold on whatever day the tests run, and a local
 * StubServer serves the HTTP cases.
 */
package com.sdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class SdkUtilTest {

    /**
     * Shifts the current date by whole years and then by days; for example, day(-20, 1) is the
     * date twenty years ago plus one day.
     */
    private static String day(int years, int days) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.YEAR, years);
        cal.add(Calendar.DAY_OF_MONTH, days);
        return new SimpleDateFormat("yyyy-MM-dd").format(cal.getTime());
    }

    @Test
    public void ageCountsWholeYears() {
        // A twentieth birthday that fell yesterday or falls today counts as 20, while one due
        // tomorrow still counts as 19.
        assertEquals(20, DateUtil.getAge(day(-20, -1)));
        assertEquals(19, DateUtil.getAge(day(-20, 1)));
        assertEquals(20, DateUtil.getAge(day(-20, 0)));
    }

    @Test
    public void timeWindowNeedsTodayAndTime() {
        List<String> today = Collections.singletonList(day(0, 0));
        // -1:00 to 24:00 spans any time of day, so only the presence of today's date decides the
        // first two cases; a window ending before it starts, or a start that is not a time, gives
        // false.
        assertTrue(DateUtil.isInTimeWindow(Arrays.asList(day(0, -1), day(0, 0)), "-1:00", "24:00"));
        assertFalse(DateUtil.isInTimeWindow(Collections.singletonList(day(0, -1)), "-1:00", "24:00"));
        assertFalse(DateUtil.isInTimeWindow(today, "22:00", "02:00"));
        assertFalse(DateUtil.isInTimeWindow(today, "nine", "24:00"));
    }

    @Test
    public void httpGetReadsBodyOrGivesEmpty() throws Exception {
        StubServer server = StubServer.start(0);
        try {
            long now = new Date().getTime();
            // A timestamp within a minute of the local clock shows that the response body was read
            // and returned.
            long time = Long.parseLong(HttpUtil.httpGet(server.url() + "/time"));
            assertTrue(Math.abs(time - now) < 60000);
            // /events yields the empty string, and the blank and null URLs below do too, instead
            // of throwing.
            assertEquals("", HttpUtil.httpGet(server.url() + "/events"));
        } finally {
            server.stop();
        }
        assertEquals("", HttpUtil.httpGet(""));
        assertEquals("", HttpUtil.httpGet("  "));
        assertEquals("", HttpUtil.httpGet(null));
    }
}
