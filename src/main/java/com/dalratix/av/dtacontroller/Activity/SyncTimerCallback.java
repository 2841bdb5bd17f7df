/*
 * The positive and cancel callbacks both refresh SyncTimer's device info and then dismiss the host
 * dialog, while the negative callback does nothing.
 */
package com.dalratix.av.dtacontroller.Activity;

import app.remote.light.CustomDialog;
import app.remote.light.DialogListener;

class SyncTimerCallback implements DialogListener {
	final SyncTimer syncTimer;
	final CustomDialog host;
	SyncTimerCallback(SyncTimer syncTimer, CustomDialog host){
		this.syncTimer = syncTimer;
		this.host = host;
	}

	@Override
	public void onPositive() {
		syncTimer.updateDeviceInfo();
		host.dismissDialog();
	}

	@Override
    public void onCancel() {
		syncTimer.updateDeviceInfo();
		host.dismissDialog();
	}

	@Override
	public void onNegative() {
	}

}
