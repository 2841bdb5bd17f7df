/*
 * Robolectric tests of the sound environment screen, run against the simulated speaker from
 * Harness. Each test reaches the screen the way a user does, through the remote after the
 * handshake, or opens it directly in demo mode. It then clicks or touches the controls and checks
 * two things: the category 33, command 1 frames the speaker received, and what the screen draws
 * back. Harness state and the static SoundEnvironment.isMetric outlive a test, so tearDown resets
 * both. Held buttons are timed by advancing virtual time with Harness.idleFor, which makes the
 * repeat steps exact.
 */
package com.dalratix.av.dtacontroller.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.await;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;

import java.util.Arrays;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.device.connection.DtaController;
import app.rate.SettingsStore;
import speaker.Speaker;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class SoundEnvironmentTest {

    @After
    public void tearDown() {
        Harness.reset();
        // isMetric is static, so the unit toggle in feetAndInches would otherwise carry over and
        // leave the next test reading feet instead of centimetres.
        SoundEnvironment.isMetric = true;
    }

    /** Opens the remote, which connects to the speaker, and from it the sound environment. */
    private static SoundEnvironment open(Speaker speaker) {
        ActivityController<RemoteForB700Slide> remote = Robolectric.buildActivity(RemoteForB700Slide.class).setup();
        // Polls until the link is up and the speaker has received at least one 32/1 frame; the
        // environment frame is only checked for visibility after this.
        await("the handshake", () -> Harness.connected() && speaker.count(32, 1) > 0);
        assertEquals(View.VISIBLE, remote.get().findViewById(R.id.frame_env).getVisibility());
        remote.get().findViewById(R.id.btn_env).performClick();
        // performClick only records the started intent, so the test builds SoundEnvironment from
        // that intent itself, carrying whatever extras the remote added.
        Intent intent = shadowOf(remote.get()).getNextStartedActivity();
        // Pausing the remote matches it leaving the foreground as the new screen starts.
        remote.pause();
        return Robolectric.buildActivity(SoundEnvironment.class, intent).setup().get();
    }

    private static String text(SoundEnvironment screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * A single-pointer MotionEvent at (1, 1), with down time and event time both set to now, goes
     * through the view's touch handling, which performClick skips; the held-button repeats depend
     * on it.
     */
    private static void touch(View view, int action) {
        long time = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(time, time, action, 1, 1, 0);
        view.dispatchTouchEvent(event);
        // The event came from the pool through obtain, so it is handed back once dispatched.
        event.recycle();
    }

    /** Placement, distance and level go out together in one 33/1; the speaker's report redraws the screen. */
    @Test
    public void sendsTheEnvironmentAndShowsTheReport() throws Exception {
        Speaker speaker = Harness.speaker(6);
        SoundEnvironment screen = open(speaker);
        // These starting values come from the simulated model-6 speaker's report at open, not from
        // the screen's own defaults.
        assertEquals("30", text(screen, R.id.text_cm_distance));
        assertEquals("0", text(screen, R.id.text_wall_speaker));
        assertEquals(screen.getString(R.string.text_enviromentinfo_corner), text(screen, R.id.wall_option_message));

        screen.findViewById(R.id.button_call_wall).performClick();
        screen.findViewById(R.id.btn_cm_plus).performClick();
        screen.findViewById(R.id.btn_db_minus).performClick();
        await("the report", () -> text(screen, R.id.text_wall_speaker).equals("-1"));
        // Wall placement, distance 30 + 1 and level 0 − 1 arrive as the single frame {1, 31, −1};
        // with a count of 1, the three clicks were merged into one send rather than three.
        assertArrayEquals(new byte[]{1, 31, -1}, speaker.lastSent(33, 1));
        assertEquals(1, speaker.count(33, 1));
        assertEquals("31", text(screen, R.id.text_cm_distance));
        assertEquals(screen.getString(R.string.text_enviromentinfo_wall), text(screen, R.id.wall_option_message));

        // A change made on the speaker's side: placement 0, distance 55, level 3, reported back to
        // the app with no click.
        speaker.operate(33, 1, 0, 55, 3);
        await("the speaker's own change", () -> text(screen, R.id.text_wall_speaker).equals("3"));
        assertEquals("55", text(screen, R.id.text_cm_distance));
        // The bars are not the raw values: distance 55 sits at progress 45 and level 3 at progress
        // 9.
        assertEquals(45, ((SeekBar) screen.findViewById(R.id.seekBar_distance)).getProgress());
        assertEquals(9, ((SeekBar) screen.findViewById(R.id.seekBar_speaker)).getProgress());
        assertEquals(screen.getString(R.string.text_enviromentinfo_corner), text(screen, R.id.wall_option_message));
    }

    /** A button held for a second repeats every 200 ms until it is let go or the limit is reached. */
    @Test
    public void heldButtonsRepeat() {
        Speaker speaker = Harness.speaker(6);
        speaker.level = 4;
        SoundEnvironment screen = open(speaker);
        // With answers off, model.getState() changes only through the screen's own steps, so each
        // repeat can be counted from it.
        speaker.answers = false; // no reports: the screen's own state shows each step
        View plus = screen.findViewById(R.id.btn_cm_plus);

        touch(plus, MotionEvent.ACTION_DOWN);
        // 999 ms of holding changes nothing; the first repeat comes at the full second.
        Harness.idleFor(999);
        assertEquals(30, screen.model.getState().distance);
        Harness.idleFor(1);
        assertEquals(31, screen.model.getState().distance);
        // 400 ms more is two repeats 200 ms apart, taking 31 to 33.
        Harness.idleFor(400);
        assertEquals(33, screen.model.getState().distance);
        touch(plus, MotionEvent.ACTION_UP);
        Harness.idleFor(1000);
        // Letting go adds one more step, 33 to 34, even though the hold already stepped the
        // distance.
        assertEquals(34, screen.model.getState().distance);
        // The last frame keeps placement 0 and the level of 4 set before opening, with only the
        // distance changed.
        await("the last distance", () -> Arrays.equals(new byte[]{0, 34, 4}, speaker.lastSent(33, 1)));

        touch(screen.findViewById(R.id.btn_db_plus), MotionEvent.ACTION_DOWN);
        Harness.idleFor(3000);
        // Held for 3 s from level 4, repeats at 1000 and 1200 ms reach 6, and the level then stays
        // there for the rest of the hold.
        assertEquals(6, screen.model.getState().speakerLevel);
        await("the top level", () -> Arrays.equals(new byte[]{0, 34, 6}, speaker.lastSent(33, 1)));
    }

    /** Feet and inches as the distance shows them. */
    private static String feet(SoundEnvironment screen) {
        return text(screen, R.id.text_ft_distance) + " ft " + text(screen, R.id.text_in_distance) + " in";
    }

    /** The distance shows in feet and inches after the unit toggle; each press of plus or minus, and each repeat of a held minus, moves it one inch. */
    @Test
    public void feetAndInches() {
        Speaker speaker = Harness.speaker(6);
        SoundEnvironment screen = open(speaker);

        // In feet the distance goes to separate ft and in fields, and the centimetre text is
        // hidden.
        screen.findViewById(R.id.toggle_cm_inch).performClick();
        assertEquals(View.GONE, screen.findViewById(R.id.text_cm_distance).getVisibility());
        // 30 cm is 11.81 in, so it shows as 0 ft 11 in: whole inches, rounded down.
        assertEquals("0 ft 11 in", feet(screen));
        screen.findViewById(R.id.btn_cm_plus).performClick();
        // One press moves 30 to 31 cm, 12.2 in, which is the next whole inch, 1 ft 0 in.
        await("the next inch", () -> feet(screen).equals("1 ft 0 in"));
        // speaker.distance is the distance the simulated speaker last received, so it confirms
        // that the step was sent, not only drawn.
        assertEquals(31, speaker.distance);
        Harness.idleFor(200);
        screen.findViewById(R.id.btn_cm_plus).performClick(); // 31 cm is 12.2 in: 1 ft 1 in is 3 cm up
        Harness.idleFor(200);
        await("the inch after", () -> feet(screen).equals("1 ft 1 in"));
        assertEquals(34, speaker.distance);

        View minus = screen.findViewById(R.id.btn_cm_minus);
        touch(minus, MotionEvent.ACTION_DOWN);
        Harness.idleFor(1000);
        assertEquals(33, screen.model.getState().distance); // the held minus's first repeat: 12.99 in
        touch(minus, MotionEvent.ACTION_UP); // letting go is a press: 33 cm is 1 ft 0 in, the inch before is 3 cm down
        Harness.idleFor(200);
        await("the inch before", () -> feet(screen).equals("0 ft 11 in"));
        // 30 cm is 11.81 in; 31 cm would still be 12.2 in, so the drop to 0 ft 11 in needs three
        // centimetres.
        assertEquals(30, speaker.distance);

        screen.findViewById(R.id.toggle_cm_inch).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.text_cm_distance).getVisibility());
        // Switching back shows the same 30 the speaker holds, in centimetres again.
        assertEquals("30", text(screen, R.id.text_cm_distance));
    }

    /** In demo mode the controls redraw the screen themselves. */
    @Test
    public void demoRedrawsOnly() {
        // Demo mode, the demo model and the controller's demo flag are set before the screen
        // exists; the screen is built with no intent and no connect.
        SettingsStore.setDemoMode(Harness.context(), 2);
        SettingsStore.setSelectedDemoModel(Harness.context(), 6);
        new DtaController(Harness.context()).setDemoMode(true);
        SoundEnvironment screen = Robolectric.buildActivity(SoundEnvironment.class).setup().get();
        // In demo the distance starts at 10 instead of the speaker's 30.
        assertEquals("10", text(screen, R.id.text_cm_distance));

        screen.findViewById(R.id.button_call_wall).performClick();
        screen.findViewById(R.id.btn_cm_plus).performClick();
        screen.findViewById(R.id.btn_db_minus).performClick();
        assertEquals(screen.getString(R.string.text_enviromentinfo_wall), text(screen, R.id.wall_option_message));
        // Unlike the connected test, the results are checked at once with no await, because no
        // report comes back: the clicks redraw the screen themselves.
        assertEquals("11", text(screen, R.id.text_cm_distance));
        assertEquals("5", text(screen, R.id.text_wall_speaker));
    }
}
