/*
 * Drives the option screen the way the app reaches it. Music is launched against a simulated
 * speaker, its option button's intent is captured, Music is paused, and an Option activity is
 * built from that intent. Taps on Option are then checked two ways: on the redrawn icon and text,
 * and in the key frames the speaker recorded. The speaker answers asynchronously, so every check
 * waits with await instead of asserting at once.
 */
package com.dalratix.av.dtacontroller.Activity;

import static com.dalratix.av.dtacontroller.Activity.MusicTest.awaitKeys;
import static com.dalratix.av.dtacontroller.Activity.MusicTest.icon;
import static com.dalratix.av.dtacontroller.Activity.MusicTest.tap;
import static com.dalratix.av.dtacontroller.Activity.MusicTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.await;

import android.content.Intent;

import com.dalratix.av.dtacontroller.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import speaker.Speaker;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class OptionTest {

    @After
    public void tearDown() {
        Harness.reset();
    }

    /** Power and sleep keys reach the speaker; its power and sleep reports redraw the icon and text. */
    @Test
    public void powerAndSleepFollowTheSpeaker() {
        Speaker speaker = Harness.speaker(5);
        ActivityController<Music> remote = MusicTest.launch(speaker);
        remote.get().findViewById(R.id.btn_option).performClick();
        // Robolectric only records a started activity and does not launch it, so the test builds
        // Option from the recorded intent itself, which keeps any extras Music put in.
        Intent intent = shadowOf(remote.get()).getNextStartedActivity();
        remote.pause();
        Option option = Robolectric.buildActivity(Option.class, intent).setup().get();
        assertEquals(R.drawable.nav_power_on, icon(option, R.id.img_power));

        tap(option, R.id.btn_option_power);
        // The icon changes only after the speaker reports back, so a plain assert right after the
        // tap could run too early.
        await("power off", () -> icon(option, R.id.img_power) == R.drawable.nav_power_off);
        tap(option, R.id.btn_option_sleep);
        await("sleep 30", () -> option.getString(R.string.text_sleep_30)
                .equals(text(option, R.id.text_option_sleep_value)));
        // The recorded keys are compared as one string, which fixes both the frames sent and their
        // order: power's pair first, then sleep's.
        awaitKeys(speaker, "[1/1, 0/1, 1/2, 0/2]");
    }
}
