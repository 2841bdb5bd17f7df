package com.dalratix.av.dtacontroller.Activity;

import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

/**
 * Copies each tap's check state into both the local array and alarm.dayChecked, indexed by list
 * position.
 */
class DayCheckListener2 implements AdapterView.OnItemClickListener {
    final EditAlarm alarm;
    final ListView listView;
    final boolean[] checked;

    DayCheckListener2(EditAlarm paramEditAlarm, ListView paramListView, boolean[] paramArrayOfBoolean) {
        alarm = paramEditAlarm;
        listView = paramListView;
        checked = paramArrayOfBoolean;
    }

    @Override
    public void onItemClick(AdapterView<?> paramAdapterView, View paramView, int paramInt, long paramLong) {
        SparseBooleanArray localSparseBooleanArray = listView.getCheckedItemPositions();
        checked[paramInt] = localSparseBooleanArray.get(paramInt);
        alarm.dayChecked[paramInt] = localSparseBooleanArray.get(paramInt);
        if (!localSparseBooleanArray.get(paramInt)) {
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
                checked[paramInt] = true;
                alarm.dayChecked[paramInt] = checked[paramInt];
                if (listView != null) {
                    listView.setItemChecked(paramInt, checked[paramInt]);
                    listView.invalidateViews();
                }
            }
        }
    }
}
