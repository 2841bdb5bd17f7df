/*
 * Checks how a speaker's battery reports reach the screens. A fake Speaker from Harness answers
 * the connection, and its battery(level, charging) call pushes a report. The tests then poll with
 * Harness.await until Main's icon, Setting's progress bar or the low-battery alert dialog shows
 * it. Reports arrive asynchronously, so every check that follows a report waits on a condition
 * instead of asserting at once.
 */
package com.dalratix.av.dtacontroller.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.await;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.rate.SettingsStore;
import speaker.Speaker;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class BatteryTest {

    @After
    public void tearDown() {
        Harness.reset();
    }

    /**
     * Identifies the drawable by the resource id Robolectric recorded when it was created, so the
     * result can be compared with R.drawable constants.
     */
    private static int icon(Main main) {
        return shadowOf(((ImageView) main.findViewById(R.id.img_battery)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Counts every dialog ever shown that has the battery-alert title, not only the visible ones.
     * A count that does not grow therefore means no new alert was raised.
     */
    private static int alerts() {
        int n = 0;
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            TextView title = d.findViewById(R.id.text_dialog_title);
            if (title != null && title.getText().toString().equals(
                    Harness.context().getString(R.string.text_battery_row_alert))) {
                n++;
            }
        }
        return n;
    }

    /** Home's battery icon shows the LSX-70's level, then the charging icon when it reports charging. */
    @Test
    public void homeIconFollowsTheSpeaker() throws Exception {
        Speaker speaker = Harness.speaker(9);
        Main main = Harness.connectedHome();
        assertEquals(View.VISIBLE, main.findViewById(R.id.img_battery).getVisibility());
        assertEquals(R.drawable.ic_battery_less, icon(main));

        speaker.battery(3, 1);
        await("the charging icon", () -> icon(main) == R.drawable.ic_battery_charging);
    }

    /** Setting's bar shows the level, runs while the speaker charges and settles on the level when it stops. */
    @Test
    public void settingBarAnimatesWhileCharging() throws Exception {
        Speaker speaker = Harness.speaker(9);
        // Charging is set before Setting opens, so the bar starts in its running state.
        speaker.charging = 1;
        Setting setting = SettingTest.open(Harness.connectedHome(), R.id.btn_setting);
        ProgressBar bar = setting.findViewById(R.id.bar_battery);
        assertEquals(View.VISIBLE, setting.findViewById(R.id.frame_battery_status).getVisibility());
        assertEquals(200, bar.getMax());

        await("the bar to run past the level", () -> bar.getProgress() > 100);
        speaker.battery(3, 0);
        long stopped = System.currentTimeMillis(); // the runner ends within one 400 ms pause
        // The bar must still read 60 more than a second after charging stopped. That rules out
        // catching it while it passes 60 mid-run; with a max of 200, level 3 settles at 60.
        await("the bar to stay on the level", () -> System.currentTimeMillis() - stopped > 1000 && bar.getProgress() == 60);
    }

    /** Level 1: the alert shows unless charging, and not once Setting's alert box is switched off. */
    @Test
    public void lowBatteryAlertAndItsSetting() throws Exception {
        Speaker speaker = Harness.speaker(9);
        // Starting at level 1 while charging must raise no alert; the report that follows turns
        // charging off.
        speaker.battery = 1;
        speaker.charging = 1;
        Main main = Harness.connectedHome();
        assertEquals(0, alerts());

        speaker.battery(1, 0);
        await("the alert", () -> alerts() == 1);

        Setting setting = SettingTest.open(main, R.id.btn_setting);
        CheckBox box = setting.findViewById(R.id.chk_battery_alert);
        assertTrue(box.isChecked());
        // Tapping the frame, not the checkbox, toggles the box and the stored setting together.
        setting.findViewById(R.id.frame_battery_alert).performClick();
        assertFalse(box.isChecked());
        assertFalse(SettingsStore.isBatteryAlertEnabled(setting));
        int shown = alerts();
        // Counts the 0/0 acks before the next report. A new ack marks the point where the app has
        // handled that report, so the alert count can then be compared safely.
        int acks = speaker.count(0, 0);
        speaker.battery(1, 0);
        await("the report's ack", () -> speaker.count(0, 0) > acks);
        assertEquals(shown, alerts());
    }
}
