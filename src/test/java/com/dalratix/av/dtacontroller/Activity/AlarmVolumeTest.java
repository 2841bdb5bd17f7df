/*
 * Checks the alarm volume screen and its IntelliAlarm sub-screen against a simulated speaker whose
 * alarm volume range is set before connecting. The volume test moves the value with the buttons
 * and the seek bar, and checks that both stay in the speaker's range. Pausing the screen must then
 * store the value and mark the alarms unsent. The IntelliAlarm test covers choosing a curve, the
 * fade-in time limits, and About opening by itself only on first use. press taps one view several
 * times.
 */
package com.dalratix.av.dtacontroller.Activity;

import static com.dalratix.av.dtacontroller.Activity.AlarmTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.ADDRESS;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.dalratix.av.dtacontroller.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import app.rate.SettingsStore;
import speaker.Speaker;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class AlarmVolumeTest {

    @After
    public void tearDown() {
        Harness.reset();
    }

    private static void press(Activity screen, int id, int times) {
        for (int i = 0; i < times; i++) {
            screen.findViewById(id).performClick();
        }
    }

    /** Alarm's Volume opens the alarm volume; bar and buttons stay within the speaker's range (2/5 report). */
    @Test
    public void volumeStaysWithinTheSpeakersAlarmRange() {
        Speaker speaker = Harness.speaker(5);
        // Every limit checked below comes from this 2..30 range.
        speaker.alarmVolumeMin = 2;
        speaker.alarmVolumeMax = 30;
        Harness.connectedHome();
        Alarm alarm = Robolectric.buildActivity(Alarm.class).setup().get();
        alarm.findViewById(R.id.layout_volume).performClick();
        Intent opened = shadowOf(alarm).getNextStartedActivity();
        assertEquals(AlarmVolume.class.getName(), opened.getComponent().getClassName());

        ActivityController<AlarmVolume> screen = Robolectric.buildActivity(AlarmVolume.class, opened).setup();
        AlarmVolume volume = screen.get();
        // The bar's own range is 30 - 10 = 20.
        SeekBar bar = volume.findViewById(R.id.seekBar_alarm_volume);
        assertEquals(20, bar.getMax()); // the bar ends 10 below the ceiling; the buttons reach it
        assertEquals("25", text(volume, R.id.text_alarm_volume)); // the stored default, above the bar
        // The alert image shows at the default of 25.
        assertEquals(View.VISIBLE, volume.findViewById(R.id.img_intellialarm_slider_alert).getVisibility());

        // From 25, five taps reach 30 and the sixth is held at the ceiling.
        press(volume, R.id.btn_alarm_volume_up, 6);
        assertEquals("30", text(volume, R.id.text_alarm_volume));
        // Eleven taps down give 30 - 11 = 19. That is within the bar, so the bar follows, with
        // progress equal to volume.
        press(volume, R.id.btn_alarm_volume_down, 11);
        assertEquals("19", text(volume, R.id.text_alarm_volume));
        assertEquals(19, bar.getProgress());

        bar.setProgress(0); // dragged to the start: held at the speaker's minimum
        assertEquals("2", text(volume, R.id.text_alarm_volume));
        // At the minimum of 2 the alert image is hidden.
        assertEquals(View.INVISIBLE, volume.findViewById(R.id.img_intellialarm_slider_alert).getVisibility());
        // The store and the changed flag are checked only after pause, which is where they are
        // written.
        screen.pause();
        assertEquals(2, SettingsStore.getAlarmVolume(volume, ADDRESS));
        assertTrue(SettingsStore.isAlarmSettingChanged(volume, ADDRESS));
    }

    /** IntelliAlarm: the five fade-in curves, the fade-in time (30..180 s), About once on first use and from Info. */
    @Test
    public void intelliAlarmCurvesFadeInTimeAndAbout() {
        Harness.speaker(5);
        Harness.connectedHome();
        AlarmVolume volume = Robolectric.buildActivity(AlarmVolume.class).setup().get();
        volume.findViewById(R.id.frame_intelliararm).performClick();
        Intent opened = shadowOf(volume).getNextStartedActivity();
        assertEquals(IntelliAlarm.class.getName(), opened.getComponent().getClassName());

        ActivityController<IntelliAlarm> screen = Robolectric.buildActivity(IntelliAlarm.class, opened).setup();
        IntelliAlarm intelli = screen.get();
        // Window focus plus 300 ms of clock lets the screen open About by itself on first use.
        screen.windowFocusChanged(true);
        Harness.idleFor(300);
        assertEquals(AboutIntelliAlarm.class.getName(),
                shadowOf(intelli).getNextStartedActivity().getComponent().getClassName());

        // The default fade-in shows as -3m00s, which is 180 s.
        assertEquals("-3m00s", text(intelli, R.id.text_intellialarm_time));
        intelli.findViewById(R.id.btn_intelli_alarm_preset_c).performClick();
        // The third curve, c, stores 2, and both the graph and the c button switch to c's images.
        assertEquals(2, SettingsStore.getAlarmFadeInCurve(intelli, ADDRESS));
        assertEquals(R.drawable.img_preset_c,
                shadowOf(((ImageView) intelli.findViewById(R.id.img_intellialarm_graph)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.tab_03_on_normal,
                shadowOf(((ImageView) intelli.findViewById(R.id.btn_intelli_alarm_preset_c)).getDrawable()).getCreatedFromResId());

        intelli.findViewById(R.id.btn_intellialarm_up).performClick(); // shorter fade-in
        // One tap takes 180 s to 179 s.
        assertEquals("-2m59s", text(intelli, R.id.text_intellialarm_time));
        ((SeekBar) intelli.findViewById(R.id.seekBar_intellialarm)).setProgress(170);
        assertEquals("-0m30s", text(intelli, R.id.text_intellialarm_time)); // never under 30 s
        // Pausing stores the held 30 s, not what the bar asked for.
        screen.pause();
        assertEquals(30, SettingsStore.getAlarmFadeInTime(intelli, ADDRESS));

        intelli.findViewById(R.id.btn_music_list).performClick(); // Info
        Intent about = shadowOf(intelli).getNextStartedActivity();
        assertEquals(AboutIntelliAlarm.class.getName(), about.getComponent().getClassName());
        AboutIntelliAlarm help = Robolectric.buildActivity(AboutIntelliAlarm.class, about).setup().get();
        assertEquals(help.getString(R.string.text_about_intellialarm), text(help, R.id.txt_title));
        // Back on About finishes it.
        help.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(help.isFinishing());

        // Not on later uses
        ActivityController<IntelliAlarm> again = Robolectric.buildActivity(IntelliAlarm.class, opened).setup();
        // A second IntelliAlarm from the same intent gets the same focus and 300 ms as the first.
        again.windowFocusChanged(true);
        Harness.idleFor(300);
        // Every started intent is drained, and none may be About. An intent without a component
        // does not count as About.
        for (Intent next; (next = shadowOf(again.get()).getNextStartedActivity()) != null; ) {
            assertNotEquals(AboutIntelliAlarm.class.getName(), next.getComponent() == null ? null : next.getComponent().getClassName());
        }
    }
}
