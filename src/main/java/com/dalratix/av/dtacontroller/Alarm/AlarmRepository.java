/*
 * Thin wrapper over AlarmScheduler: removeAlarm cancels every alarm for an id, saveAlarm
 * reschedules from AlarmData, and resetTimestamps swaps the scheduler's three time arrays for new
 * zeroed ones.
 */
package com.dalratix.av.dtacontroller.Alarm;

import android.content.Context;

import app.device.connection.DtaController;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;

public class AlarmRepository {
    private Context context;
    private AlarmScheduler store;

    public AlarmRepository(Context context) {
        new DtaController(context);
        this.context = context;
        store = new AlarmScheduler(context);
    }

    public void removeAlarm(int id) {
        store.cancelAllAlarms(id);
    }

    public void resetTimestamps() {
        // Each array holds seven entries, all 0 after this call.
        store.scheduledTimes = new long[7];
        store.previousTimes = new long[7];
        store.committedTimes = new long[7];
    }

    public void saveAlarm(AlarmData alarmData) {
        store.rescheduleAlarms(alarmData);
    }
}
