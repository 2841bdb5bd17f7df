/*
 * Button handler for AlarmListB700's brightness picker, and the partner of
 * AlarmBrightnessSeekListener. The seek listener changes alarmList.brightness live, and this
 * listener decides whether that value is kept. It relies on brightnessBackup being set before the
 * dialog opens. Every path ends by dismissing the dialog.
 */
package com.dalratix.av.dtacontroller.Activity;

import app.remote.light.CustomDialog;
import app.remote.light.DialogListener;

/**
 * OK stores brightness in the timer setting and shows it as "value/max", e.g. "3/10". Negative or
 * cancel restores brightnessBackup and sends it, in place of the values sent while dragging.
 */
class AlarmBrightnessDialogListener implements DialogListener {
    final AlarmListB700 alarmList;
    final CustomDialog dialog;

    AlarmBrightnessDialogListener(AlarmListB700 alarmList, CustomDialog customDialog) {
        this.alarmList = alarmList;
        dialog = customDialog;
    }

    @Override
    public void onPositive() {
        alarmList.brightnessValueText.setText(
                alarmList.brightness + "/" + alarmList.deviceController.getState().timerBrightnessMax);
        // Only OK writes to timerSetting; until then the dragged value exists only in
        // alarmList.brightness and in what was sent.
        alarmList.timerSetting.setBrightness(alarmList.brightness);
        alarmList.refreshViews();
        dialog.dismissDialog();
    }

    @Override
    public void onNegative() {
        alarmList.brightness = alarmList.brightnessBackup;
        alarmList.deviceController.onVolumeInput(alarmList.brightness);
        dialog.dismissDialog();
    }

    @Override
    public void onCancel() {
        // Same revert as onNegative, so any close without OK leaves timerSetting untouched.
        alarmList.brightness = alarmList.brightnessBackup;
        alarmList.deviceController.onVolumeInput(alarmList.brightness);
        dialog.dismissDialog();
    }
}
