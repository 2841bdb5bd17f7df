/*
 * Tests the alarm sync screen, SyncTimer, end to end against a simulated speaker. It covers how
 * the screen is reached from Alarm, the frames it sends after the arrow is slid, and what
 * SettingsStore keeps afterwards. Each test stores an unsent Monday edit first, which keeps the
 * screens animating without end. The choreographer is therefore paused, and frames are drawn one
 * at a time through AlarmTest.frames, with awaitFrames testing a condition between frames.
 * Received frames are read back as category/command pairs, and the top dialog as title and text,
 * to tell the outcome. Success must clear the changed flag; refusal, timeout and Cancel must leave
 * it set.
 */
package com.dalratix.av.dtacontroller.Activity;

import static com.dalratix.av.dtacontroller.Activity.AlarmTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.ADDRESS;
import static support.Harness.await;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.view.ProgressDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import alarm.list.AlarmItem;
import app.rate.SettingsStore;
import speaker.Speaker;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class AlarmSyncTest {

    @After
    public void tearDown() {
        Harness.reset();
    }

    /** Monday at 06:30 from FM preset 3: an edit not yet sent. */
    private static void editMonday() {
        // After this save isAlarmSettingChanged reports true, and every test below checks or
        // depends on that.
        AlarmItem monday = new AlarmItem(1, 1, 6, 30, 0, 4, 1);
        monday.setLight(1);
        monday.setSound(3);
        SettingsStore.saveAlarm(Harness.context(), ADDRESS, monday);
    }

    /** Waits while the screen is drawn frame by frame and the paused choreographer's clock moves with it. */
    static void awaitFrames(SyncTimer sync, String what, BooleanSupplier condition) {
        // Each poll draws one frame and moves the clock 16 ms before testing. This keeps the
        // animations that lead into the sync running while await waits.
        await(what, () -> {
            AlarmTest.frames(sync, 1);
            return condition.getAsBoolean();
        });
    }

    /** The user drags the clock up past the speaker picture; the slide-out then ends in the sync. */
    static void slide(SyncTimer sync) {
        View arrow = sync.findViewById(R.id.img_sync_lsx_arrow);
        // All three events share one down time, 50 ms apart, and move the finger from y 400 to
        // 200: a 200-pixel drag upward.
        long t = SystemClock.uptimeMillis();
        arrow.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 40, 400, 0));
        arrow.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 40, 340, 0));
        arrow.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 40, 200, 0));
    }

    /** The frames of category 2 the app sent, as "cat/cmd". */
    private static List<String> alarmFrames(Speaker speaker) {
        List<String> frames = new ArrayList<>();
        for (byte[] f : speaker.received()) {
            // Only frames of two or more bytes are kept, so the command byte exists; the payload
            // after it is dropped.
            if (f.length > 1 && f[0] == 2) {
                frames.add("2/" + f[1]);
            }
        }
        return frames;
    }

    /** The sync screen as Alarm's Sync opens it, over a connected ISX-B820. */
    private static SyncTimer openSync() {
        Harness.connectedHome();
        // The arrow blinks for good while alarms are unsent: frames now come only as the clock moves.
        ShadowChoreographer.setPaused(true);
        Alarm alarm = Robolectric.buildActivity(Alarm.class).setup().get();
        alarm.findViewById(R.id.layout_sync).performClick();
        Intent opened = shadowOf(alarm).getNextStartedActivity();
        assertEquals(SyncTimer.class.getName(), opened.getComponent().getClassName());
        // The Sync button opens target 0, which waits for the slide, while the Back dialog's OK
        // opens target 1, which starts at once.
        assertEquals(0, opened.getIntExtra("key_sync_target", -1));
        SyncTimer sync = Robolectric.buildActivity(SyncTimer.class, opened).setup().get();
        // Two frames lay out and draw the sync screen before the test touches it.
        AlarmTest.frames(sync, 2);
        return sync;
    }

    /** "title: text" of the CustomDialog on top; "" while none (e.g. the progress dialog) is. */
    private static String dialogText() {
        // A dialog without include_dialog, such as the progress dialog, also yields "". Waiting
        // for a result text therefore spans the whole sync.
        if (ShadowDialog.getLatestDialog() == null) {
            return "";
        }
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ViewGroup content = dialog.findViewById(R.id.include_dialog);
        return content == null ? "" : text(dialog, R.id.text_dialog_title) + ": " + ((TextView) content.getChildAt(0)).getText();
    }

    /** The slide sends 2/2, 2/6, 2/7, 2/8, 2/9 x8, 2/1, 2/3, each on the last ack; success commits the sent copy. */
    @Test
    public void slideSendsTheAlarmsAndCommitsThem() {
        Speaker speaker = Harness.speaker(5);
        Context ctx = Harness.context();
        editMonday();
        // A known fade-in time and curve let the 2/7 and 2/8 payloads be checked below.
        SettingsStore.setAlarmFadeInTime(ctx, ADDRESS, 300);
        SettingsStore.setAlarmFadeInCurve(ctx, ADDRESS, 3);
        SyncTimer sync = openSync();
        assertEquals("ISX-B820 ", text(sync, R.id.text_alarm_sync_model));
        assertTrue(SettingsStore.isAlarmSettingChanged(ctx, ADDRESS));

        slide(sync);
        // Waits for both the final 2/3 frame and the cleared flag, since the commit follows the
        // last ack.
        awaitFrames(sync, "the sync", () -> speaker.count(2, 3) == 1 && !SettingsStore.isAlarmSettingChanged(ctx, ADDRESS));

        // There are eight 2/9 frames: the one-shot slot, then the seven weekday slots, as slots 0
        // and 1 show below.
        assertEquals(Arrays.asList("2/2", "2/6", "2/7", "2/8", "2/9", "2/9", "2/9", "2/9", "2/9", "2/9", "2/9", "2/9",
                "2/1", "2/3"), alarmFrames(speaker));
        // 25 is the stored alarm volume default. 300 s goes out as two high-byte-first bytes: 1 ×
        // 256 + 44 = 300.
        assertArrayEquals(new byte[]{25}, speaker.lastSent(2, 6));
        assertArrayEquals(new byte[]{1, 44}, speaker.lastSent(2, 7)); // 300 s
        assertArrayEquals(new byte[]{3}, speaker.lastSent(2, 8));
        assertArrayEquals(new byte[]{1}, speaker.lastSent(2, 1)); // weekly
        List<byte[]> slots = new ArrayList<>();
        for (byte[] f : speaker.received()) {
            if (f.length > 1 && f[0] == 2 && f[1] == 9) {
                // Each slot keeps only the payload after the category and command bytes.
                slots.add(Arrays.copyOfRange(f, 2, f.length));
            }
        }
        assertArrayEquals(new byte[]{0, 0, 8, 0, 0, 2, 0}, slots.get(0)); // one-shot: default, off, CD resume
        assertArrayEquals(new byte[]{1, 1, 6, 30, 0, 4, 1, 3}, slots.get(1)); // Monday: FM preset 3
        assertEquals(sync.getString(R.string.text_sync) + ": " + sync.getString(R.string.text_sync_complete), dialogText());
    }

    /** A refused step (non-zero ack) or a silent speaker (3 s timeout, three resends) ends in the error; nothing is committed. */
    @Test
    public void refusedOrUnansweredSyncShowsTheError() {
        Speaker speaker = Harness.speaker(5);
        Context ctx = Harness.context();
        editMonday();
        SyncTimer sync = openSync();
        // A non-zero ack refuses the very first step, so only 2/2 is ever sent.
        speaker.ackResult = 1;
        slide(sync);
        awaitFrames(sync, "the refusal", () -> dialogText().endsWith(sync.getString(R.string.text_sync_error)));
        assertEquals(Arrays.asList("2/2"), alarmFrames(speaker));
        assertTrue(SettingsStore.isAlarmSettingChanged(ctx, ADDRESS));

        speaker.ackResult = 0;
        // From here the speaker answers nothing, so only the timeout path can end the sync.
        speaker.answers = false;
        Intent again = new Intent(ctx, SyncTimer.class).putExtra("key_sync_target", 0);
        SyncTimer retry = Robolectric.buildActivity(SyncTimer.class, again).setup().get();
        AlarmTest.frames(retry, 2);
        slide(retry);
        // Two 2/2 frames: one from the refused run and this run's first request.
        awaitFrames(retry, "the first request", () -> speaker.count(2, 2) == 2);
        // With a 3 s timeout, 9 s brings three resends, giving 2 + 3 = 5 frames of 2/2.
        Harness.idleFor(9000);
        await("three resends", () -> speaker.count(2, 2) == 5);
        // After the third resend the progress dialog is still up; one more 3 s timeout gives up
        // and shows the error.
        assertTrue("still waiting", ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Harness.idleFor(3000);
        await("the error", () -> dialogText().endsWith(retry.getString(R.string.text_sync_error)));
        assertEquals(Arrays.asList("2/2", "2/2", "2/2", "2/2", "2/2"), alarmFrames(speaker));
        assertTrue(SettingsStore.isAlarmSettingChanged(ctx, ADDRESS));
    }

    /** Demo (no speaker): the slide shows the success at once and sends nothing. */
    @Test
    public void demoSimulatesSuccess() {
        // With Bluetooth off, Main prompts on start.
        Harness.bluetooth(false);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick(); // the prompt's Demo
        editMonday();
        ShadowChoreographer.setPaused(true);
        main.findViewById(R.id.btn_clock).performClick();
        Alarm alarm = Robolectric.buildActivity(Alarm.class, shadowOf(main).getNextStartedActivity()).setup().get();
        alarm.findViewById(R.id.layout_sync).performClick();
        SyncTimer sync = Robolectric.buildActivity(SyncTimer.class, shadowOf(alarm).getNextStartedActivity()).setup().get();
        AlarmTest.frames(sync, 2);
        // Demo labels the model the same way as a connected speaker, trailing space included.
        assertEquals(sync.getString(R.string.text_demo, "TSX-B232") + " ", text(sync, R.id.text_alarm_sync_model));

        slide(sync);
        // No speaker exists in this test, so success here comes without any frame.
        awaitFrames(sync, "the result", () -> dialogText().endsWith(sync.getString(R.string.text_sync_complete)));
    }

    /** Back with unsent alarms: Cancel leaves them unsent; OK opens the sync, which starts at once (target 1). */
    @Test
    public void backDialogLeavesOrSyncsAtOnce() {
        Speaker speaker = Harness.speaker(5);
        Context ctx = Harness.context();
        editMonday();
        Harness.connectedHome();
        ShadowChoreographer.setPaused(true); // the sync icon pulses
        Alarm alarm = Robolectric.buildActivity(Alarm.class).setup().get();
        // Back with unsent alarms asks first, and Cancel finishes Alarm without syncing.
        alarm.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_negative).performClick();
        assertTrue(alarm.isFinishing());
        assertTrue(SettingsStore.isAlarmSettingChanged(ctx, ADDRESS));

        Alarm again = Robolectric.buildActivity(Alarm.class).setup().get();
        again.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // OK keeps Alarm open and starts SyncTimer, which runs without a slide.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive).performClick();
        assertFalse(again.isFinishing());
        SyncTimer sync = Robolectric.buildActivity(SyncTimer.class, shadowOf(again).getNextStartedActivity()).setup().get();
        awaitFrames(sync, "the sync", () -> speaker.count(2, 3) == 1 && !SettingsStore.isAlarmSettingChanged(ctx, ADDRESS));
        // Exactly one 2/2 frame, because the cancelled visit sent nothing.
        assertEquals(1, speaker.count(2, 2));
        assertEquals(sync.getString(R.string.text_sync) + ": " + sync.getString(R.string.text_sync_complete), dialogText());
    }
}
