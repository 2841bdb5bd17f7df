package alarm.list;

import android.view.View;

import com.dalratix.av.dtacontroller.Activity.Alarm;

/**
 * Listen for user interaction on alarm day (on/off)
 */
class AlarmDayClickListener implements View.OnClickListener {
    final AlarmAdapter adapter;
    final AlarmItem alarm;

    AlarmDayClickListener(AlarmAdapter list, AlarmItem data) {
        adapter = list;
        alarm = data;
    }

    @Override
    public void onClick(View view) {
        boolean isOn = alarm.getOn() == 1;
        // Toggles the day: sends the inverse of getOn() == 1.
        if (adapter.listener != null) {
            OnAlarmItemListener callback = adapter.listener;
            int alarmId = alarm.getAlarmId();
            callback.setDayEnabled(alarmId, !isOn);
        }
    }
}
