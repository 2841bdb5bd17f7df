/*
 * When the day dialog is confirmed, rebuilds the alarm list's selectedDays from its seven
 * dayChecked flags. It then refreshes the days label and dismisses the dialog; negative and cancel
 * do nothing.
 */
package com.dalratix.av.dtacontroller.Activity;

import app.remote.light.CustomDialog;
import app.remote.light.DialogListener;

class DayFlagsDialogListener implements DialogListener {
    final AlarmListB700 alarmList;
    final CustomDialog dialog;

    DayFlagsDialogListener(AlarmListB700 alarmList, CustomDialog customDialog) {
        this.alarmList = alarmList;
        dialog = customDialog;
    }

    @Override
    public void onPositive() {
        // Cleared first so that days selected at an earlier confirmation do not remain in the
        // list.
        alarmList.selectedDays.clear();
        // Each checked day is stored as its bit value
        if (alarmList.dayChecked[0] == true) {
            // Flag index n adds 2 to the power n. For example, flags 0 and 2 checked give the
            // entries 1 and 4.
            alarmList.selectedDays.add(1);
        }
        if (alarmList.dayChecked[1] == true) {
            alarmList.selectedDays.add(2);
        }
        if (alarmList.dayChecked[2] == true) {
            alarmList.selectedDays.add(4);
        }
        if (alarmList.dayChecked[3] == true) {
            alarmList.selectedDays.add(8);
        }
        if (alarmList.dayChecked[4] == true) {
            alarmList.selectedDays.add(16);
        }
        if (alarmList.dayChecked[5] == true) {
            alarmList.selectedDays.add(32);
        }
        if (alarmList.dayChecked[6] == true) {
            alarmList.selectedDays.add(64);
        }

        // Runs after the list is rebuilt, so the label shows the new selection.
        alarmList.updateDaysLabel();

        dialog.dismissDialog();
    }

    @Override
    public void onNegative() {

    }

    @Override
    public void onCancel() {

    }
}
