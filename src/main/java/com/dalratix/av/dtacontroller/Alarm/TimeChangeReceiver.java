package com.dalratix.av.dtacontroller.Alarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import app.rate.SettingsStore;
import app.data.alarm.store.DtaAppInfo;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;

/**
 * After a date, time or zone change, or a package replace, each of the connected device's four
 * alarm slots is rescheduled, removed or left alone.
 */
public class TimeChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context paramContext, Intent paramIntent) {
        if ((paramIntent != null)
                && (paramIntent.getAction().equals("android.intent.action.DATE_CHANGED")
                || paramIntent.getAction().equals("android.intent.action.TIME_SET")
                || paramIntent.getAction().equals("android.intent.action.TIMEZONE_CHANGED")
                || paramIntent.getAction().equals("android.intent.action.PACKAGE_REPLACED"))) {
            paramIntent.getAction();

            // Nothing runs while no connected address is stored.
            if (SettingsStore.getConnectedAddress(paramContext) != null) {
                AlarmRepository localAlarmRepository = new AlarmRepository(paramContext);
                // reschedule or cancel each of the four alarm slots
                for (int i = 1; i < 5; i++) {
                    final AlarmData localAlarmData = DtaAppInfo.loadAlarm(paramContext, SettingsStore.getConnectedAddress(paramContext), i, false);

                    SettingsStore.getConnectedAddress(paramContext);

                    // Only an enabled alarm with nonzero status can survive. i is always 1..4, so
                    // the check at the end never continues, and every other alarm reaches
                    // removeAlarm.
                    if ((localAlarmData.isEnabled()) && (localAlarmData.getStatus() != 0)) {
                        if ((localAlarmData.getTargets().size() <= 0) || (localAlarmData.getDuration() == 0)) {
                            // With no targets or zero duration, the alarm is removed if the slot
                            // flag for its index is set, and otherwise left as scheduled.
                            if (!(i == 1) || !(localAlarmData.isSlot1())) {
                                if (!(i == 2) || !(localAlarmData.isSlot2())) {
                                    if (!(i == 3) || !(localAlarmData.isSlot3())) {
                                        if (i != 4 || !(localAlarmData.isSlot4()))
                                            continue;
                                    }
                                }
                            }
                        } else if ((i == 1 && localAlarmData.isSlot1())
                                || (i == 2 && localAlarmData.isSlot2())
                                || (i == 3 && localAlarmData.isSlot3())
                                || (i == 4 && localAlarmData.isSlot4())) {
                            // A complete alarm whose slot flag matches its index is rescheduled.
                            localAlarmRepository.saveAlarm(localAlarmData);
                            continue;
                        } else if (!(i == 1) || localAlarmData.isSlot1()) {
                            if (!(i == 2) || localAlarmData.isSlot2()) {
                                if (!(i == 3) || localAlarmData.isSlot3()) {
                                    if (i != 4 || localAlarmData.isSlot4())
                                        continue;
                                }
                            }
                        }
                    } else if (i != 1 && i != 2 && i != 3 && i != 4) {
                        continue;
                    }
                    localAlarmRepository.removeAlarm(localAlarmData.getId());
                }
            }
        }
    }
}
