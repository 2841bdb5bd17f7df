/*
 * Day picker handler for EditAlarm's multiple-choice list. It keeps the ListView's check states, a
 * local checked array and EditAlarm's dayChecked array in step, all indexed by list position. It
 * enforces that at least one day stays selected.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Copies each tap's check state into both the local array and alarm.dayChecked, indexed by list
 * position.
 */
class EditAlarmDayCheckListener implements AdapterView.OnItemClickListener {
    final EditAlarm alarm;
    final ListView listView;
    final boolean[] checked;

    EditAlarmDayCheckListener(EditAlarm alarm, ListView listView, boolean[] checked) {
        this.alarm = alarm;
        this.listView = listView;
        this.checked = checked;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // In a multiple-choice ListView the tapped item is toggled before onItemClick runs, so
        // this array already holds the new state.
        SparseBooleanArray checkedPositions = listView.getCheckedItemPositions();
        checked[position] = checkedPositions.get(position);
        alarm.dayChecked[position] = checkedPositions.get(position);
        if (!checkedPositions.get(position)) {
            // keep at least one day selected
            boolean flag = true;
            // flag stays true only if no entry of checked is set, meaning this uncheck would leave
            // zero days.
            for (int i = 0; i < checked.length; ++i) {
                if (!checked[i])
                    continue;
                flag = false;
            }
            if (flag == true) {
                // The tapped day is re-checked in both arrays and in the list view, so the screen
                // matches the data.
                checked[position] = true;
                alarm.dayChecked[position] = checked[position];
                if (listView != null) {
                    listView.setItemChecked(position, checked[position]);
                    // invalidateViews redraws the rows so the restored check mark appears at once.
                    listView.invalidateViews();
                }
            }
        }
    }
}
