/*
 * Covers the device picker and how Main uses it. DeviceList is fed through Robolectric's Bluetooth
 * shadows. Bonded devices set on the default adapter fill the paired list. ACTION_FOUND and
 * ACTION_DISCOVERY_FINISHED broadcasts, delivered by idling the main looper, fill the found list
 * and end the scan. Tapping a row finishes the picker with that row's address under
 * "device_address". Main receives the result for request code 1, then connects and saves the
 * address; a cancelled result sends Main into demo mode instead.
 */
package com.dalratix.av.dtacontroller.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static support.Harness.await;

import android.app.Activity;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import app.device.connection.DtaController;
import speaker.Speaker;
import support.Harness;

@RunWith(RobolectricTestRunner.class)
public class DeviceListTest {

    /**
     * An address distinct from Harness.ADDRESS, used for the device a scan discovers.
     */
    private static final String FOUND = "00:AA:BB:CC:DD:EE";

    @After
    public void tearDown() {
        Harness.reset();
    }

    /**
     * Builds a shadow device with the name and bond state the list reads. The bond state decides
     * whether a found device may join the found list.
     */
    private static BluetoothDevice device(String address, String name, int bond) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        shadowOf(device).setBondState(bond);
        return device;
    }

    /**
     * The broadcast is queued on the main looper, so idling the looper is what delivers the device
     * to the receiver before the test reads the list.
     */
    private static void found(DeviceList list, BluetoothDevice device) {
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Compares rows by the adapter item's text, which for a device is its name, a newline and its
     * address.
     */
    private static String row(ListView list, int position) {
        return list.getAdapter().getItem(position).toString();
    }

    /** Taps a row as the user does: the list's click listener gets the row's view. */
    private static void tap(ListView list, int position) {
        // Builds the row with getView first, so the click listener gets a real row view, as it
        // would on screen.
        View view = list.getAdapter().getView(position, null, list);
        list.performItemClick(view, position, list.getAdapter().getItemId(position));
    }

    /** Paired devices are listed, Scan adds unbonded ones once, and a tap returns the address. */
    @Test
    public void listsPairedAndFoundDevicesAndReturnsTheTappedOne() {
        Harness.bluetooth(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(
                device(Harness.ADDRESS, "LSX-700", BluetoothDevice.BOND_BONDED)));
        DeviceList list = Robolectric.buildActivity(DeviceList.class).setup().get();
        ListView paired = list.findViewById(R.id.paired_devices);
        ListView found = list.findViewById(R.id.new_devices);
        assertEquals(1, paired.getAdapter().getCount());
        assertEquals("LSX-700\n" + Harness.ADDRESS, row(paired, 0));

        list.findViewById(R.id.button_scan).performClick();
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
        assertEquals(View.VISIBLE, list.findViewById(R.id.progressBar_devicelist).getVisibility());
        // The same unbonded device is found twice and the bonded one once. Only one row may
        // result, because duplicates and paired devices stay out of the found list.
        found(list, device(FOUND, "ISX-B820", BluetoothDevice.BOND_NONE));
        found(list, device(FOUND, "ISX-B820", BluetoothDevice.BOND_NONE));
        found(list, device(Harness.ADDRESS, "LSX-700", BluetoothDevice.BOND_BONDED));
        // Finishing discovery must hide the progress bar again.
        list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("ISX-B820\n" + FOUND, row(found, 0));
        assertEquals(View.INVISIBLE, list.findViewById(R.id.progressBar_devicelist).getVisibility());

        tap(found, 0);
        assertTrue(list.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(list).getResultCode());
        assertEquals(FOUND, shadowOf(list).getResultIntent().getStringExtra("device_address"));
        // Picking a device also cancels the running scan.
        assertFalse(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    /** With nothing paired or found, the lists say so and tapping that row returns nothing. */
    @Test
    public void emptyListsShowNotFound() {
        Harness.bluetooth(true);
        DeviceList list = Robolectric.buildActivity(DeviceList.class).setup().get();
        ListView paired = list.findViewById(R.id.paired_devices);
        ListView found = list.findViewById(R.id.new_devices);
        String notFound = list.getString(R.string.text_not_found);
        // With nothing bonded, the paired list holds a single placeholder row with the not-found
        // text.
        assertEquals(notFound, row(paired, 0));

        list.findViewById(R.id.button_scan).performClick();
        list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(notFound, row(found, 0));
        // The placeholder is not a device, so tapping it must leave the picker open.
        tap(found, 0);
        assertFalse(list.isFinishing());

        // a device found by the next scan replaces the placeholder
        list.findViewById(R.id.button_scan).performClick();
        found(list, device(FOUND, "ISX-B820", BluetoothDevice.BOND_NONE));
        // A count of 1 shows the placeholder was removed rather than kept beside the new row.
        assertEquals(1, found.getAdapter().getCount());
        assertEquals("ISX-B820\n" + FOUND, row(found, 0));
    }

    /** Main with no saved device opens the picker; the picked address is connected and saved. */
    @Test
    public void pickedDeviceIsConnected() {
        Harness.bluetooth(true);
        // The fake speaker answers at the address the scan will find, so picking it leads to a
        // full handshake.
        Speaker speaker = Speaker.attach(FOUND, 5);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // With no saved address, Main opens the picker for a result as soon as it is created.
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(DeviceList.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(1, picker.requestCode);

        DeviceList list = Robolectric.buildActivity(DeviceList.class, picker.intent).setup().get();
        list.findViewById(R.id.button_scan).performClick();
        found(list, device(FOUND, "ISX-B820", BluetoothDevice.BOND_NONE));
        tap((ListView) list.findViewById(R.id.new_devices), 0);
        // Hands the picker's result back to Main, as the system would once the picker finishes.
        shadowOf(main).receiveResult(picker.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        // Three things together mark a finished connection: Harness reports connected, the speaker
        // has received a 0/3 message, and the opening overlay is gone.
        await("the handshake", () -> Harness.connected() && speaker.count(0, 3) > 0
                && main.openingLayout.getVisibility() != View.VISIBLE);
        // The address is saved under key_connected_address in the file_connected_address
        // preferences.
        assertEquals(FOUND, main.getSharedPreferences("file_connected_address", 0).getString("key_connected_address", null));
        assertEquals("ISX-B820", ((TextView) main.findViewById(R.id.text_device)).getText().toString());
    }

    /** A cancelled picker puts Main into demo mode; the menu's Connect then picks a paired speaker and ends the demo. */
    @Test
    public void cancelGoesToDemoAndTheMenuPicksAgain() {
        Harness.bluetooth(true);
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ShadowActivity.IntentForResult picker = shadowOf(main).getNextStartedActivityForResult();

        // A cancel with no data moves Main into demo mode and shows the demo message dialog.
        shadowOf(main).receiveResult(picker.intent, Activity.RESULT_CANCELED, null);
        assertTrue(new DtaController(main).isDemoMode());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ViewGroup content = dialog.findViewById(R.id.include_dialog);
        assertEquals(main.getString(R.string.text_demo_message), ((TextView) content.getChildAt(0)).getText().toString());

        Speaker speaker = Speaker.attach(Harness.ADDRESS, 9);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(
                device(Harness.ADDRESS, "LSX-70", BluetoothDevice.BOND_BONDED)));
        // The menu is clicked only after the opening overlay has gone.
        await("the opening overlay to fade", () -> main.openingLayout.getVisibility() != View.VISIBLE);
        shadowOf(main).clickMenuItem(R.id.optionmenu_connect);
        picker = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(1, picker.requestCode);
        DeviceList list = Robolectric.buildActivity(DeviceList.class, picker.intent).setup().get();
        // The only paired row is the bonded device set just above.
        tap((ListView) list.findViewById(R.id.paired_devices), 0);
        shadowOf(main).receiveResult(picker.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());

        // The wait also requires demo mode to be off, since the new connection is what ends it.
        await("the handshake", () -> Harness.connected() && speaker.count(0, 3) > 0 && !new DtaController(main).isDemoMode()
                && "LSX-70".equals(((TextView) main.findViewById(R.id.text_device)).getText().toString()));
    }
}
