/*
 * Dialog listener for the alarm editor that acts only on a positive answer, telling the editor's
 * time picker to notify its listener; cancel and negative do nothing.
 */
package com.dalratix.av.dtacontroller.Activity;

import app.remote.light.DialogListener;

class AlarmPreferenceCallback implements DialogListener {
    final EditAlarm alarm;

    AlarmPreferenceCallback(EditAlarm alarm) {
        this.alarm = alarm;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onNegative() {
    }

    @Override
    public void onPositive() {
        alarm.timePicker.notifyListener();
    }
}
