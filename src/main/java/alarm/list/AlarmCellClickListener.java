package alarm.list;

import android.view.View;

import com.dalratix.av.dtacontroller.Activity.Alarm;

/**
 * Listen for user interaction on alarm row
 */
class AlarmCellClickListener implements View.OnClickListener {
    final AlarmAdapter adapter;
    final AlarmItem alarm;

    AlarmCellClickListener(AlarmAdapter list, AlarmItem data) {
        adapter = list;
        alarm = data;
    }

    @Override
    public void onClick(View view) {
        // Clicks are dropped until a listener is set.
        if (adapter.listener != null) {
            OnAlarmItemListener callback = adapter.listener;
            int alarmId = alarm.getAlarmId();
            callback.openEditor(alarmId);
        }
    }
}
