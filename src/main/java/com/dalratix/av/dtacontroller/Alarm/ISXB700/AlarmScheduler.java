/*
 * reschedule walks slots 1 to 4 in order, and the order matters: each slot's clash check reads the
 * per-weekday times that lower slots wrote earlier in the same pass. A slot whose bit is set in
 * the device status gets one saved copy in both stores. A 00:00 timer becomes 23:56 with its
 * weekday bits moved back one day, and any other time starts four minutes earlier. A slot whose
 * bit is clear is removed from the repository instead. The started flag limits each pass to at
 * most one AlarmWatingService start, and only for a timer with targets and a nonzero sound.
 */
package com.dalratix.av.dtacontroller.Alarm.ISXB700;

import android.content.Context;
import android.content.Intent;

import app.data.alarm.store.ScheduledTimerStore;
import app.rate.SettingsStore;
import com.dalratix.av.dtacontroller.Alarm.AlarmRepository;

import java.util.Calendar;

/**
 * Computes a start time four minutes before each timer slot, writes it to ScheduledTimerStore
 * and the repository, and starts AlarmWatingService when one is imminent. The three arrays hold,
 * per weekday, the times recorded for alarms with ids 1, 2 and 3 so later ids can be checked
 * against them.
 */
public class AlarmScheduler {
    /**
     * Receives saveAlarm for each enabled slot and removeAlarm by slot number for a disabled one;
     * its timestamps are cleared at the start of every reschedule pass.
     */
    private AlarmRepository alarmStore;
    private Context context;
    /**
     * Index 0 is Monday through index 6 Sunday, matching day bits 1, 2, 4 ... 64 passed to
     * isClearOfLowerIds. Written for id 1, read for ids 2 to 4.
     */
    public long firstTimes[] = new long[7];
    /**
     * Times recorded for id 2, with the same Monday-to-Sunday indexing as firstTimes; read when
     * ids 3 and 4 are checked.
     */
    public long secondTimes[] = new long[7];
    /**
     * Times recorded for id 3, read only for id 4; id 4 records into no array, because no higher
     * id compares against it.
     */
    public long thirdTimes[] = new long[7];

    /**
     * Each scheduler builds its own AlarmRepository on the same context, so reschedule can run
     * right after construction.
     */
    public AlarmScheduler(Context context) {
        this.context = context;
        alarmStore = new AlarmRepository(context);
    }

