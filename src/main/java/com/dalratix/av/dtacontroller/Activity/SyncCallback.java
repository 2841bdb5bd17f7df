/*
 * Dialog listener tied to a SyncTimer. A positive answer or a cancel calls updateDeviceInfo on the
 * timer and then dismisses the dialog, while a negative answer does nothing.
 */
package com.dalratix.av.dtacontroller.Activity;

import app.remote.light.CustomDialog;
import app.remote.light.DialogListener;

class SyncCallback implements DialogListener {

    final SyncTimer timer;
    final CustomDialog controller;
    SyncCallback(SyncTimer timer, CustomDialog controller) {
        this.timer=timer;
        this.controller=controller;
    }
    @Override
    public void onPositive() {
        timer.updateDeviceInfo();
        controller.dismissDialog();

    }

    @Override
    public void onCancel() {
        timer.updateDeviceInfo();
        controller.dismissDialog();

    }

    @Override
    public void onNegative() {

    }


}
