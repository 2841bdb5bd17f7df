/*
 * Applies a tap in the alarm's play-option list. The alarm's current source type picks one
 * source-specific field, and position 0 or any other position sets it. The play-type views are
 * then refreshed and the dialog is closed.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.view.View;
import android.widget.AdapterView;

import app.remote.light.CustomDialog;

class AlarmOptionListener implements AdapterView.OnItemClickListener {
    final EditAlarm alarm;
    final CustomDialog dialog;

    AlarmOptionListener(EditAlarm alarm, CustomDialog dialog) {
        this.alarm = alarm;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Source types 2 to 6 match the numbers SourceSelectListener assigns. Any other value,
        // such as 1, changes no field but still refreshes and dismisses. Example: with source 3,
        // position 1 sets usbFolderIndex to 3, not 1.
        switch (alarm.sourceType) {

            case 2:
                if (position == 0)
                    alarm.cdSongIndex = 0;
                else
                    alarm.cdSongIndex = 2;
                break;
            case 3:
                if (position == 0)
                    alarm.usbFolderIndex = 0;
                else
                    alarm.usbFolderIndex = 3;
                break;
            case 4:
                if (position == 0)
                    alarm.fmPreset = 0;
                else
                    alarm.fmPreset = 1;
                break;
            case 5:
                if (position == 0)
                    alarm.amPreset = 0;
                else
                    alarm.amPreset = 1;
                break;
            case 6:
                if (position == 0)
                    alarm.dabPreset = 0;
                else
                    alarm.dabPreset = 1;
                break;
            default:
                break;
        }
        alarm.updatePlaytypeViews();
        dialog.dismissDialog();
    }
}
