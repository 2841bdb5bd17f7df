/*
 * Drives live brightness preview for AlarmListB700. It writes alarmList.brightness, which
 * AlarmBrightnessDialogListener later keeps or reverts to brightnessBackup. The text view shows
 * the bare number; the "value/max" form appears only after OK.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.widget.SeekBar;
import android.widget.TextView;


/**
 * Progress is 0-based and brightness is progress + 1, so progress 0 gives brightness 1. Every
 * change is sent to the device while dragging, and again when the drag ends.
 */
class AlarmBrightnessSeekListener implements SeekBar.OnSeekBarChangeListener{
    final AlarmListB700 alarmList;
    final TextView brightnessView;

    AlarmBrightnessSeekListener(AlarmListB700 alarmList, TextView brightnessView) {
        this.alarmList = alarmList;
        this.brightnessView = brightnessView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        this.alarmList.brightness = i + 1;
        brightnessView.setText(String.valueOf(alarmList.brightness));
        // The brightness goes out through onVolumeInput, and the fromUser flag b is not checked,
        // so programmatic progress changes are sent too.
        alarmList.deviceController.onVolumeInput(alarmList.brightness);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        alarmList.deviceController.onVolumeInput(alarmList.brightness);
    }
}
