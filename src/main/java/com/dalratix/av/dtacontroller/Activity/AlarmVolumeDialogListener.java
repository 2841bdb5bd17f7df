/*
 * Button handler for AlarmListB700's volume picker, writing the kept value into timerSetting.
 * Unlike the brightness dialog, reverting sends nothing to the device; only the field is reset.
 */
package com.dalratix.av.dtacontroller.Activity;

import app.remote.light.CustomDialog;
import app.remote.light.DialogListener;

/**
 * OK stores the volume in the timer setting and shows "volume/maxVolume", e.g. "5/20". Negative or
 * cancel restores volumeBackup so the dragged value is dropped.
 */
class AlarmVolumeDialogListener implements DialogListener {
    final AlarmListB700 alarmList;
    final CustomDialog dialog;

    AlarmVolumeDialogListener(AlarmListB700 alarmList, CustomDialog customDialog) {
        this.alarmList = alarmList;
        dialog = customDialog;
    }


    @Override
    public void onPositive() {
        // Stored before the label is set and refreshViews runs, so the refresh sees the new
        // volume.
        alarmList.timerSetting.setVolume(alarmList.volume);
        alarmList.volumeValueText.setText(alarmList.volume + "/" + alarmList.deviceController.getState().timerVolumeMax);
        alarmList.refreshViews();
        dialog.dismissDialog();
    }

    @Override
    public void onNegative() {
        // No device call here, unlike the brightness revert.
        alarmList.volume = alarmList.volumeBackup;
        dialog.dismissDialog();
    }

    @Override
    public void onCancel() {
        alarmList.volume = alarmList.volumeBackup;
        dialog.dismissDialog();
    }
}
