/*
 * Tests A2dpStateChangeReceiver. It checks that the manifest routes four Bluetooth broadcasts to
 * the receiver. It checks that A2DP state changes are recorded in the "file_connection_a2dp"
 * preferences: a flag and the connect time, with the time going to −1 on disconnect. It checks
 * that a DtaController connect holds back until five seconds have passed since a recent A2DP
 * connection. Broadcasts are sent through the context and the main looper is idled, so the
 * manifest receiver has run before the preferences are read.
 */
package com.dalratix.av.dtacontroller.BlueTooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.await;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.device.connection.DtaController;
import speaker.Speaker;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class A2dpStateChangeReceiverTest {

    @After
    public void tearDown() {
        Harness.reset();
    }

    private static SharedPreferences a2dp() {
        // The same preference file the receiver writes.
        return Harness.context().getSharedPreferences("file_connection_a2dp", Context.MODE_PRIVATE);
    }

    private static void a2dpState(int state) {
        Harness.context().sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(BluetoothProfile.EXTRA_STATE, state));
        // Idling runs the receiver now; without it the assertions would read the old values.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The manifest registers the receiver for its four actions; A2DP connect saves the time, disconnect clears it. */
    @Test
    public void manifestReceiverTracksTheA2dpConnection() {
        for (String action : new String[]{BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED,
                BluetoothDevice.ACTION_ACL_CONNECTED, BluetoothDevice.ACTION_ACL_DISCONNECTED,
                BluetoothAdapter.ACTION_STATE_CHANGED}) {
            boolean registered = false;
            // The receiver must be among those resolved for every one of the four actions, and the
            // failing action is the message.
            for (ResolveInfo info : Harness.context().getPackageManager().queryBroadcastReceivers(new Intent(action), 0)) {
                registered |= A2dpStateChangeReceiver.class.getName().equals(info.activityInfo.name);
            }
            assertTrue(action, registered);
        }

        // The stored time must lie between this moment and the check, so it is the broadcast's
        // time.
        long before = System.currentTimeMillis();
        a2dpState(BluetoothProfile.STATE_CONNECTED);
        assertTrue(a2dp().getBoolean("key_connected_boolean", false));
        long time = a2dp().getLong("key_connected_time", -1);
        assertTrue(time >= before && time <= System.currentTimeMillis());

        a2dpState(BluetoothProfile.STATE_DISCONNECTED);
        assertFalse(a2dp().getBoolean("key_connected_boolean", true));
        // A default of 0 still reads −1, so disconnect stores −1 rather than removing the key.
        assertEquals(-1, a2dp().getLong("key_connected_time", 0));
    }

    /** ConnectThread waits out the rest of 5 s after a recent A2DP connection, then connects. */
    @Test
    public void connectWaitsOutARecentA2dpConnection() {
        Speaker speaker = Harness.speaker(6);
        long start = System.currentTimeMillis();
        // the audio link came up 4 s ago: up to 1 s remains to wait
        A2dpStateChangeReceiver.saveConnectionState(Harness.context(), start - 4000, true);

        // A fresh controller: startConnection first, then the connect to the speaker's address.
        DtaController controller = new DtaController(Harness.context());
        controller.startConnection();
        controller.connectTo(Harness.ADDRESS);
        // The link is done once the speaker has received a 0/2 frame.
        await("the link", () -> Harness.connected() && speaker.count(0, 2) > 0);
        // only a thread that waits stamps the time it waited from (the next attempt measures from there)
        assertTrue(a2dp().getLong("key_connected_time", -1) >= start);
    }
}
