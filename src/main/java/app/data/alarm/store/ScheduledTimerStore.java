/*
 * Persists the scheduled smart timer slots. It reuses SettingsStore's slot storage under a derived
 * key prefix, then keeps its own enabled flags and status mask in the file_smart_timer
 * preferences. Every public method first turns the raw address into that prefix with
 * scheduleAddress, so callers always pass the plain device address and all three methods land on
 * the same keys. The status mask is one int per address, shared by all slots. Enabled flags exist
 * per slot and per copy, edited or sent.
 */
package app.data.alarm.store;

import android.content.Context;
import android.content.SharedPreferences;

import app.rate.SettingsStore;

import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;

/** Store for the scheduled copy of the smart timers (moved 4 minutes early), apart from the user's timers. */
public class ScheduledTimerStore {

    // The slots use SettingsStore's smart timer keys under the address plus "_key_alarm_schedule",
    // with the status mask and the enabled flags beside them.
    private static String scheduleAddress(Context context, String address) {
        // Example: a resolved address A gives the prefix A_key_alarm_schedule, and slot 3's sent
        // flag then lives at A_key_alarm_schedule_3_key_send_alarm_enabled.
        return SettingsStore.resolveAddress(context, address) + "_" + "key_alarm_schedule";
    }

    /**
     * Writes the slot, and its enabled flag, under the schedule keys (the edited or the send copy).
     */
    public static void saveAlarm(Context context, String address, AlarmData item, boolean issend) {
        address = scheduleAddress(context, address);
        SettingsStore.saveSmartTimer(context, address, item, issend);

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        SharedPreferences.Editor editor = pref.edit();

        if (issend) {
            editor.putBoolean(address + "_" + item.getId() + "_" + "key_send_alarm_enabled", item.isEnabled());
        } else {
            editor.putBoolean(address + "_" + item.getId() + "_" + "key_alarm_enabled", item.isEnabled());
        }
        // commit writes synchronously, and its boolean success result is ignored.
        editor.commit();
    }

    /**
     * Reads slot id with the status mask last written by updateStatus (0 when none) and its
     * enabled flag (true when none).
     */
    public static AlarmData loadAlarm(Context context, String address, int id, boolean issend) {
        address = scheduleAddress(context, address);
        AlarmData item = SettingsStore.loadSmartTimer(context, address, id, issend);

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        // The whole mask is set on every loaded slot, not only this slot's bit.
        item.setStatus(pref.getInt(address + "_" + "key_alarm_status", 0x00));
        if (issend) {
            item.setEnabled(pref.getBoolean(address + "_" + id + "_" + "key_send_alarm_enabled", true));
        } else {
            item.setEnabled(pref.getBoolean(address + "_" + id + "_" + "key_alarm_enabled", true));
        }

        return item;
    }

    /**
     * Status mask of the scheduled slots; bit i-1 stands for slot i.
     */
    public static void updateStatus(Context context, String address, int status) {
        address = scheduleAddress(context, address);

        SharedPreferences pref = context.getSharedPreferences("file_smart_timer", 0);
        SharedPreferences.Editor editor = pref.edit();

        // The mask replaces the previous one outright, so a caller must pass every set bit, not
        // just the slot it changed.
        editor.putInt(address + "_" + "key_alarm_status", status);
        editor.commit();
    }
}
