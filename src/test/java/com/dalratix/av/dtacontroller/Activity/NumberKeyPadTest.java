/*
 * Checks the number key pad: it is started with an intent carrying a maximum value and a title
 * resource, its keys are pressed by click calls, and the test reads which keys stay clickable,
 * what the entry text shows and what result the activity finishes with. After each press only the
 * digits that keep the number between 1 and the maximum stay clickable. Enter closes the pad with
 * RESULT_OK and the number under "result_key_input".
 */
package com.dalratix.av.dtacontroller.Activity;

import static com.dalratix.av.dtacontroller.Activity.MusicTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dalratix.av.dtacontroller.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class NumberKeyPadTest {

    /**
     * JUnit calls this even when the test throws, so Harness.reset() runs after every test, pass
     * or fail.
     */
    @After
    public void tearDown() {
        Harness.reset();
    }

    /**
     * performClick runs the key's listener at once on Robolectric's main thread, so the pad's
     * state can be asserted right after each press.
     */
    private static void press(Activity pad, int id) {
        pad.findViewById(id).performClick();
    }

    /** Only keys that keep the number within 1..maximum are enabled; Enter returns the number. */
    @Test
    public void inputStaysWithinOneToTheMaximum() {
        // With a maximum of 25, after "2" only 0..5 stay usable (20..25), and after "25" no digit
        // is usable, since even "0" would make 250.
        Intent intent = new Intent(Harness.context(), NumberKeyPad.class)
                .putExtra("set_max_value", 25).putExtra("set_title", R.string.text_track);
        NumberKeyPad pad = Robolectric.buildActivity(NumberKeyPad.class, intent).setup().get();
        assertEquals(pad.getString(R.string.text_track), text(pad, R.id.txt_title));
        assertFalse(pad.findViewById(R.id.text_plane_0).isClickable()); // no leading zero
        assertFalse(pad.findViewById(R.id.text_plane_ent).isClickable()); // nothing to enter

        press(pad, R.id.text_plane_2);
        assertTrue(pad.findViewById(R.id.text_plane_5).isClickable());
        assertFalse(pad.findViewById(R.id.text_plane_6).isClickable()); // 26 > 25
        press(pad, R.id.text_plane_5);
        assertEquals("25", text(pad, R.id.text_initialize));
        assertFalse(pad.findViewById(R.id.text_plane_0).isClickable()); // 250 > 25
        // CLR must empty the entry, not just a digit: Enter turns unclickable again, and the later
        // 1, 2 yields 12, not 2512 or 212.
        press(pad, R.id.text_plane_CLR);
        assertFalse(pad.findViewById(R.id.text_plane_ent).isClickable());
        press(pad, R.id.text_plane_1);
        press(pad, R.id.text_plane_2);
        press(pad, R.id.text_plane_ent);

        assertTrue(pad.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(pad).getResultCode());
        // The default 0 in getIntExtra would only show if the extra were missing; 0 can never be
        // entered, so it cannot pass by accident.
        assertEquals(12, shadowOf(pad).getResultIntent().getIntExtra("result_key_input", 0));
    }
}
