/*
 * Tests the EQ screens reached from Music's EQ button, against the simulated speaker. openEq
 * launches Music, captures the intent, checks it names the screen expected for the model, pauses
 * Music and builds that screen with window focus. Nothing is sent before the EQ query is acked, so
 * tests wait on the controller's private connected flag before tapping. Progress is measured by
 * counting the 16/16 frames in what the speaker received, because the replies arrive
 * asynchronously.
 */
package com.dalratix.av.dtacontroller.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.await;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;

import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.view.DrawCurveView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import app.device.connection.DtaController;
import speaker.Speaker;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class SoundAdjustTest {

    @After
    public void tearDown() {
        Harness.reset();
    }

    /** Music's EQ button opens the EQ screen of the speaker's model, shown and focused. */
    private static <T extends Activity> ActivityController<T> openEq(Speaker speaker, Class<T> screen) {
        return openEq(MusicTest.launch(speaker), screen);
    }

    private static <T extends Activity> ActivityController<T> openEq(ActivityController<Music> remote, Class<T> screen) {
        remote.get().findViewById(R.id.btn_eq).performClick();
        Intent intent = shadowOf(remote.get()).getNextStartedActivity();
        // This assertion fixes the model-to-screen choice: model 2 opens SoundAdjust, model 5
        // SoundAdjust5.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        remote.pause();
        return Robolectric.buildActivity(screen, intent).setup().windowFocusChanged(true);
    }

    /** The EQ query (16/1) is acked: sendEqualizer sends from now on. */
    private static void awaitEqReady(DtaController controller) {
        // The flag is read by reflection, so renaming that private field breaks this helper, not
        // the screen.
        await("the EQ query ack", () -> ReflectionHelpers.<Boolean>getField(controller, "connected"));
    }

    /** The speaker's EQ reports (16/16) that the app has taken (and acked). */
    private static int reports(Speaker speaker) {
        int n = 0;
        for (byte[] f : speaker.received()) {
            // Only frames whose first four bytes are 0, 0, 16, 16 count. The length test keeps
            // short frames from throwing.
            if (f.length > 3 && f[0] == 0 && f[1] == 0 && f[2] == 16 && f[3] == 16) {
                n++;
            }
        }
        return n;
    }

    private static byte[] eq(int low, int mid, int high) {
        // One leading 0, then the three bands as signed bytes. A negative band wraps in two's
        // complement, so −1 becomes 0xFF, the same way the payload compares in assertArrayEquals.
        return new byte[] {0, (byte) low, (byte) mid, (byte) high};
    }

    private static int color(Activity activity, int cell) {
        // The cast assumes a ColorDrawable background; any other drawable fails with
        // ClassCastException rather than a false colour.
        return ((ColorDrawable) activity.findViewById(cell).getBackground()).getColor();
    }

    private static int selected(Activity activity) {
        return activity.getColor(R.color.selected_cell_color);
    }

    private static void drag(View band, float fromY, float toY) {
        // A DOWN, MOVE, UP sequence at x = 5, 10 ms apart, ending at toY. The test expects this
        // lift to produce a report of its own besides the value change.
        band.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, fromY, 0));
        band.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 5, toY, 0));
        band.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 5, toY, 0));
    }

    /** Buttons, Flat and drags set low/mid/high, go out as 16/16, and the cells and curve follow. */
    @Test
    public void eqButtonsFlatAndDragsSetTheSpeaker() {
        Speaker speaker = Harness.speaker(2);
        SoundAdjust eq = openEq(speaker, SoundAdjust.class).get();
        awaitEqReady(eq.controller);
        DrawCurveView curve = eq.findViewById(R.id.drawCurveView1);

        eq.findViewById(R.id.btn_up_low).performClick();
        eq.findViewById(R.id.btn_up_low).performClick();
        eq.findViewById(R.id.btn_down_high).performClick();
        // The totals include one report taken before any tap: three taps make 4. The drag adds two
        // (6) and Flat one (7).
        await("low +2, high -1, reported", () -> reports(speaker) == 4);
        assertArrayEquals(eq(2, 0, -1), speaker.lastSent(16, 16));
        assertEquals(selected(eq), color(eq, R.id.cell_low_2));
        assertEquals(selected(eq), color(eq, R.id.cell_high_minus_1));
        int y0 = ReflectionHelpers.getField(curve, "y0");
        // y grows downward, so low +2 lifts y1 above the y0 baseline and high −1 drops y3 below
        // it.
        assertTrue(ReflectionHelpers.<Integer>getField(curve, "y1") < y0);
        assertTrue(ReflectionHelpers.<Integer>getField(curve, "y3") > y0);

        View mid = eq.findViewById(R.id.layout_eq_cells_mid);
        // Moving up two mid cells' heights from y = 200 is expected to raise mid by one step.
        drag(mid, 200, 200 - 2 * eq.findViewById(R.id.cell_mid_0).getHeight());
        await("mid +1 and the lift's click, reported", () -> reports(speaker) == 6);
        assertArrayEquals(eq(2, 1, -1), speaker.lastSent(16, 16));
        assertEquals(selected(eq), color(eq, R.id.cell_mid_1));

        eq.findViewById(R.id.btn_eq_flat).performClick();
        await("flat, reported", () -> reports(speaker) == 7);
        assertArrayEquals(eq(0, 0, 0), speaker.lastSent(16, 16));
        // Flat brings the curve back: y1 returns to the y0 read earlier.
        assertEquals(y0, (int) ReflectionHelpers.<Integer>getField(curve, "y1"));
    }

    /** The ±5 screen (model 5) shows the speaker's EQ, stops at ±5 and follows the speaker's report. */
    @Test
    public void fiveStepEqFollowsTheSpeaker() throws Exception {
        Speaker speaker = Harness.speaker(5);
        // Set before opening, so the first report already carries it and cell low 4 is selected
        // without any tap.
        speaker.eqLow = 4;
        SoundAdjust5 eq = openEq(speaker, SoundAdjust5.class).get();
        assertEquals(selected(eq), color(eq, R.id.cell_low_4));
        awaitEqReady(eq.eqModel);

        eq.findViewById(R.id.btn_up_low).performClick();
        eq.findViewById(R.id.btn_up_low).performClick();
        // From 4 the first tap gives 5, and the second stays at 5 but still sends. With the report
        // before any tap, that makes 3.
        await("low +5 twice, reported", () -> reports(speaker) == 3);
        assertArrayEquals(eq(5, 0, 0), speaker.lastSent(16, 16));
        assertEquals(selected(eq), color(eq, R.id.cell_low_5));

        // The payload has the same layout as eq(): a leading 0, then low −3, mid 2, high 0. The
        // cells must move to match this report without any tap on the screen.
        speaker.operate(16, 16, 0, -3, 2, 0); // set on the speaker itself
        await("the speaker's EQ report", () -> color(eq, R.id.cell_low_minus_3) == selected(eq));
        assertEquals(selected(eq), color(eq, R.id.cell_mid_2));
    }

    /** A refused EQ query (16/1) shows the dialog instead of crashing, and nothing is sent. */
    @Test
    public void refusedEqQueryShowsTheDialog() {
        Speaker speaker = Harness.speaker(5);
        ActivityController<Music> remote = MusicTest.launch(speaker);
        // Set only after Music has launched, so Music's own exchange is acked as usual and only
        // the EQ screen's query is refused.
        speaker.ackResult = 1;
        SoundAdjust5 eq = openEq(remote, SoundAdjust5.class).get();
        await("the dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        eq.findViewById(R.id.btn_up_mid).performClick();
        // Time is let pass so a tap that was going to send has had every chance to; zero 16/16
        // frames then means the refusal really blocked sending.
        MusicTest.letTimePass();
        assertEquals(0, speaker.count(16, 16));
    }

    /** Leaving (onPause closes the EQ exchange with 16/2) and coming back (onResume's query) leaves the EQ working. */
    @Test
    public void eqSendsAgainAfterPauseAndResume() {
        Speaker speaker = Harness.speaker(2);
        ActivityController<SoundAdjust> screen = openEq(speaker, SoundAdjust.class);
        awaitEqReady(screen.get().controller);
        screen.pause();
        // The first 16/1 came when the screen opened. Pausing must send exactly one 16/2, and
        // resuming a second 16/1.
        await("the closing frame", () -> speaker.count(16, 2) == 1);
        screen.resume();
        await("the new EQ query", () -> speaker.count(16, 1) == 2);
        awaitEqReady(screen.get().controller);
        screen.get().findViewById(R.id.btn_up_mid).performClick();
        // The screen sends again after resuming: mid +1 reaches the speaker once the new query has
        // been acked.
        await("mid +1", () -> speaker.eqMid == 1);
    }
}
