/*
 * After a date, time or time-zone change, or a package replacement, walks alarm slots 1 to 4 for
 * the connected device. Each slot is then rescheduled, cancelled or left alone through
 * AlarmRepository. Nothing happens when no address is stored. Only an enabled alarm with nonzero
 * status, targets, nonzero sound and its own slot flag set is rescheduled.
 */
package com.dalratix.av.dtacontroller.Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.rate.SettingsStore;
import app.data.alarm.store.ScheduledTimerStore;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;

public class TimeChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ((intent != null)
                && (intent.getAction().equals("android.intent.action.DATE_CHANGED")
                || intent.getAction().equals("android.intent.action.TIME_SET")
                || intent.getAction().equals("android.intent.action.TIMEZONE_CHANGED")
                || intent.getAction().equals("android.intent.action.PACKAGE_REPLACED"))) {
            intent.getAction();

            if (SettingsStore.getConnectedAddress(context) != null) {
                AlarmRepository repository = new AlarmRepository(context);
                // reschedule or cancel each of the four alarm slots
                for (int i = 1; i < 5; i++) {
                    final AlarmData alarmData = ScheduledTimerStore.loadAlarm(context, SettingsStore.getConnectedAddress(context), i, false);

                    SettingsStore.getConnectedAddress(context);

                    if ((alarmData.isEnabled()) && (alarmData.getStatus() != 0)) {
                        if ((alarmData.getTargets().size() <= 0) || (alarmData.getSound() == 0)) {
                            // With no targets or zero sound, the alarm is removed if the slot
                            // flag for its index is set, and otherwise left as scheduled.
                            if (!(i == 1) || !(alarmData.isSlot1())) {
                                if (!(i == 2) || !(alarmData.isSlot2())) {
                                    if (!(i == 3) || !(alarmData.isSlot3())) {
                                        if (i != 4 || !(alarmData.isSlot4()))
                                            continue;
                                    }
                                }
                            }
                        } else if ((i == 1 && alarmData.isSlot1())
                                || (i == 2 && alarmData.isSlot2())
                                || (i == 3 && alarmData.isSlot3())
                                || (i == 4 && alarmData.isSlot4())) {
                            // Rescheduled when targets and sound exist and the flag for this slot
                            // is set; for example, slot 3 needs isSlot3.
                            repository.saveAlarm(alarmData);
                            continue;
                        } else if (!(i == 1) || alarmData.isSlot1()) {
                            if (!(i == 2) || alarmData.isSlot2()) {
                                if (!(i == 3) || alarmData.isSlot3()) {
                                    if (i != 4 || alarmData.isSlot4())
                                        continue;
                                }
                            }
                        }
                    } else if (i != 1 && i != 2 && i != 3 && i != 4) {
                        continue;
                    }
                    // Cancels by the loaded alarm's own id, not by the slot index i.
                    repository.removeAlarm(alarmData.getId());
                }
            }
        }
    }
}
