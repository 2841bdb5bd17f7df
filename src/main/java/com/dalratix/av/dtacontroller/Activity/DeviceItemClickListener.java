package com.dalratix.av.dtacontroller.Activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;

/**
 * A row tap cancels discovery, returns the chosen address to the caller as "device_address" with
 * RESULT_OK, and closes the list.
 */
class DeviceItemClickListener implements AdapterView.OnItemClickListener {
    final DeviceList deviceList;

    DeviceItemClickListener(DeviceList deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public void onItemClick(AdapterView<?> av, View v, int position, long id) {
        // Cancel discovery
        deviceList.bluetoothAdapter.cancelDiscovery();

        // Get the device MAC address, which is the last 17 chars in the View
        String info = ((TextView) v).getText().toString();
        // The "not found" placeholder row carries no address. Taps on it are ignored, but
        // discovery stays cancelled.
        if(info.equals(deviceList.getResources().getText(R.string.text_not_found).toString())){
            return;
        }
        // A MAC address such as 00:11:22:33:44:55 is 17 characters. Row text must end with one,
        // and text shorter than 17 characters makes substring throw.
        String address = info.substring(info.length() - 17);

        // Create the result Intent and include the MAC address
        Intent intent = new Intent();
        intent.putExtra("device_address", address);

        // Set result and finish this Activity
        deviceList.setResult(Activity.RESULT_OK, intent);
        deviceList.finish();
    }
}
