/*
 * Turns a tapped source name into the alarm's numeric source type, then refreshes the play-type
 * views and closes the dialog.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.view.View;
import android.widget.AdapterView;

import app.remote.light.CustomDialog;
import com.dalratix.av.dtacontroller.R;

class SourceSelectListener implements AdapterView.OnItemClickListener {
    final EditAlarm alarm;
    final String[] sourceNames;
    final CustomDialog dialog;

    SourceSelectListener(EditAlarm alarm, String[] sourceNames, CustomDialog dialog) {
        this.alarm = alarm;
        this.sourceNames = sourceNames;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the names array given at construction, so that array must follow the
        // order of the list shown.
        String sourceName = sourceNames[position];
        // Names are matched against app string resources in this order: iPod dock 1, CD 2, USB 3,
        // FM 4, AM 5, DAB 6. For example, tapping the FM name sets 4. A name that matches none
        // leaves sourceType unchanged, but views are still refreshed and the dialog dismissed.
        if (alarm.getString(R.string.text_ipod_dock).equals(sourceName))
            alarm.sourceType = 1;
        else if (alarm.getString(R.string.text_cd).equals(sourceName))
            alarm.sourceType = 2;
        else if (alarm.getString(R.string.text_usb).equals(sourceName))
            alarm.sourceType = 3;
        else if (alarm.getString(R.string.text_fm).equals(sourceName))
            alarm.sourceType = 4;
        else if (alarm.getString(R.string.text_am).equals(sourceName))
            alarm.sourceType = 5;
        else if (alarm.getString(R.string.text_dab).equals(sourceName)) {
            alarm.sourceType = 6;
        }
        alarm.updatePlaytypeViews();
        dialog.dismissDialog();
    }
}
