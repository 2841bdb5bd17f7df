/*
 * Dialog callbacks for the alarm list. Only the positive answer acts, telling the list's time
 * picker to notify its listener; negative and cancel do nothing.
 */
package com.dalratix.av.dtacontroller.Activity;

import app.remote.light.DialogListener;

class AlarmRefreshDialogListener implements DialogListener {
    final AlarmListB700 alarmList;

    AlarmRefreshDialogListener(AlarmListB700 alarmList) {
        this.alarmList = alarmList;
    }

    @Override
    public void onPositive() {
        alarmList.timePickerView.notifyListener();
    }

    @Override
    public void onNegative() {

    }

    @Override
    public void onCancel() {

    }
}
