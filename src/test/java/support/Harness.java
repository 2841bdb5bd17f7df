/*
 * Static helpers shared by the player tests. speaker attaches a Speaker at ADDRESS and saves that
 * address as the last device, so screens connect to it when they open. await polls a condition
 * while running the main looper and letting socket threads work in real time, failing after 15 s.
 * idleFor advances the looper's clock to fire posted delays. reset stops the static link and
 * replaces DtaController's and BluetoothConnector's static state, so tests call speaker before
 * opening screens and reset in tearDown.
 */
package support;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Looper;
import android.view.View;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import app.device.connection.BluetoothConnector;
import app.device.connection.ConnectionSettings;
import app.device.connection.DtaController;
import com.dalratix.av.dtacontroller.Activity.Main;
import speaker.Speaker;

/** Test helpers: a speaker stand-in at a saved address, waiting on the app's threads, a clean slate. */
public final class Harness {

    /**
     * The one address used for the Speaker and the saved last-device preference.
     */
    public static final String ADDRESS = "00:11:22:33:44:55";

    private Harness() {
    }

    public static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Bluetooth on, a speaker of the model at ADDRESS, and ADDRESS saved as the last device. */
    public static Speaker speaker(int model) {
        bluetooth(true);
        Speaker speaker = Speaker.attach(ADDRESS, model);
        // commit writes synchronously, so the address is stored before any screen starts.
        context().getSharedPreferences("file_connected_address", Context.MODE_PRIVATE).edit()
                .putString("key_connected_address", ADDRESS).commit();
        return speaker;
    }

    public static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
    }

    /** Runs the main looper until the condition holds, while the socket threads work. */
    public static void await(String what, BooleanSupplier condition) {
        // A wall-clock deadline, because the socket threads run in real time.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Runs due main-looper tasks, so messages posted from the socket threads are handled
            // between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // Gives the socket threads real time to make progress.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // A last idle runs the tasks posted as the condition became true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app's posted timers run as if the time had passed. */
    public static void idleFor(long millis) {
        // Runs every task due within the given span of looper time, without real waiting.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Starts the home screen and waits until it has connected to the speaker at ADDRESS and its opening screen is gone. */
    public static Main connectedHome() {
        Speaker speaker = Speaker.at(ADDRESS);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Home counts as ready only when it is connected, the speaker has handshake frames, and
        // the opening layout is hidden.
        await("the handshake", () -> connected() && speaker.count(0, 3) > 0
                && main.openingLayout.getVisibility() != View.VISIBLE);
        return main;
    }

    public static boolean connected() {
        return new DtaController(context()).isBluetoothConnected();
    }

    /** The link and the shared device state are static in the app: each test starts without them. */
    public static void reset() {
        // Reads the private static link through reflection.
        com.dalratix.av.dtacontroller.BlueTooth.BluetoothConnection link = ReflectionHelpers.getStaticField(DtaController.class, "btConnection");
        if (link != null) { // the old link's threads report to a handler that ignores them, not to the next test
            link.setHandler(new android.os.Handler(Looper.getMainLooper()));
            link.stop();
        }
        // Drops every attached Speaker so the next test attaches fresh ones.
        Speaker.detachAll();
        // The link is cleared only after it is stopped and detached above.
        ReflectionHelpers.setStaticField(DtaController.class, "btConnection", null);
        ReflectionHelpers.setStaticField(DtaController.class, "state", new ConnectionSettings());
        DtaController.connecting = false;
        DtaController.discovering = false;
        // Clears BluetoothConnector's static handler as well.
        ReflectionHelpers.setStaticField(BluetoothConnector.class, "handler", null);
    }
}
