package com.dalratix.av.dtacontroller.Activity;

import android.content.Intent;

import app.remote.light.DialogListener;

/**
 * OK opens SyncTimer with sync target 1, so it requests a plain sync as soon as it resumes. The
 * Cancel (negative) button closes the Alarm screen unsynced; a cancelled dialog does nothing.
 */
class SyncDialogListener implements DialogListener {
    final Alarm alarm;

    SyncDialogListener(Alarm alarm) {
        this.alarm = alarm;
    }

    @Override
    public void onPositive() {
        Intent intent2 = new Intent(this.alarm.getApplicationContext(), SyncTimer.class);
        intent2.putExtra("key_sync_target", 0x1);
        alarm.startActivity(intent2);
    }

    @Override
    public void onNegative() {
        alarm.finish();
    }

    @Override
    public void onCancel() {

    }
}
