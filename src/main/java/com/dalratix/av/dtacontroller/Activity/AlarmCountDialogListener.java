package com.dalratix.av.dtacontroller.Activity;

import app.Dialogs.CustomDialog;
import app.Dialogs.DialogListener;

/**
 * OK stores brightness in the timer setting and shows it as "value/max", e.g. "3/10". Negative or
 * cancel restores brightnessBackup; values already sent while dragging are not sent again here.
 */
class AlarmCountDialogListener implements DialogListener {
    final AlarmListB700 alarmList;
    final CustomDialog dialog;

    AlarmCountDialogListener(AlarmListB700 alarmList, CustomDialog customDialog) {
        this.alarmList = alarmList;
        dialog = customDialog;
    }

    @Override
    public void onPositive() {
        alarmList.brightnessValueText.setText(
                alarmList.brightness + "/" + alarmList.deviceController.getState().maxBrightness);
        alarmList.timerSetting.setBrightness(alarmList.brightness);
        alarmList.refreshViews();
        dialog.dismissDialog();
    }

    @Override
    public void onNegative() {
        alarmList.brightness = alarmList.brightnessBackup;
        dialog.dismissDialog();
    }

    @Override
    public void onCancel() {
        alarmList.brightness = alarmList.brightnessBackup;
        dialog.dismissDialog();
    }
}
