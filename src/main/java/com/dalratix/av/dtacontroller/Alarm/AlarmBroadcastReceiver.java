/*
 * Handles the wake-alarm broadcast by starting AlarmWatingService with the alarm id and target
 * copied from the intent. For target 0, it first loads that alarm for the connected address, saves
 * it back disabled, and cancels its scheduled alarms through AlarmRepository.
 */
package com.dalratix.av.dtacontroller.Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.rate.SettingsStore;
import app.data.alarm.store.ScheduledTimerStore;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmWatingService;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        intent.toString();
        if (intent.getAction().equals("com.dalratix.av.dtacontroller.ACTION_WAKE_ALARM")) {
            Intent serviceIntent = new Intent(context, AlarmWatingService.class);

            Bundle extras = intent.getExtras();
            // Without any extras the service still starts, only with no id or target.
            if (extras != null) {
                // Absent extras default to 0, so an intent carrying extras but no target takes the
                // target-0 path.
                int alarmId = intent.getIntExtra("extra_alarm_id", 0);
                int target = intent.getIntExtra("extra_alarm_target", 0);

                if (target == 0)
                {
                    AlarmData alarmData = ScheduledTimerStore.loadAlarm(context,
                            SettingsStore.getConnectedAddress(context), alarmId, true);

                    alarmData.setEnabled(false);

                    ScheduledTimerStore.saveAlarm(context,
                            SettingsStore.getConnectedAddress(context),
                            alarmData, true);

                    new AlarmRepository(context).removeAlarm(alarmId);
                }
                serviceIntent.putExtra("extra_alarm_id", alarmId);
                serviceIntent.putExtra("extra_alarm_target", target);
            }
            context.startService(serviceIntent);
        }
    }
}
