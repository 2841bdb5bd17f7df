/*
 * Tests ConnectSetup, the screen of Bluetooth connection options, in live and demo modes. In live
 * mode it reaches the screen through Main and Setting with a fake Speaker of model 6 and checks
 * that the boxes mirror the speaker's settings. It then taps each option and waits until the
 * speaker's report flips the box, checking the bytes sent and the value stored for the address. In
 * demo mode a tap only toggles the box on screen, and a demo model without these options makes the
 * screen finish as soon as it is created.
 */
package com.dalratix.av.dtacontroller.Activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.await;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.dalratix.av.dtacontroller.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.device.connection.DtaController;
import app.rate.SettingsStore;
import speaker.Speaker;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class ConnectSetupTest {

    @After
    public void tearDown() {
        Harness.reset();
    }

    /** Setting's Bluetooth frame opens ConnectSetup. */
    private static ConnectSetup open(Main main) {
        Setting setting = SettingTest.open(main, R.id.btn_setting);
        // Checking visibility first makes a hidden frame fail here rather than later at the intent
        // check.
        assertEquals(View.VISIBLE, setting.findViewById(R.id.set_bluetooth_auto).getVisibility());
        setting.findViewById(R.id.set_bluetooth_auto).performClick();
        Intent intent = shadowOf(setting).getNextStartedActivity();
        assertEquals(ConnectSetup.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ConnectSetup.class, intent).setup().get();
    }

    private static boolean checked(ConnectSetup setup, int id) {
        return ((CheckBox) setup.findViewById(id)).isChecked();
    }

    /** Live (LSX-700): the boxes show the speaker's settings; a tap is sent, stored, and shown by the report. */
    @Test
    public void optionsFollowTheSpeaker() {
        Speaker speaker = Harness.speaker(6);
        Main main = Harness.connectedHome();
        ConnectSetup setup = open(main);

        assertTrue(checked(setup, R.id.chk_bluetooth_auto));
        assertFalse(checked(setup, R.id.chk_bluetooth_autodis));
        assertFalse(checked(setup, R.id.chk_bluetooth_standby));

        setup.findViewById(R.id.set_bluetooth_autodis).performClick();
        // The box changes on the speaker's report, not on the tap, so the test waits for it
        // instead of asserting.
        await("the auto-disconnect report", () -> checked(setup, R.id.chk_bluetooth_autodis));
        // Auto-disconnect is sent as 33/16 with payload {1, 1}, and standby as 33/17 with {1}.
        assertArrayEquals(new byte[] {1, 1}, speaker.lastSent(33, 16));
        assertTrue(SettingsStore.isBluetoothAutoDisconnect(setup, Harness.ADDRESS));

        setup.findViewById(R.id.set_bluetooth_standby).performClick();
        await("the standby report", () -> checked(setup, R.id.chk_bluetooth_standby));
        assertArrayEquals(new byte[] {1}, speaker.lastSent(33, 17));
        assertTrue(SettingsStore.isBluetoothStandby(setup, Harness.ADDRESS));
    }

    /** Demo B with LSX-700: taps only toggle the boxes; a model without the options closes the screen. */
    @Test
    public void demoTogglesLocally() {
        SettingsStore.setDemoMode(Harness.context(), 2);
        SettingsStore.setSelectedDemoModel(Harness.context(), 6);
        new DtaController(Harness.context()).setDemoMode(true);
        ConnectSetup setup = open(Robolectric.buildActivity(Main.class).setup().get());

        // Reads the box first, so the check holds whatever state the demo starts in.
        boolean before = checked(setup, R.id.chk_bluetooth_standby);
        setup.findViewById(R.id.set_bluetooth_standby).performClick();
        assertEquals(!before, checked(setup, R.id.chk_bluetooth_standby));
        assertFalse(setup.isFinishing());

        // Switching the stored demo model to 9 and building a fresh screen covers the other case:
        // the screen finishes at once.
        SettingsStore.setSelectedDemoModel(Harness.context(), 9);
        assertTrue(Robolectric.buildActivity(ConnectSetup.class).setup().get().isFinishing());
    }
}
