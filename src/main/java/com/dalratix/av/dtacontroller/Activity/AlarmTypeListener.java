/*
 * Stores the tapped list position as the alarm's beep type, refreshes the type views, and closes
 * the dialog.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.view.View;
import android.widget.AdapterView;

import app.remote.light.CustomDialog;

class AlarmTypeListener implements AdapterView.OnItemClickListener {
    final EditAlarm alarm;
    final CustomDialog dialog;

    AlarmTypeListener(EditAlarm alarm, CustomDialog dialog) {
        this.alarm = alarm;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        alarm.beepType = position;
        alarm.updateTypeViews();
        // Play-type views are refreshed only for a nonzero beep type, so position 0 leaves them as
        // they were.
        if (alarm.beepType != 0)
            alarm.updatePlaytypeViews();

        dialog.dismissDialog();
    }
}
