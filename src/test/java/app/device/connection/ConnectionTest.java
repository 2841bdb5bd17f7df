/*
 * Robolectric tests of how the app connects to a simulated speaker over Bluetooth. They cover a
 * handshake on resume, handshakes for particular models, failures that end in demo mode with the
 * can-not-connect dialog, the Bluetooth-off prompt, menu and background disconnects, and how
 * status reports are read and acked. The static Harness sets up the fake speaker, the Bluetooth
 * state and a connected Main, and await polls a condition until it holds. The helpers read the
 * dialogs Robolectric recorded and count the frames the speaker received.
 */
package app.device.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.await;

import android.app.Dialog;
import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.Activity.Main;
import com.dalratix.av.dtacontroller.Activity.Setting;
import com.dalratix.av.dtacontroller.BlueTooth.BluetoothConnection;
import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.view.ProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import app.rate.SettingsStore;
import speaker.Speaker;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class ConnectionTest {

    /**
     * Harness is used only through static calls, so this reset after every test, passed or failed,
     * keeps a link or speaker from leaking into the next test.
     */
    @After
    public void tearDown() {
        Harness.reset();
    }

    /**
     * The cast is unchecked, so an id that is missing or is not a TextView fails the test with an
     * exception instead of an assertion message.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text the connector put into the dialog's content area. */
    private static String message(View dialog) {
        // Relies on the message TextView being the first child of the dialog's include_dialog
        // area.
        return ((TextView) ((ViewGroup) dialog.findViewById(R.id.include_dialog)).getChildAt(0)).getText().toString();
    }

    /** The dialog the connector showed last (CustomDialog builds an AlertDialog). */
    private static View lastDialog() {
        // Fails unless the newest dialog is still showing. Its decor view lets callers find the
        // custom title and buttons by id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("a dialog", dialog);
        assertTrue(dialog.isShowing());
        return dialog.getWindow().getDecorView();
    }

    private static ProgressDialog progressDialog() {
        // Returns the first ProgressDialog ever shown, even one already dismissed, or null if none
        // was shown. Callers that call isShowing on the result depend on restoredMain having
        // already proved that one exists.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof ProgressDialog) {
                return (ProgressDialog) dialog;
            }
        }
        return null;
    }

    /** Main as Android restores it: the opening overlay is gone, so the connector shows its progress dialog. */
    private static Main restoredMain() {
        // setup(bundle) creates Main, restores its instance state from the empty Bundle and
        // resumes it, all before the progress dialog is checked.
        Main main = Robolectric.buildActivity(Main.class).setup(new Bundle()).get();
        assertNotNull("progress dialog shown", progressDialog());
        return main;
    }

    private static int errorDialogs() {
        int n = 0;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Counts only AlertDialogs that are still showing; dismissed ones add nothing.
            n += dialog instanceof AlertDialog && dialog.isShowing() ? 1 : 0;
        }
        return n;
    }

    /** The attempt ended in demo mode with the "can not connect" dialog and no progress dialog. */
    private static void assertCanNotConnect(Main main) {
        // Exactly one error dialog must be showing, so a second failure report in the same attempt
        // fails the test.
        assertEquals("one error dialog", 1, errorDialogs());
        View dialog = lastDialog();
        assertEquals(main.getString(R.string.text_can_not_connect_title), text(dialog, R.id.text_dialog_title));
        assertEquals(main.getString(R.string.text_can_not_connect_message), message(dialog));
        assertFalse(progressDialog().isShowing());
        // Each assertion here builds a new DtaController over Main, so the tests depend on every
        // controller reading the same shared mode and connection state.
        assertTrue(new DtaController(main).isDemoMode());
    }

    /** Resume connects to the saved speaker, the handshake ends in onConnected and Main shows it. */
    @Test
    public void connectsToSavedSpeakerOnResume() {
        Speaker speaker = Harness.speaker(6);
        Main main = Harness.connectedHome();
        assertEquals(6, new DtaController(main).getState().connectedModel);
        // The speaker must count (0, 2) exactly once, so a request repeated during the handshake
        // fails this check.
        assertEquals(1, speaker.count(0, 2));
        // The address and the model are saved in two separate preference files. The defaults null
        // and -1 make a missing save fail the equality check.
        assertEquals(Harness.ADDRESS, main.getSharedPreferences("file_connected_address", 0)
                .getString("key_connected_address", null));
        assertEquals(6, main.getSharedPreferences("file_connected_model", 0).getInt("key_connected_model", -1));
        assertEquals("LSX-700", ((TextView) main.findViewById(R.id.text_device)).getText().toString());
        assertEquals(main.getString(R.string.text_smarttimer),
                ((TextView) main.findViewById(R.id.text_clock)).getText().toString());
        // This is the one check that waits, because the weekday clock may still be on its way when
        // the other assertions run.
        await("the clock with weekday", () -> speaker.count(32, 1) > 0);
    }

    /** A non-wireless speaker gets the short device info, the IntelliAlarm layout and the clock without weekday. */
    @Test
    public void connectsToNonWirelessSpeaker() {
        Speaker speaker = Harness.speaker(5);
        // Clock sync is switched on for this address before Main starts, so the zero count for
        // (32, 1) below holds even with sync enabled.
        SettingsStore.setClockSync(Harness.context(), Harness.ADDRESS, true);
        Main main = restoredMain();

        // The test waits for both the link and the speaker's count for (0, 4) before it expects
        // the progress dialog to be closed.
        await("the handshake", () -> Harness.connected() && speaker.count(0, 4) > 0);
        assertFalse(progressDialog().isShowing());
        assertEquals("ISX-B820", text(main.getWindow().getDecorView(), R.id.text_device));
        assertEquals(main.getString(R.string.text_intellialarm), text(main.getWindow().getDecorView(), R.id.text_clock));
        assertEquals(0, speaker.count(32, 1));
        // the reports only this family sends: alarm volume range and level, CD and USB media
        ConnectionSettings state = new DtaController(main).getState();
        assertEquals(30, state.alarmVolumeMax);
        assertEquals(10, state.alarmVolume);
        assertEquals(6, state.pageIndex);
        assertEquals(7, state.menuIndex);
        // All six flags are checked in one assertTrue, so a failure does not say which flag was
        // wrong.
        assertTrue(!state.busy && state.connecting && state.paused && state.enabled && state.active && state.ready);
    }

    /** A speaker that connects but never answers: the 10 s init timeout ends the attempt. */
    @Test
    public void silentSpeakerTimesOut() {
        Speaker speaker = Harness.speaker(6);
        // Turning answers off is the only change from the normal path; the link must still come up
        // below.
        speaker.answers = false;
        Main main = restoredMain();

        await("the link", Harness::connected);
        Harness.idleFor(10000); // the init timeout closes the link; its lost-link report ends the attempt
        await("the lost-link report", () -> errorDialogs() > 0);
        // The extra half second runs on wall-clock time. It gives a second failure report time to
        // show a second dialog before assertCanNotConnect demands exactly one.
        long settle = System.currentTimeMillis() + 500;
        await("any further report", () -> System.currentTimeMillis() > settle);
        assertCanNotConnect(main);
        assertFalse(Harness.connected());
    }

    /** No speaker in range: the socket is refused and the attempt ends. */
    @Test
    public void refusedSocketEndsTheAttempt() {
        Harness.speaker(6);
        // The speaker is created and then every speaker is detached, so nothing is left at the
        // address to accept the socket.
        Speaker.detachAll();
        Main main = restoredMain();

        // The closing of the progress dialog is the sign that the attempt has ended.
        await("the error", () -> !progressDialog().isShowing());
        assertCanNotConnect(main);
        assertFalse(Harness.connected());
    }

    /** Bluetooth off: neither the socket nor its retry can be made, and the link reports the failure and stops. */
    @Test
    public void unmadeSocketReportsTheFailure() {
        Harness.bluetooth(false);
        List<Integer> messages = new ArrayList<>();
        // Tests BluetoothConnection directly, without Main. A main-looper Handler records each
        // message's what code so the test can check them.
        BluetoothConnection link = new BluetoothConnection(Harness.context(),
                new Handler(Looper.getMainLooper(), message -> messages.add(message.what)));
        link.connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(Harness.ADDRESS));
        // Waits for what code 5, which the await labels as the failure.
        await("the failure", () -> messages.contains(5));
        // The state is read only after the failure message, so it checks where the link ended up.
        assertEquals(1, link.getState());
    }

    /** A model outside the connectable list (TSX-132) ends the handshake in the "can not connect" error. */
    @Test
    public void unlistedModelIsRefused() {
        Speaker speaker = Harness.speaker(1);
        Main main = restoredMain();

        await("the error", () -> !progressDialog().isShowing());
        // The speaker counts (0, 3) exactly once, so the handshake got that far before the model
        // was refused.
        assertEquals(1, speaker.count(0, 3));
        assertCanNotConnect(main);
    }

    /** Bluetooth off: the prompt's Setup opens the Bluetooth settings (request 2); back with it on, Main connects. */
    @Test
    public void bluetoothOffPromptOpensSettings() {
        Harness.bluetooth(false);
        // Uses plain setup() without a saved Bundle; with Bluetooth off, the first dialog must be
        // the connect prompt.
        ActivityController<Main> home = Robolectric.buildActivity(Main.class).setup();
        Main main = home.get();

        View dialog = lastDialog();
        assertEquals(main.getString(R.string.text_connect), text(dialog, R.id.text_dialog_title));
        // Clicking the positive button must open the Bluetooth settings for a result and must not
        // switch on demo mode.
        dialog.findViewById(R.id.btn_positive).performClick();
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.settings.BLUETOOTH_SETTINGS", started.intent.getAction());
        assertEquals(2, started.requestCode);
        assertFalse(new DtaController(main).isDemoMode());

        // The speaker appears only after the settings screen was opened, so the connection below
        // can only come from the return to Main.
        Speaker speaker = Harness.speaker(6);
        // The result is RESULT_CANCELED with no data, so Main must connect on resume whatever the
        // result code.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        home.resume(); // back from the settings (no pause here: Robolectric spins on Main's restarted background animation)
        await("the handshake", () -> Harness.connected() && speaker.count(0, 3) > 0);
    }

    /** Bluetooth off: the prompt's Demo switches to demo mode and Main shows it. */
    @Test
    public void bluetoothOffPromptDemo() {
        Harness.bluetooth(false);
        Main main = Robolectric.buildActivity(Main.class).setup().get();

        // After the negative button is clicked, demo mode must be on at once, with the demo
        // message in the newest dialog.
        lastDialog().findViewById(R.id.btn_negative).performClick();
        assertTrue(new DtaController(main).isDemoMode());
        assertEquals(main.getString(R.string.text_demo_message), message(lastDialog()));
    }

    /** The app's acks of a report (cat, cmd) that the speaker received. */
    private static int acks(Speaker speaker, int cat, int cmd) {
        int n = 0;
        for (byte[] f : speaker.received()) {
            // An ack is matched as exactly the five bytes 0, 0, cat, cmd, 0; frames of any other
            // length or content are not counted.
            if (f.length == 5 && f[0] == 0 && f[1] == 0 && f[2] == cat && f[3] == cmd && f[4] == 0) {
                n++;
            }
        }
        return n;
    }

    /** Main's menu offers the action that fits the link. */
    private static void assertMenuOffers(Main main, boolean connect) {
        // Inflates the real option menu into a RoboMenu and runs Main's onPrepareOptionsMenu, so
        // the enabled flags follow Main's current link.
        Menu menu = new RoboMenu(main);
        main.getMenuInflater().inflate(R.menu.option_menu, menu);
        main.onPrepareOptionsMenu(menu);
        // Exactly one of connect and disconnect must be enabled at a time.
        assertEquals(connect, menu.findItem(R.id.optionmenu_connect).isEnabled());
        assertEquals(!connect, menu.findItem(R.id.optionmenu_disconnect).isEnabled());
    }

    /** Disconnect from Main's menu drops the link, and the menu then offers to connect. */
    @Test
    public void menuDisconnectDropsTheLink() {
        Speaker speaker = Harness.speaker(6);
        Main main = Harness.connectedHome();
        assertMenuOffers(main, false);

        // The link must be gone straight after the click, with no await in between.
        shadowOf(main).clickMenuItem(R.id.optionmenu_disconnect);
        assertFalse(Harness.connected());
        assertMenuOffers(main, true);
    }

    /** A paused screen drops the link 5 s later, unless the next screen resumes first; back in front, it connects again. */
    @Test
    public void backgroundDisconnectAfterPause() {
        Speaker speaker = Harness.speaker(6);
        ActivityController<Main> home = Robolectric.buildActivity(Main.class).setup();
        await("the handshake", () -> Harness.connected() && speaker.count(0, 3) > 0);

        // Setting resumes before the 5000 ms pass, so the link must still be up once they have
        // passed.
        home.pause();
        ActivityController<Setting> setting =
                Robolectric.buildActivity(Setting.class).setup();
        Harness.idleFor(5000);
        assertTrue("the resume cancelled the timeout", Harness.connected());

        setting.pause();
        // After Setting pauses, the link is still up at 4900 ms and must drop once the remaining
        // 100 ms pass, which fixes the delay at 5000 ms.
        Harness.idleFor(4900);
        assertTrue(Harness.connected());
        Harness.idleFor(100);
        Harness.await("the link to drop", () -> !Harness.connected());

        setting.resume();
        // The speaker's count for (0, 3) must go above 1, so the resume runs a second handshake
        // instead of keeping the first.
        await("the second handshake", () -> Harness.connected() && speaker.count(0, 3) > 1);
    }

    /** Status reports land in the shared state, reach the listeners, and each gets its ack. */
    @Test
    public void statusReportsAreDecodedAndAcked() {
        Speaker speaker = Harness.speaker(9);
        // Each value set here is reported by the fake speaker, and the assertions below expect it
        // in ConnectionSettings. For example, volume 17 with volumeMax 50, mute 2 read as muted,
        // charging 1 read as charging, and autoDisconnect 1 saved in SettingsStore.
        speaker.volumeMax = 50;
        speaker.volume = 17;
        speaker.mute = 2;
        speaker.eqLow = -2;
        speaker.eqMid = 1;
        speaker.eqHigh = 3;
        speaker.battery = 9;
        speaker.charging = 1;
        speaker.brightness = 12;
        speaker.lightMax = 16;
        speaker.autoDisconnect = 1;
        Main main = Harness.connectedHome();

        ConnectionSettings state = new DtaController(main).getState();
        assertTrue(state.musicOn);
        assertEquals(0, state.volumeMin);
        assertEquals(50, state.volumeMax);
        assertEquals(17, state.volume);
        assertTrue(state.muted);
        assertTrue(state.active && state.ready && !state.busy && !state.connecting);
        assertEquals(8, state.source);
        assertEquals(-2, state.eqLow);
        assertEquals(1, state.eqMid);
        assertEquals(3, state.eqHigh);
        assertEquals(9, state.batteryLevel);
        assertTrue(state.charging);
        assertTrue(state.lightOn);
        assertEquals(12, state.lightBrightness);
        assertEquals(16, state.lightRangeMax);
        // The timer maxima must equal volumeMax 50 and lightMax 16, so the timer ranges follow the
        // reported ranges.
        assertEquals(50, state.timerVolumeMax);
        assertEquals(16, state.timerBrightnessMax);
        assertTrue(SettingsStore.isBluetoothAutoDisconnect(main, Harness.ADDRESS));
        // Main is the battery listener: LSX-70 shows the charging battery
        ImageView battery = main.findViewById(R.id.img_battery);
        assertEquals(View.VISIBLE, battery.getVisibility());
        assertEquals(R.drawable.ic_battery_charging, shadowOf(battery.getDrawable()).getCreatedFromResId());

        // Each listed (cat, cmd) report must get exactly one ack. A missing or doubled ack fails
        // with the pair in the message.
        int[][] reports = {{1, 1}, {1, 2}, {1, 3}, {1, 4}, {1, 5}, {1, 6}, {1, 7}, {16, 16}, {32, 2}, {33, 16},
                {33, 17}, {34, 5}, {34, 6}, {35, 1}, {35, 2}, {35, 4}, {0, 3}};
        for (int[] r : reports) {
            assertEquals("ack of " + r[0] + "/" + r[1], 1, acks(speaker, r[0], r[1]));
        }
        assertEquals("device info is answered by the host info, not acked", 0, acks(speaker, 0, 1));

        // A report after the handshake reaches the playback listener of the screen in front
        final int[] volume = {-1};
        DtaController remote = new DtaController(main);
        // Only onVolumeChanged records anything, storing the volume it is given; the other
        // listener methods do nothing.
        remote.setPlaybackListener(new ControlListener() {
            public void onVolumeChanged(int v, int min, boolean mute) { volume[0] = v; }
            public void onRepeatChanged(int source, int repeat) { }
            public void onShuffleChanged(int source, int shuffle) { }
            public void onSourceChanged(int source) { }
            public void onMediaStatusChanged(int source, int status) { }
            public void onTrackChanged(int track) { }
        });
        // After startConnection, a volume-up key must lead the speaker to report 18, one above 17,
        // and both the listener and the shared state must show it.
        remote.startConnection();
        remote.sendRemoteKey(RemoteKey.DCP_RMC_KEY_VOLUME_UP);
        await("the volume report", () -> volume[0] == 18);
        assertEquals(18, state.volume);
        // This second volume report brings the acks for (1, 3) to 2: one from the handshake and
        // one now.
        await("its ack", () -> acks(speaker, 1, 3) == 2);
    }
}
