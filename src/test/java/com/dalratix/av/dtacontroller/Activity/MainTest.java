/*
 * Checks the home screen's routing. On a first start with Bluetooth on, it starts the device
 * picker for a result and keeps the opening screen up. With a connected speaker its clock, remote
 * and setting buttons open that family's screens. In demo mode the stored demo type picks the
 * family instead. The tap helper returns the intent each click started, and tearDown resets the
 * Harness between tests.
 */
package com.dalratix.av.dtacontroller.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.device.connection.DtaController;
import app.rate.SettingsStore;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class MainTest {

    @After
    public void tearDown() {
        Harness.reset();
    }

    private static Main start() {
        // Each call builds and resumes a fresh Main, with nothing carried over from an earlier
        // instance.
        return Robolectric.buildActivity(Main.class).setup().get();
    }

    private static Intent tap(Main main, int id) {
        main.findViewById(id).performClick();
        // getNextStartedActivity takes the intent off Robolectric's queue, so each call returns
        // the activity started since the last one.
        return shadowOf(main).getNextStartedActivity();
    }

    /** The first start shows the version, keeps the opening screen up and asks for a device. */
    @Test
    public void startsAndAsksForADevice() {
        Harness.bluetooth(true);
        Main main = start();

        assertEquals("Version 2.5", ((TextView) main.findViewById(R.id.version)).getText().toString());
        // The device list is started for a result, which the opening screen waits on.
        Intent picker = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(DeviceList.class.getName(), picker.getComponent().getClassName());
        assertEquals(View.VISIBLE, main.openingLayout.getVisibility());
        // While the opening screen is up, Back is consumed (onKeyUp returns true) and the app
        // keeps running.
        assertTrue(main.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(main.isFinishing());
    }

    /** A connected wireless speaker opens the smart timer and the light/music remote. */
    @Test
    public void opensTheScreensOfTheConnectedFamily() {
        Harness.speaker(9);
        Main main = Harness.connectedHome();

        assertEquals(EditAlarmB700.class.getName(), tap(main, R.id.btn_clock).getComponent().getClassName());
        // The remote and setting buttons are each tapped on a fresh Main from start(), not on the
        // connected one.
        assertEquals(RemoteForB700Slide.class.getName(), tap(start(), R.id.btn_remocon).getComponent().getClassName());
        assertEquals(Setting.class.getName(), tap(start(), R.id.btn_setting).getComponent().getClassName());
        // A full press and release of Back on the connected home screen finishes it, unlike Back
        // on the opening screen.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertTrue(main.isFinishing());
    }

    /** In demo mode the demo type picks the family, whatever the stored model. */
    @Test
    public void demoTypeDecidesTheScreens() {
        SettingsStore.setDemoMode(Harness.context(), 1);
        // Demo mode is set both in SettingsStore and on a DtaController before Main starts, so
        // Main comes up already in demo mode.
        new DtaController(Harness.context()).setDemoMode(true);
        Main main = start();

        // Demo type 1 labels the clock button text_intellialarm and routes to Alarm and Music
        // rather than the wireless family's screens.
        assertEquals(main.getString(R.string.text_intellialarm),
                ((TextView) main.findViewById(R.id.text_clock)).getText().toString());
        assertEquals(Alarm.class.getName(), tap(main, R.id.btn_clock).getComponent().getClassName());
        assertEquals(Music.class.getName(), tap(start(), R.id.btn_remocon).getComponent().getClassName());
    }
}
