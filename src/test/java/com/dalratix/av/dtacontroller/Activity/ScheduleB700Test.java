/*
 * Checks the B700 schedule screen's today and tomorrow lists, built from timers stored before the
 * screen opens. The screen reads the phone's clock, so setUp swaps the default time zone for one
 * where local time is in the noon hour, and tearDown puts the old one back. dayBit then gives the
 * weekday bits the timers are stored with, in that same zone, so "already passed" and "still
 * ahead" are fixed whatever the real time.
 */
package com.dalratix.av.dtacontroller.Activity;

import static org.junit.Assert.assertEquals;
import static support.Harness.ADDRESS;
import static support.Harness.await;

import android.content.Context;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;
import com.dalratix.av.dtacontroller.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.rate.SettingsStore;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class ScheduleB700Test {

    /**
     * Holds the zone that was default before the test, so tearDown can restore it for later tests
     * in the same JVM.
     */
    private TimeZone zone;

    /** The screen reads the phone's clock: the test runs in a zone where it is now between 12:00 and 13:00. */
    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(noonZone());
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Harness.reset();
    }

    static TimeZone noonZone() {
        // The offset is 12 minus the current UTC hour. For example, at 15:40 UTC it is −3,
        // "GMT-03:00", making local time 12:40. %+03d always writes a sign and two digits, so 5
        // gives "+05". The range runs from +12 at UTC hour 0 to −11 at hour 23.
        int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        return TimeZone.getTimeZone(String.format("GMT%+03d:00", 12 - hour));
    }

    /** The weekday bit (Monday 1 .. Sunday 64) of today plus the given days. */
    static int dayBit(int plusDays) {
        // Uses the default zone, so it must be called after setUp has switched it.
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, plusDays);
        // DAY_OF_WEEK runs from Sunday 1 to Saturday 7. (d + 5) % 7 turns Monday (2) into 0 and
        // Sunday (1) into 6, so Monday is bit 1 and Sunday bit 64.
        return 1 << ((c.get(Calendar.DAY_OF_WEEK) + 5) % 7);
    }

    private static List<Integer> ids(ListView list) {
        ListAdapter adapter = list.getAdapter();
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Ids are collected in adapter order, so the assertions below check the sort order as
            // well as which timers appear.
            ids.add(((AlarmData) adapter.getItem(i)).getId());
        }
        return ids;
    }

    /** Today: timers still ahead, by time, the one clashing with a lower slot dropped; tomorrow likewise. */
    @Test
    public void listsTodaysAndTomorrowsTimersAhead() {
        Harness.speaker(6);
        Context ctx = Harness.context();
        SettingsStore.setDemoMode(ctx, 0);
        int today = dayBit(0);
        int tomorrow = dayBit(1);
        EditAlarmB700Test.storeTimer(1, 1, today | tomorrow, 15, 0, 2, 0);
        EditAlarmB700Test.storeTimer(2, 1, today, 15, 0, 2, 3);     // same time as timer 1 today
        EditAlarmB700Test.storeTimer(3, 1, today, 9, 0, 2, 0);      // passed already
        EditAlarmB700Test.storeTimer(4, 1, today | tomorrow, 10, 0, 2, 0); // not enabled
        EditAlarmB700Test.storeTimer(5, 0, today, 13, 30, 1, 1);
        EditAlarmB700Test.storeTimer(6, 0, tomorrow, 7, 0, 1, 1);
        // Stored before the screen is built, since the lists are filled from stored state when it
        // opens.
        SettingsStore.setSmartTimerOneStatus(ctx, ADDRESS, 0x37);

        ScheduleB700 schedule = Robolectric.buildActivity(ScheduleB700.class).setup().get();
        await("the handshake", Harness::connected);

        // The current hour is 12, so today is 5 (13:30) then 1 (15:00). Timer 2 falls out as it
        // shares 1's time, and 3 and 4 do not appear. Tomorrow is 6 (7:00) then 1, still without
        // 4.
        assertEquals(List.of(5, 1), ids(schedule.findViewById(R.id.weekly_today)));
        assertEquals(List.of(6, 1), ids(schedule.findViewById(R.id.weekly_tomorrow)));
    }
}
