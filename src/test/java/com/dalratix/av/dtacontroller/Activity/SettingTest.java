/*
 * Covers the settings screen in two set-ups. Live, it is opened from a connected home screen
 * through its button. In demo, it is built on its own after the controller is switched to demo
 * mode. Checks read the views' texts, the intents Robolectric records instead of starting
 * (browser, device picker, device info list, home), and the dialog it shows. Picking a device is
 * simulated by feeding a result back to the screen.
 */
package com.dalratix.av.dtacontroller.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.await;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import app.device.connection.DtaController;
import app.rate.SettingsStore;
import speaker.Speaker;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {

    @After
    public void tearDown() {
        Harness.reset();
    }

    /** The button on the screen opens Setting. */
    static Setting open(Activity from, int button) {
        from.findViewById(button).performClick();
        // The click only records the intent, so Setting is built from it here, carrying whatever
        // extras the calling screen added.
        Intent next = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Setting.class, next).setup().get();
    }

    /** Demo (no speaker): Setting on its own, as the device-free frames need nothing more. */
    private static Setting demoSetting() {
        // Demo mode is set before the activity is built, so Setting already sees it when it
        // creates its views.
        new DtaController(Harness.context()).setDemoMode(true);
        return Robolectric.buildActivity(Setting.class).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Live: the speaker's model and firmware show, and the connect frame disconnects it. */
    @Test
    public void showsConnectedSpeakerAndDisconnects() {
        Speaker speaker = Harness.speaker(2);
        // Live: Setting is opened the way a user reaches it, from the home screen after the
        // speaker has connected.
        Setting setting = open(Harness.connectedHome(), R.id.btn_setting);

        assertEquals("TSX-B232", text(setting, R.id.text_setting_demo));
        assertEquals("1.18", text(setting, R.id.text_version_no)); // the stand-in reports minor 0x12 = 18, shown in decimal
        assertEquals(setting.getString(R.string.text_off), text(setting, R.id.text_setting_clocksync_on));
        // While connected, the connect frame offers disconnect, and tapping it must actually drop
        // the link, which the await confirms.
        assertEquals(setting.getString(R.string.text_disconnect), text(setting, R.id.text_connect_disconnect));

        setting.findViewById(R.id.frame_connect_disconnect).performClick();
        await("the link to drop", () -> !Harness.connected());
    }

    /** The web frame opens the maker's site in a browser. */
    @Test
    public void webFrameOpensSite() {
        Setting setting = demoSetting();
        setting.findViewById(R.id.frame_setting_web).performClick();
        Intent web = shadowOf(setting).getNextStartedActivity();
        // Only the action and the data string are checked; which app would handle the intent is
        // left to the platform.
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("http://www.audio-maker.example/", web.getDataString());
    }

    /** The licence frame shows the shipped font's licence text. */
    @Test
    public void licenceShowsFontLicence() throws Exception {
        Setting setting = demoSetting();
        setting.findViewById(R.id.frame_license).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(setting.getString(R.string.text_license),
                ((TextView) dialog.findViewById(R.id.text_dialog_title)).getText().toString());
        String licence;
        // The expected text is read from the same asset the screen ships; try-with-resources
        // closes the stream even if reading fails.
        try (InputStream in = setting.getAssets().open("font/OFL.txt")) {
            licence = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // The body sits two levels down: a ScrollView as the first child of include_dialog, with
        // the TextView as its first child. Both sides are trimmed, so whitespace at the ends does
        // not count.
        ScrollView content = (ScrollView) ((ViewGroup) dialog.findViewById(R.id.include_dialog)).getChildAt(0);
        TextView body = (TextView) content.getChildAt(0);
        assertEquals(licence.trim(), body.getText().toString().trim());
    }

    /** Six taps on the version text open the device facts list; five do not. */
    @Test
    public void sixTapsOnVersionOpenDeviceInfo() {
        Setting setting = demoSetting();
        View version = setting.findViewById(R.id.text_setting_version);
        for (int i = 0; i < 5; i++) {
            version.performClick();
        }
        // getNextStartedActivity consumes what it returns, so null here means none of the five
        // taps started anything.
        assertNull(shadowOf(setting).getNextStartedActivity());
        version.performClick();
        Intent info = shadowOf(setting).getNextStartedActivity();
        assertEquals(AndroidDeviceInfo.class.getName(), info.getComponent().getClassName());

        AndroidDeviceInfo list = Robolectric.buildActivity(AndroidDeviceInfo.class, info).setup().get();
        // The device info list opens with six rows.
        assertEquals(6, list.getListAdapter().getCount());
    }

    /** Demo: the connect frame opens the device picker; the picked speaker connects and home comes back. */
    @Test
    public void demoConnectFrameConnectsPickedSpeaker() {
        Speaker speaker = Harness.speaker(2);
        Setting setting = demoSetting();
        // In demo mode the model shows inside the text_demo format, and the frame offers connect
        // instead of disconnect.
        assertEquals(setting.getString(R.string.text_demo, "TSX-B232"), text(setting, R.id.text_setting_demo));
        assertEquals(setting.getString(R.string.text_connect), text(setting, R.id.text_connect_disconnect));

        setting.findViewById(R.id.frame_connect_disconnect).performClick();
        Intent pick = shadowOf(setting).getNextStartedActivityForResult().intent;
        assertEquals(DeviceList.class.getName(), pick.getComponent().getClassName());
        // Picking is simulated by handing the picker's result back with the speaker's address
        // under "device_address", as the picker would on RESULT_OK.
        shadowOf(setting).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("device_address", Harness.ADDRESS));
        await("the connection", () -> Harness.connected() && setting.isFinishing());
        assertEquals(Main.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // Connecting leaves demo mode: the stored mode goes to 0, Main is started and Setting
        // finishes. Exactly one 0/2 frame reached the speaker.
        assertEquals(0, SettingsStore.getDemoMode(setting));
        assertEquals(1, speaker.count(0, 2));
    }
}
