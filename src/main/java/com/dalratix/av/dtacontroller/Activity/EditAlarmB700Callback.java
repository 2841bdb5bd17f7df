/*
 * Dialog listener for the B700 alarm editor: a negative answer closes the activity, a positive
 * answer starts its sync timer with 0, and cancel does nothing.
 */
package com.dalratix.av.dtacontroller.Activity;

import app.remote.light.DialogListener;

class EditAlarmB700Callback implements DialogListener {

    final EditAlarmB700 activity;

    EditAlarmB700Callback(EditAlarmB700 activity) {
        this.activity = activity;
    }

    @Override
    public void onNegative() {
        activity.finish();
    }

    @Override
    public void onPositive() {
        activity.startSyncTimer(0);
    }

    @Override
    public void onCancel() {
    }
}