    /**
     * Resets the stored times and reschedules the four alarms.
     */
    public void reschedule() {
        // isClearOfLowerIds compares against times recorded earlier in this same pass, so the arrays
        // restart at zero here. A zero entry is far more than ten seconds from any current time,
        // so it never counts as a clash.
        alarmStore.resetTimestamps();
        firstTimes = new long[7];
        secondTimes = new long[7];
        thirdTimes = new long[7];

        // Set after the first startService call and tested by both start paths, so a pass starts
        // AlarmWatingService at most once even when several slots are due.
        boolean started = false;
        for (int i = 1; i < 5; i++) {
            // Read on every iteration; the load, the status read and every store write below use
            // this address.
            String connectedAddress = SettingsStore.getConnectedAddress(context);
            AlarmData alarmData = SettingsStore.loadSmartTimer(context, connectedAddress, i, true);
            // The same status value is read for each slot, and only the bit for i is tested.
            // Example: status 5 (bits 1 and 4) enables slots 1 and 3 and sends slots 2 and 4 to
            // the removal branch at the end of the loop.
            alarmData.setStatus(SettingsStore.getSmartTimerOneStatus(context, connectedAddress));
            if ((i == 1 && alarmData.isSlot1()) ||
                    (i == 2 && alarmData.isSlot2()) ||
                    (i == 3 && alarmData.isSlot3()) ||
                    (i == 4 && alarmData.isSlot4())) {
                // calendar stands for now throughout; the weekday checks below shift it forward a
                // day and back again. alarmCalendar starts as today at the target time with
                // seconds and milliseconds cleared, so diff below is measured to the exact minute.
                Calendar calendar = Calendar.getInstance();
                Calendar alarmCalendar = Calendar.getInstance();
                int targetHour = alarmData.getHour();
                int targetMinute = alarmData.getMinute();
                int currentHour = calendar.get(Calendar.HOUR_OF_DAY);
                int currentMinute = calendar.get(Calendar.MINUTE);
                int currentWeek = calendar.get(Calendar.WEEK_OF_MONTH);
                alarmCalendar.set(Calendar.HOUR_OF_DAY, targetHour);
                alarmCalendar.set(Calendar.MINUTE, targetMinute);
                alarmCalendar.set(Calendar.SECOND, 0);
                alarmCalendar.set(Calendar.MILLISECOND, 0);

                // If the alarm time has already passed, set the alarm for the next week's day.
                if (alarmCalendar.before(calendar)) {
                    // Example: at 08:00 with a 07:30 target the date moves seven days ahead, while
                    // at 07:00 it stays today.
                    alarmCalendar.add(Calendar.DATE, 7);
                }
                // Stays false unless a repeat day matched and reached isClearOfLowerIds. Each later
                // matching day overwrites it, so the last matching day decides.
                boolean clearOfLowerIds = false;
                // When today is Monday, alarmCalendar is pinned to Monday and checked under bit 1,
                // which isClearOfLowerIds maps to index 0. On other days only a 00:00 target is
                // looked at, because only that time is moved to the day before.
                if (alarmData.isRepeatMonday()) {
                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                        clearOfLowerIds = isClearOfLowerIds(alarmData, 1, alarmCalendar.getTimeInMillis());
                    } else {
                        if (targetHour == 0 && targetMinute == 0) {
                            // Moves calendar one day ahead to ask whether tomorrow is Monday, that
                            // is, whether today is Sunday.
                            calendar.add(Calendar.DAY_OF_WEEK, 1);

                            // If today is Sunday, the Monday 00:00 alarm is handled on Sunday
                            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                                // The 23:56 start belongs to Sunday, yet the time is still
                                // recorded under Monday's bit 1, so clashes are compared per
                                // original repeat day.
                                alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                                clearOfLowerIds = isClearOfLowerIds(alarmData, 1, alarmCalendar.getTimeInMillis());
                            }
                            // Puts calendar back to now; without this, the later weekday tests and
                            // diff would read tomorrow's date.
                            calendar.add(Calendar.DAY_OF_WEEK, -1);
                        }
                    }
                }
                // Tuesday follows the Monday pattern with bit 2: on a Tuesday the alarm is pinned
                // to Tuesday, and on a Monday a 00:00 Tuesday alarm is pinned to Monday.
                if (alarmData.isRepeatTuesday()) {
                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                        clearOfLowerIds = isClearOfLowerIds(alarmData, 2, alarmCalendar.getTimeInMillis());
                    } else {
                        if (targetHour == 0 && targetMinute == 0) {
                            calendar.add(Calendar.DAY_OF_WEEK, 1);
                            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
                                alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);
                                clearOfLowerIds = isClearOfLowerIds(alarmData, 2, alarmCalendar.getTimeInMillis());
                            }
                            calendar.add(Calendar.DAY_OF_WEEK, -1);
                        }
                    }
                }

                // Wednesday, bit 4: pinned to Wednesday on a Wednesday, or to Tuesday for a 00:00
                // alarm checked on a Tuesday.
                if (alarmData.isRepeatWednesday()) {
                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                        clearOfLowerIds = isClearOfLowerIds(alarmData, 4, alarmCalendar.getTimeInMillis());
                    } else {
                        if (targetHour == 0 && targetMinute == 0) {
                            calendar.add(Calendar.DAY_OF_WEEK, 1);
                            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
                                alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
                                clearOfLowerIds = isClearOfLowerIds(alarmData, 4, alarmCalendar.getTimeInMillis());
                            }
                            calendar.add(Calendar.DAY_OF_WEEK, -1);
                        }
                    }
                }
                // Thursday, bit 8, the same way, with Wednesday as the day before.
                if (alarmData.isRepeatThursday()) {
                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                        clearOfLowerIds = isClearOfLowerIds(alarmData, 8, alarmCalendar.getTimeInMillis());
                    } else {
                        if (targetHour == 0 && targetMinute == 0) {
                            calendar.add(Calendar.DAY_OF_WEEK, 1);
                            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                                alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.WEDNESDAY);
                                clearOfLowerIds = isClearOfLowerIds(alarmData, 8, alarmCalendar.getTimeInMillis());
                            }
                            calendar.add(Calendar.DAY_OF_WEEK, -1);
                        }
                    }
                }
                // Friday, bit 16, the same way, with Thursday as the day before.
                if (alarmData.isRepeatFriday()) {
                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                        clearOfLowerIds = isClearOfLowerIds(alarmData, 16, alarmCalendar.getTimeInMillis());
                    } else {
                        if (targetHour == 0 && targetMinute == 0) {
                            calendar.add(Calendar.DAY_OF_WEEK, 1);
                            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                                alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.THURSDAY);
                                clearOfLowerIds = isClearOfLowerIds(alarmData, 16, alarmCalendar.getTimeInMillis());
                            }
                            calendar.add(Calendar.DAY_OF_WEEK, -1);
                        }
                    }
                }
                // Saturday, bit 32, the same way, with Friday as the day before.
                if (alarmData.isRepeatSaturday()) {
                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                        clearOfLowerIds = isClearOfLowerIds(alarmData, 32, alarmCalendar.getTimeInMillis());
                    } else {
                        if (targetHour == 0 && targetMinute == 0) {
                            calendar.add(Calendar.DAY_OF_WEEK, 1);
                            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                                alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
                                clearOfLowerIds = isClearOfLowerIds(alarmData, 32, alarmCalendar.getTimeInMillis());
                            }
                            calendar.add(Calendar.DAY_OF_WEEK, -1);
                        }
                    }
                }
                // Sunday, bit 64, with Saturday as the day before. After this block calendar is
                // back at now, and alarmCalendar holds the last weekday pinned, or stays unchanged
                // if no day matched.
                if (alarmData.isRepeatSunday()) {
                    if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                        alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
                        clearOfLowerIds = isClearOfLowerIds(alarmData, 64, alarmCalendar.getTimeInMillis());
                    } else {
                        if (targetHour == 0 && targetMinute == 0) {
                            calendar.add(Calendar.DAY_OF_WEEK, 1);
                            if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                                alarmCalendar.set(Calendar.DAY_OF_WEEK, Calendar.SATURDAY);
                                clearOfLowerIds = isClearOfLowerIds(alarmData, 64, alarmCalendar.getTimeInMillis());
                            }
                            calendar.add(Calendar.DAY_OF_WEEK, -1);
                        }
                    }

                }

                alarmCalendar.getTimeInMillis();
                calendar.getTimeInMillis();
                int alarmDate = alarmCalendar.get(Calendar.DAY_OF_MONTH);
                int alarmHour = alarmCalendar.get(Calendar.HOUR_OF_DAY);
                int alarmMinute = alarmCalendar.get(Calendar.MINUTE);
                int alarmWeekOfMonth = alarmCalendar.get(Calendar.WEEK_OF_MONTH);
                int calendarDate = calendar.get(Calendar.DAY_OF_MONTH);
                int calendarHour = calendar.get(Calendar.HOUR_OF_DAY);
                int calendarMinute = calendar.get(Calendar.MINUTE);
                int calendarWeekOfMonth = calendar.get(Calendar.WEEK_OF_MONTH);

                // Milliseconds from now to alarmCalendar, which still holds the original target
                // because the four-minute and 23:56 shifts below change only the local ints.
                // Example: now 06:57:30 with a 07:00 target today gives 150000, under the 240000
                // limit checked later.
                long diff = alarmCalendar.getTimeInMillis() - calendar.getTimeInMillis();
                calendar.get(Calendar.HOUR_OF_DAY);
                // Becomes 1 when today is the day before one of a 00:00 alarm's repeat days,
                // meaning its 23:56 start falls tonight.
                int dDay = 0;
                // Repeat mask for the saved copy; it stays 0 for every target other than 00:00,
                // which selects the second save path.
                int alarmDay = 0;

                // An alarm at 00:00 is moved to 23:56 of the previous day.
                if (targetHour == 0 && targetMinute == 0) {
                    calendar.get(Calendar.DAY_OF_WEEK);
                    // Each repeat bit moves one day earlier to match the 23:56 start on the
                    // previous evening: Monday goes to 64 (Sunday), Tuesday to 1, and so on.
                    // Monday uses plain assignment, which works only because it runs first.
                    // Example: Monday and Wednesday (days 5) give 64 | 2 | 0x80 = 194.
                    if (alarmData.isRepeatMonday()) {
                        alarmDay = 64;
                        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
                            dDay = 1;
                        }
                    }
                    if (alarmData.isRepeatTuesday()) {
                        alarmDay |= 1;
                        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.MONDAY) {
                            dDay = 1;
                        }
                    }
                    if (alarmData.isRepeatWednesday()) {
                        alarmDay |= 2;
                        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.TUESDAY) {
                            dDay = 1;
                        }
                    }
                    if (alarmData.isRepeatThursday()) {
                        alarmDay |= 4;
                        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.WEDNESDAY) {
                            dDay = 1;
                        }
                    }
                    if (alarmData.isRepeatFriday()) {
                        alarmDay |= 8;
                        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.THURSDAY) {
                            dDay = 1;
                        }
                    }
                    if (alarmData.isRepeatSaturday()) {
                        alarmDay |= 0x10;
                        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.FRIDAY) {
                            dDay = 1;
                        }
                    }
                    if (alarmData.isRepeatSunday()) {
                        alarmDay |= 0x20;
                        if (calendar.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY) {
                            dDay = 1;
                        }
                    }
                    // Added on every path through this branch, so alarmDay is nonzero exactly when
                    // the target was 00:00, even if no repeat bit was set.
                    alarmDay |= 0x80;
                    // The previous day's alarm starts at 23:56 instead of 00:00.
                    targetHour = 23;
                    targetMinute = 56;
                } else {
                    // Wake up four minutes before the original time
                    if (targetMinute < 4) {
                        // Examples: 07:00 becomes 06:56, 07:02 becomes 06:58 and 07:30 becomes
                        // 07:26. Hour 0 with minute 0 was handled above; 00:01 to 00:03 give hour
                        // -1, which the calendars read as 23:57 to 23:59 the day before.
                        targetHour--;
                        targetMinute += 56;
                    } else {
                        targetMinute -= 4;
                    }
                }

                if (alarmDay != 0) {
                    // The copy keeps every setting of the loaded timer except days, hour and
                    // minute, which take the shifted mask and 23:56.
                    AlarmData data = new AlarmData(alarmData.getId(), alarmData.getTimerType(), alarmDay, targetHour, targetMinute, alarmData.getLight(),
                            alarmData.getBrightness(), alarmData.getSound(),
                            alarmData.getTargets(), alarmData.getVolume(), alarmData.getBeep());
                    // The constructor leaves status at 0, so it is copied here to keep the slot
                    // bits in the saved copy.
                    data.setStatus(alarmData.getStatus());
                    // Written to both stores before any service start, so the saved schedule is
                    // updated even when nothing is started.
                    ScheduledTimerStore.saveAlarm(context, connectedAddress, data, false);
                    ScheduledTimerStore.updateStatus(context, connectedAddress, alarmData.getStatus());
                    alarmStore.saveAlarm(data);
                    // If the moved alarm falls on today, start waiting for it
                    if (dDay != 0) {
                        // The service is started only for an alarm with at least one target and a
                        // nonzero sound.
                        if (alarmData.getTargets().size() > 0
                                && alarmData.getSound() != 0) {
                            // Reread from calendar, which is back at now. The window 23:56 to
                            // 23:59 inclusive runs from the moved start up to midnight: 23:58
                            // qualifies and 23:55 does not.
                            calendarHour = calendar.get(Calendar.HOUR_OF_DAY);
                            calendarMinute = calendar.get(Calendar.MINUTE);
                            if (calendarHour == 23 && calendarMinute >= 56 && calendarMinute <= 59) {
                                // Needs no earlier start in this pass, and needs the last matching
                                // weekday to be more than ten seconds clear of lower ids.
                                if (!started && clearOfLowerIds) {
                                    Intent intent = new Intent(context,
                                            AlarmWatingService.class);
                                    int id = alarmData.getId();
                                    int target = alarmData.getDays();
                                    // The extras carry the id and the original days mask, not the
                                    // shifted alarmDay.
                                    intent.putExtra("extra_alarm_id", id);
                                    intent.putExtra("extra_alarm_target", target);
                                    context.startService(intent);
                                    started = true;
                                }
                            }
                        } else {
                            if ((i == 1 && !alarmData.isSlot1()) ||
                                    (i == 2 && !alarmData.isSlot2()) ||
                                    (i == 3 && !alarmData.isSlot3()) ||
                                    (i == 4 && !alarmData.isSlot4())) {
                                ScheduledTimerStore.updateStatus(context, connectedAddress, alarmData.getStatus());
                                alarmStore.removeAlarm(i);
                            }
                        }
                    }
                } else if (alarmDay == 0) {
                    // Other times keep the original days mask; only hour and minute carry the
                    // four-minute shift, so 07:02 is saved as 06:58.
                    AlarmData data = new AlarmData(alarmData.getId(), alarmData.getTimerType(), alarmData.getDays(), targetHour, targetMinute, alarmData.getLight(),
                            alarmData.getBrightness(), alarmData.getSound(),
                            alarmData.getTargets(), alarmData.getVolume(), alarmData.getBeep());
                    data.setStatus(alarmData.getStatus());
                    ScheduledTimerStore.saveAlarm(context, connectedAddress, data, false);
                    ScheduledTimerStore.updateStatus(context, connectedAddress, alarmData.getStatus());
                    alarmStore.saveAlarm(data);
                }
                // Start waiting for an alarm that is due within four minutes
                if (diff < 60 * 1000 * 4 && !started && clearOfLowerIds) {
                    if (alarmData.getTargets().size() > 0 && alarmData.getSound() != 0) {
                        Intent intent = new Intent(context, AlarmWatingService.class);
                        int id = alarmData.getId();
                        // As in the 23:56 path, the original days mask is sent, not alarmDay.
                        int target = alarmData.getDays();
                        intent.putExtra("extra_alarm_id", id);
                        intent.putExtra("extra_alarm_target", target);
                        context.startService(intent);
                        started = true;
                    } else {
                        if ((i == 1 && !alarmData.isSlot1()) ||
                                (i == 2 && !alarmData.isSlot2()) ||
                                (i == 3 && !alarmData.isSlot3()) ||
                                (i == 4 && !alarmData.isSlot4())) {
                            ScheduledTimerStore.updateStatus(context, connectedAddress, alarmData.getStatus());
                            alarmStore.removeAlarm(i);
                        }
                    }
                }
            } else {
                // This test is the negation of the outer one for the same i, so it holds on every
                // pass through this branch. The status is rewritten, and slot i, the loop index
                // rather than the loaded id, is removed from the repository.
                if ((i == 1 && !alarmData.isSlot1()) ||
                        (i == 2 && !alarmData.isSlot2()) ||
                        (i == 3 && !alarmData.isSlot3()) ||
                        (i == 4 && !alarmData.isSlot4())) {
                    ScheduledTimerStore.updateStatus(context, connectedAddress, alarmData.getStatus());
                    alarmStore.removeAlarm(i);
                }
            }
        }
    }

    /**
     * Records the alarm time for the given day and returns whether it is more
     * than ten seconds away from the times of the alarms with lower ids.
     */
    private boolean isClearOfLowerIds(AlarmData alarm, int alarmDay, long alarmTime) {

        // Id 1 has nothing to compare with, so it only records its time and always returns true.
        // An alarmDay that is not one of the seven bits records nothing but still returns true.
        if (alarm.getId() == 1) {
            switch (alarmDay) {
                case 1:
                    firstTimes[0] = alarmTime;
                    break;
                case 2:
                    firstTimes[1] = alarmTime;
                    break;
                case 4:
                    firstTimes[2] = alarmTime;
                    break;
                case 8:
                    firstTimes[3] = alarmTime;
                    break;
                case 16:
                    firstTimes[4] = alarmTime;
                    break;
                case 32:
                    firstTimes[5] = alarmTime;
                    break;
                case 64:
                    firstTimes[6] = alarmTime;
                    break;
            }
            return true;
        } else if (alarm.getId() == 2) {
            switch (alarmDay) {
                case 1: {
                    // Example: id 1 recorded T on Monday; id 2 at T + 5000 ms gives false, and at
                    // T + 15000 ms gives true. The time is recorded before the return, so id 3
                    // compares against it either way.
                    long diff = firstTimes[0] - alarmTime;
                    secondTimes[0] = alarmTime;
                    return Math.abs(diff) > 10000;
                }
                case 2: {
                    long diff = firstTimes[1] - alarmTime;
                    secondTimes[1] = alarmTime;
                    return Math.abs(diff) > 10000;
                }
                case 4: {
                    long diff = firstTimes[2] - alarmTime;
                    secondTimes[2] = alarmTime;
                    return Math.abs(diff) > 10000;
                }
                case 8: {
                    long diff = firstTimes[3] - alarmTime;
                    secondTimes[3] = alarmTime;
                    return Math.abs(diff) > 10000;
                }
                case 16: {
                    long diff = firstTimes[4] - alarmTime;
                    secondTimes[4] = alarmTime;
                    return Math.abs(diff) > 10000;
                }
                case 32: {
                    long diff = firstTimes[5] - alarmTime;
                    secondTimes[5] = alarmTime;
                    return Math.abs(diff) > 10000;
                }
                case 64: {
                    long diff = firstTimes[6] - alarmTime;
                    secondTimes[6] = alarmTime;
                    return Math.abs(diff) > 10000;
                }
            }
        } else if (alarm.getId() == 3) {
            // Id 3 must be more than ten seconds from both id 1 and id 2 on that day; its own time
            // is kept for id 4.
            switch (alarmDay) {
                case 1: {
                    long diff1 = firstTimes[0] - alarmTime;
                    long diff2 = secondTimes[0] - alarmTime;
                    thirdTimes[0] = alarmTime;
                    return Math.abs(diff1) > 10000 && Math.abs(diff2) > 10000;
                }
                case 2: {
                    long diff1 = firstTimes[1] - alarmTime;
                    long diff2 = secondTimes[1] - alarmTime;
                    thirdTimes[1] = alarmTime;
                    return Math.abs(diff1) > 10000 && Math.abs(diff2) > 10000;
                }
                case 4: {
                    long diff1 = firstTimes[2] - alarmTime;
                    long diff2 = secondTimes[2] - alarmTime;
                    thirdTimes[2] = alarmTime;
                    return Math.abs(diff1) > 10000 && Math.abs(diff2) > 10000;
                }
                case 8: {
                    long diff1 = firstTimes[3] - alarmTime;
                    long diff2 = secondTimes[3] - alarmTime;
                    thirdTimes[3] = alarmTime;
                    return Math.abs(diff1) > 10000 && Math.abs(diff2) > 10000;
                }
                case 16: {
                    long diff1 = firstTimes[4] - alarmTime;
                    long diff2 = secondTimes[4] - alarmTime;
                    thirdTimes[4] = alarmTime;
                    return Math.abs(diff1) > 10000 && Math.abs(diff2) > 10000;
                }
                case 32: {
                    long diff1 = firstTimes[5] - alarmTime;
                    long diff2 = secondTimes[5] - alarmTime;
                    thirdTimes[5] = alarmTime;
                    return Math.abs(diff1) > 10000 && Math.abs(diff2) > 10000;
                }
                case 64: {
                    long diff1 = firstTimes[6] - alarmTime;
                    long diff2 = secondTimes[6] - alarmTime;
                    thirdTimes[6] = alarmTime;
                    return Math.abs(diff1) > 10000 && Math.abs(diff2) > 10000;
                }
            }
        } else if (alarm.getId() == 4) {
            // Id 4 checks all three arrays and records nothing.
            switch (alarmDay) {
                case 1: {
                    long diff1 = firstTimes[0] - alarmTime;
                    long diff2 = secondTimes[0] - alarmTime;
                    long diff3 = thirdTimes[0] - alarmTime;
                    return Math.abs(diff1) > 10000 && Math.abs(diff2) > 10000 && Math.abs(diff3) > 10000;
                }
                case 2: {
                    long diff1 = firstTimes[1] - alarmTime;
                    long diff2 = secondTimes[1] - alarmTime;
                    long diff3 = thirdTimes[1] - alarmTime;
                    return Math.abs(diff1) > 10000 && Math.abs(diff2) > 10000 && Math.abs(diff3) > 10000;
                }
                case 4: {
                    long diff1 = firstTimes[2] - alarmTime;
                    long diff2 = secondTimes[2] - alarmTime;
                    long diff3 = thirdTimes[2] - alarmTime;
                    return Math.abs(diff1) > 10000 && Math.abs(diff2) > 10000 && Math.abs(diff3) > 10000;
                }
                case 8: {
                    long diff1 = firstTimes[3] - alarmTime;
                    long diff2 = secondTimes[3] - alarmTime;
                    long diff3 = thirdTimes[3] - alarmTime;
                    return Math.abs(diff1) > 10000 && Math.abs(diff2) > 10000 && Math.abs(diff3) > 10000;
                }
                case 16: {
                    long diff1 = firstTimes[4] - alarmTime;
                    long diff2 = secondTimes[4] - alarmTime;
                    long diff3 = thirdTimes[4] - alarmTime;
                    return Math.abs(diff1) > 10000 && Math.abs(diff2) > 10000 && Math.abs(diff3) > 10000;
                }
                case 32: {
                    long diff1 = firstTimes[5] - alarmTime;
                    long diff2 = secondTimes[5] - alarmTime;
                    long diff3 = thirdTimes[5] - alarmTime;
                    return Math.abs(diff1) > 10000 && Math.abs(diff2) > 10000 && Math.abs(diff3) > 10000;
                }
                case 64: {
                    long diff1 = firstTimes[6] - alarmTime;
                    long diff2 = secondTimes[6] - alarmTime;
                    long diff3 = thirdTimes[6] - alarmTime;
                    return Math.abs(diff1) > 10000 && Math.abs(diff2) > 10000 && Math.abs(diff3) > 10000;
                }
            }
        }
        // Reached for an id outside 1 to 4, or for ids 2 to 4 with an alarmDay that is not a
        // single weekday bit. The false result keeps both start paths from starting the service.
        return false;
    }

}
