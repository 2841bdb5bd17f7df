/*
 * Starts device discovery on the given device list whenever the attached view is clicked.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.view.View;

class DeviceListClickListener implements View.OnClickListener {
    final DeviceList deviceList;

    DeviceListClickListener(DeviceList deviceList) {
        this.deviceList = deviceList;
    }

    @Override
    public void onClick(View v) {
        DeviceList.beginDiscovery(deviceList);
    }
}
