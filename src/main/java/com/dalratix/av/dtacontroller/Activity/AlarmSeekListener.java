/*
 * Keeps the alarm list's volume in step with a seek bar and shows the current value in the given
 * text view.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.widget.SeekBar;
import android.widget.TextView;


class AlarmSeekListener implements SeekBar.OnSeekBarChangeListener{
    final AlarmListB700 alarmList;
    final TextView valueView;

    AlarmSeekListener(AlarmListB700 alarmList, TextView valueView) {
        this.alarmList = alarmList;
        this.valueView = valueView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        // Seek bar progress starts at 0, so the stored volume is one higher: progress 0 gives
        // volume 1, and progress 9 gives 10.
        this.alarmList.volume = i + 1;
        valueView.setText(String.valueOf(alarmList.volume));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
