/*
 * Tests the wake-up path of a synced on timer. AlarmScheduler.reschedule registers weekly alarms;
 * firing one makes the receiver start AlarmWatingService. The service connects to the saved
 * speaker, posts a waiting notification with a minute countdown, and stops itself at a timeout or
 * when the speaker reports its timers off. setUp swaps the default time zone so local time is now
 * between 10:00 and 11:00, which puts the noon timer's 11:56 wake-up later today. tearDown
 * destroys any started service, restores the zone and resets Harness. Other tests cover
 * re-registration through TimeChangeReceiver, cancellation, and a wake-up that borrows from the
 * hour before.
 */
package com.dalratix.av.dtacontroller.Alarm.ISXB700;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.ADDRESS;
import static support.Harness.await;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.dalratix.av.dtacontroller.Activity.Main;
import com.dalratix.av.dtacontroller.Alarm.AlarmRepository;
import com.dalratix.av.dtacontroller.Alarm.TimeChangeReceiver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import app.data.alarm.store.ScheduledTimerStore;
import app.rate.SettingsStore;
import speaker.Speaker;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class WakeUpTest {

    /**
     * The zone that was default before setUp, put back in tearDown.
     */
    private TimeZone zone;
    private Context ctx;
    private ShadowAlarmManager alarms;
    /**
     * Set only by wakeUp, so tearDown can destroy the service it started.
     */
    private ServiceController<AlarmWatingService> started;

    /** The planner reads the phone's clock: the test runs in a zone where it is now between 10:00 and 11:00. */
    @Before
    public void setUp() {
        zone = TimeZone.getDefault();
        TimeZone.setDefault(zoneAt(10));
        ctx = Harness.context();
        alarms = shadowOf(ctx.getSystemService(AlarmManager.class));
    }

    @After
    public void tearDown() {
        if (started != null) {
            started.destroy(); // as the system does once it stopped: the controller forgets it
        }
        TimeZone.setDefault(zone);
        Harness.reset();
    }

    /** A zone where the local hour is now the given one. */
    private static TimeZone zoneAt(int hour) {
        int utc = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // Adding 36 keeps the sum positive, because hour − utc is never below −23; the result
        // falls in −12..+11. For hour 10 and UTC 23: (10 − 23 + 36) % 24 − 12 = 11, and 23:00 UTC
        // is 10:00 at GMT+11.
        int offset = (hour - utc + 36) % 24 - 12;
        // %+03d always writes a sign and two digits, as in "GMT+07:00" or "GMT-05:00".
        return TimeZone.getTimeZone(String.format("GMT%+03d:00", offset));
    }

    /** Today at the given local time. */
    private static long today(int hour, int minute) {
        // Uses the current default zone, so after a setDefault call the same arguments give
        // another instant.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, hour);
        c.set(Calendar.MINUTE, minute);
        // Seconds and milliseconds are cleared so the value can equal an alarm's triggerAtTime
        // exactly.
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    /** On timer 1, synced: every day at 12:00 with light and the phone's song. */
    private void syncedTimerAtNoon() {
        syncedTimerAt(12, 0);
    }

    private void syncedTimerAt(int hour, int minute) {
        ArrayList<String> song = new ArrayList<>(Arrays.asList("content://media/external/audio/media/42"));
        // The final true saves the timer as synced, unlike the unsent edits in TimerSyncTest.
        SettingsStore.saveSmartTimer(ctx, ADDRESS, new AlarmData(1, 1, 0x7F, hour, minute, 2, 5, 3, song, 20, 0), true);
        SettingsStore.setSmartTimerOneStatus(ctx, ADDRESS, 0x01);
    }

    /** The wake-up fires 4 minutes early and the service it starts connects to the saved speaker and waits. */
    private AlarmWatingService wakeUp(Speaker speaker) {
        new AlarmScheduler(ctx).reschedule();
        ShadowAlarmManager.ScheduledAlarm next = alarms.peekNextScheduledAlarm();
        // Noon less the 4-minute lead is 11:56, which is still ahead of the 10:xx local time set
        // up, so it falls today.
        assertEquals(today(11, 56), next.triggerAtTime);
        assertEquals(7 * AlarmManager.INTERVAL_DAY, next.interval);

        // Firing delivers the alarm's PendingIntent; idling the main looper lets the receiver run.
        alarms.fireAlarm(next);
        shadowOf(Looper.getMainLooper()).idle();
        // Robolectric records the service start without running it, so the service is built from
        // that recorded intent.
        Intent intent = shadowOf((Application) ctx).getNextStartedService();
        assertEquals(AlarmWatingService.class.getName(), intent.getComponent().getClassName());
        started = Robolectric.buildService(AlarmWatingService.class, intent).create().startCommand(0, 1);
        AlarmWatingService service = started.get();
        await("the connect", () -> Harness.connected() && speaker.count(32, 1) > 0);
        // One more second passes after the connect before the service is required to be waiting
        // and not stopped.
        Harness.idleFor(1000);
        assertTrue(service.waiting);
        assertFalse(shadowOf(service).isStoppedBySelf());
        return service;
    }

    private Notification waitingNotification() {
        // Reads the notification with id 1; it is null once the service has removed it.
        return shadowOf(ctx.getSystemService(NotificationManager.class)).getNotification(1);
    }

    /** Reschedule → AlarmManager → receiver → service: connected, notified with a countdown, ended by the timeout. */
    @Test
    public void wakesUpConnectedAndWaitsForTheTimer() {
        Speaker speaker = Harness.speaker(6);
        syncedTimerAtNoon();
        AlarmWatingService service = wakeUp(speaker);

        assertEquals(12, service.alarmHour);
        assertEquals(0, service.alarmMinute);
        // The countdown's starting minutes are taken from the service, so the test need not know
        // how it was computed.
        int minutes = service.waitMinutes;
        String waiting = waitingNotification().tickerText.toString();
        assertTrue(waiting, waiting.startsWith("Waiting for the alarm ") && waiting.contains(minutes + " minute"));
        // Running a CountdownTask once stands in for one minute's tick; the idle lets the updated
        // notification post.
        new CountdownTask(service).run(); // a minute of the countdown passes
        shadowOf(Looper.getMainLooper()).idle();
        String countdown = waitingNotification().tickerText.toString();
        assertTrue(countdown, countdown.startsWith("Waiting for the alarm ") && countdown.contains((minutes - 1) + " minute"));

        // Four minutes in, the link is still up; after two more, six in total, the timeout has
        // stopped the service, dropped the link and removed the notification.
        Harness.idleFor(4 * 60 * 1000);
        assertTrue(Harness.connected());
        Harness.idleFor(2 * 60 * 1000);
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertFalse(Harness.connected());
        assertNull(waitingNotification());
    }

    /** The phone is already connected when the wake-up comes: the wait keeps the link and ends at the timeout. */
    @Test
    public void waitsOnTheOpenLinkUntilTheTimeout() {
        Speaker speaker = Harness.speaker(6);
        syncedTimerAtNoon();
        Main main = Harness.connectedHome();
        AlarmWatingService service = wakeUp(speaker);
        assertTrue(waitingNotification().tickerText.toString().startsWith("Waiting for the alarm "));

        Harness.idleFor(6 * 60 * 1000);
        assertTrue(shadowOf(service).isStoppedBySelf());
        // The link was opened by the home screen before the wake-up, and it stays up after the
        // wait ends.
        assertTrue(Harness.connected());
        assertNull(waitingNotification());
    }

    /** The speaker reports its timers switched off during the wait: the wait and the link end at once. */
    @Test
    public void speakerTimersOffEndTheWait() throws Exception {
        Speaker speaker = Harness.speaker(6);
        syncedTimerAtNoon();
        AlarmWatingService service = wakeUp(speaker);

        // The speaker reports 34/1 with 0: its timers are off.
        speaker.operate(34, 1, 0);
        await("the end of the wait", () -> shadowOf(service).isStoppedBySelf() && !Harness.connected());
        assertNull(waitingNotification());
    }

    /** After a zone change, or the app replaced, the receiver registers the planned wake-ups again at the local time. */
    @Test
    public void zoneChangeRegistersTheWakeUpsAgain() {
        Harness.speaker(6);
        syncedTimerAtNoon();
        new AlarmScheduler(ctx).reschedule();
        assertEquals(today(11, 56), alarms.peekNextScheduledAlarm().triggerAtTime);

        // Local time moves to 14:xx, so today's 11:56 has passed.
        TimeZone.setDefault(zoneAt(14));
        ctx.sendBroadcast(new Intent(Intent.ACTION_TIMEZONE_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(7, alarms.getScheduledAlarms().size());
        // Re-registered at the same local 11:56, now tomorrow because today's has passed.
        assertEquals(today(11, 56) + AlarmManager.INTERVAL_DAY, alarms.peekNextScheduledAlarm().triggerAtTime);

        // Removing timer 1 cancels all seven of its alarms, leaving the package-replaced broadcast
        // to restore them.
        new AlarmRepository(ctx).removeAlarm(1);
        assertEquals(0, alarms.getScheduledAlarms().size());
        Intent replaced = new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:" + ctx.getPackageName()));
        // The manifest must route the package-replaced action, with this package's data, to
        // TimeChangeReceiver.
        assertEquals(TimeChangeReceiver.class.getName(), ctx.getPackageManager()
                .queryBroadcastReceivers(replaced.setPackage(ctx.getPackageName()), 0).get(0).activityInfo.name);
        ctx.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED)); // Robolectric registers the actions without the data
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, alarms.getScheduledAlarms().size());
    }

    /** The speaker reports its timers off (34/1 00): the enabled slots' wake-ups are cancelled. */
    @Test
    public void speakerTimersOffCancelTheWakeUps() throws Exception {
        Speaker speaker = Harness.speaker(6);
        syncedTimerAtNoon();
        new AlarmScheduler(ctx).reschedule();
        assertEquals(7, alarms.getScheduledAlarms().size());

        Harness.connectedHome();
        // Sent while connected through the home screen, where no wait service is running.
        speaker.operate(34, 1, 0);
        await("the wake-ups cancelled", () -> alarms.getScheduledAlarms().isEmpty());
    }

    /** A timer a few minutes past the hour: its planned copy starts 4 minutes early, in the hour before. */
    @Test
    public void wakeUpBeforeAFewMinutesPastBorrowsTheHour() {
        Harness.speaker(6);
        syncedTimerAt(12, 2);
        new AlarmScheduler(ctx).reschedule();
        // 12:02 less 4 minutes is 11:58: the minutes go below zero, so the hour drops by one.
        assertEquals(today(11, 58), alarms.peekNextScheduledAlarm().triggerAtTime);
        // The planned copy in ScheduledTimerStore holds the shifted time, not the timer's 12:02.
        AlarmData planned = ScheduledTimerStore.loadAlarm(ctx, ADDRESS, 1, false);
        assertEquals(11, planned.getHour());
        assertEquals(58, planned.getMinute());
    }

    /** The service is stopped while its connect is under way: the connect that ends afterwards does not call into it. */
    @Test
    public void serviceStoppedWhileConnectingIsLeftAlone() {
        Speaker speaker = Harness.speaker(6);
        syncedTimerAtNoon();
        // Built by hand with the alarm id and target extras, since no alarm fired here.
        Intent intent = new Intent(ctx, AlarmWatingService.class).putExtra("extra_alarm_id", 1).putExtra("extra_alarm_target", 0x7F);
        // Destroyed right after start, while its connect is still under way.
        Robolectric.buildService(AlarmWatingService.class, intent).create().startCommand(0, 1).destroy();
        await("the connect", () -> Harness.connected() && speaker.count(32, 1) > 0);
        // The test passes if the connect finishing and the second of idling after it throw
        // nothing.
        Harness.idleFor(1000);
    }
}
