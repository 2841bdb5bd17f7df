package com.dalratix.av.dtacontroller.Activity;

import android.view.View;
import android.widget.AdapterView;

import app.remote.light.CustomDialog;

class AlarmOptionListener implements AdapterView.OnItemClickListener {
    final EditAlarm alarm;
    final CustomDialog dialog;

    AlarmOptionListener(EditAlarm paramEditAlarm, CustomDialog paramCustomDialog) {
        alarm = paramEditAlarm;
        dialog = paramCustomDialog;
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        // Position 0 stores 0. Any other position stores a fixed value per source: CD song index
        // 2, USB folder index 3, and preset 1 for FM, AM or DAB. Other source types change
        // nothing, but the views still refresh and the dialog closes.
        switch (alarm.sourceType) {

            case 2:
                if (paramInt == 0)
                    alarm.cdSongIndex = 0;
                else
                    alarm.cdSongIndex = 2;
                break;
            case 3:
                if (paramInt == 0)
                    alarm.usbFolderIndex = 0;
                else
                    alarm.usbFolderIndex = 3;
                break;
            case 4:
                if (paramInt == 0)
                    alarm.fmPreset = 0;
                else
                    alarm.fmPreset = 1;
                break;
            case 5:
                if (paramInt == 0)
                    alarm.amPreset = 0;
                else
                    alarm.amPreset = 1;
                break;
            case 6:
                if (paramInt == 0)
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
