/*
 * On a positive dialog answer, rebuilds the alarm's selected-day list from its seven checkbox
 * flags, then refreshes the target text and closes the dialog; cancel and negative leave the list
 * untouched.
 */
package com.dalratix.av.dtacontroller.Activity;

import app.remote.light.CustomDialog;
import app.remote.light.DialogListener;

class DaySelectionCallback implements DialogListener {
    final EditAlarm alarm;
    final CustomDialog dialog;

    DaySelectionCallback(EditAlarm alarm, CustomDialog dialog) {
        this.alarm = alarm;
        this.dialog = dialog;
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onNegative() {
    }

    @Override
    public void onPositive() {
        // Clearing first keeps the list free of duplicates and drops days that were unchecked.
        // Flag index i maps to day number i + 1, added in ascending order; for example, checks at
        // indexes 0 and 6 give [1, 7].
        alarm.selectedDays.clear();
        if (alarm.dayChecked[0] == true)
            alarm.selectedDays.add(Integer.valueOf(1));

        if (alarm.dayChecked[1] == true)
            alarm.selectedDays.add(Integer.valueOf(2));

        if (alarm.dayChecked[2] == true)
            alarm.selectedDays.add(Integer.valueOf(3));

        if (alarm.dayChecked[3] == true)
            alarm.selectedDays.add(Integer.valueOf(4));

        if (alarm.dayChecked[4] == true)
            alarm.selectedDays.add(Integer.valueOf(5));

        if (alarm.dayChecked[5] == true)
            alarm.selectedDays.add(Integer.valueOf(6));

        if (alarm.dayChecked[6] == true)
            alarm.selectedDays.add(Integer.valueOf(7));

        // Runs after the list is rebuilt so the text follows the new days; with nothing checked
        // the list is empty.
        EditAlarm.updateTargetText(alarm);
        dialog.dismissDialog();
    }
}
