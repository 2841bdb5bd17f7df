/*
 * Handles taps in a multiple-choice day list. It copies the tapped row's checked state into both a
 * local flag array and the alarm list's dayChecked array, and checks the row again if unchecking
 * it would leave no day selected.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class DayCheckListener implements AdapterView.OnItemClickListener {
    final AlarmListB700 alarmList;
    final boolean[] checkedFlags;
    final ListView listView;
    DayCheckListener(AlarmListB700 alarmList, ListView listView, boolean[] checkedFlags) {
        this.alarmList = alarmList;
        this.listView = listView;
        this.checkedFlags = checkedFlags;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int i, long l) {
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        // Both arrays are indexed by list position, so each must be at least as long as the list.
        checkedFlags[i] = checked.get(i);
        alarmList.dayChecked[i] = checked.get(i);
        if(!checked.get(i)){
            boolean allNotChecked = true;
            for(int index = 0; index < checkedFlags.length; index ++){
                if(checkedFlags[index]){
                    allNotChecked = false;
                }
            }
            // At least one day has to stay selected
            if(allNotChecked == true){
                // Example: with only position 2 checked, unchecking it leaves every flag false, so
                // position 2 is set back to checked in both arrays and in the list view.
                checkedFlags[i] = true;
                alarmList.dayChecked[i] = checkedFlags[i];
                if(listView != null) {
                    listView.setItemChecked(i, checkedFlags[i]);
                    listView.invalidateViews();
                }
            }
        }
    }
}
