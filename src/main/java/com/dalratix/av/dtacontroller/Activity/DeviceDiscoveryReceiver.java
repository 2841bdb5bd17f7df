/*
 * Fills the device list's adapter of newly found Bluetooth devices while discovery runs. Each
 * ACTION_FOUND broadcast adds an unbonded device as a "name\naddress" entry unless that exact
 * entry is present, and drops the not-found placeholder. ACTION_DISCOVERY_FINISHED hides the
 * progress bar and adds the placeholder if the adapter is empty. Every other action is ignored.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.dalratix.av.dtacontroller.R;

class DeviceDiscoveryReceiver extends BroadcastReceiver {
    final DeviceList deviceList;

    DeviceDiscoveryReceiver(DeviceList deviceList) {
        super();
        this.deviceList = deviceList;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (BluetoothDevice.ACTION_FOUND.equals(action)) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            // already paired devices are not listed
            if (device.getBondState() == BluetoothDevice.BOND_BONDED)
                return;

            // Entries are compared as whole strings, so the same address reported under a
            // different name counts as a new entry.
            String entry = device.getName() + "\n" + device.getAddress();

            boolean equals = false;
            for (int i = 0; i < deviceList.newDevicesAdapter.getCount(); ++i) {
                if (deviceList.newDevicesAdapter.getItem(i).equals(entry)) {
                    equals = true;
                    // A match is recorded but the scan goes on so the placeholder can still be
                    // found and removed.
                    continue;
                }
                if (deviceList.newDevicesAdapter.getItem(i).equals(deviceList.getResources().getText(R.string.text_not_found).toString()))
                    deviceList.newDevicesAdapter.remove(deviceList.getResources().getText(R.string.text_not_found).toString());
            }

            if (!equals)
                deviceList.newDevicesAdapter.add(entry);
            return;

        } else if (!BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

            return;
        }

        deviceList.progressBar.setVisibility(View.INVISIBLE);

        // Reached only for the finished action; the placeholder is added only here, so an empty
        // adapter means no unbonded device was added.
        if (deviceList.newDevicesAdapter.getCount() == 0) {
            String msg = deviceList.getResources().getText(R.string.text_not_found).toString();
            deviceList.newDevicesAdapter.add(msg);
        }
    }
}
