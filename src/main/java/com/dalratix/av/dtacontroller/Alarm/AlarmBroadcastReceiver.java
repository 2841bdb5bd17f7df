package com.dalratix.av.dtacontroller.Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import app.rate.SettingsStore;
import app.data.alarm.store.DtaAppInfo;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmWatingService;

public class AlarmBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        paramIntent.toString();
        // Only the wake-alarm action is handled; any other action is ignored.
        if (paramIntent.getAction().equals("com.dalratix.av.dtacontroller.ACTION_WAKE_ALARM")) {
            Intent localIntent = new Intent(paramContext, AlarmWatingService.class);

            // Without extras the service still starts, but with no alarm id or target.
            Bundle localBundle = paramIntent.getExtras();
            if (localBundle != null) {
                int i = paramIntent.getIntExtra("extra_alarm_id", 0);
                int j = paramIntent.getIntExtra("extra_alarm_target", 0);

                // Target 0, also the default when the extra is missing, disables and saves the
                // stored alarm and cancels its schedules before the service starts.
                if (j == 0)
                {
                    AlarmData localAlarmData = DtaAppInfo.loadAlarm(paramContext,
                            SettingsStore.getConnectedAddress(paramContext), i, true);

                    localAlarmData.setEnabled(false);

                    DtaAppInfo.saveAlarm(paramContext,
                            SettingsStore.getConnectedAddress(paramContext),
                            localAlarmData, true);

                    new AlarmRepository(paramContext).removeAlarm(i);
                }
                // Id and target are passed on unchanged to AlarmWatingService.
                localIntent.putExtra("extra_alarm_id", i);
                localIntent.putExtra("extra_alarm_target", j);
            }
            paramContext.startService(localIntent);
        }
    }
}
