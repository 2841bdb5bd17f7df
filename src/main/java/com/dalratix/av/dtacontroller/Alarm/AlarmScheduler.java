/*
 * Registers and cancels weekly repeating wake-up broadcasts to AlarmBroadcastReceiver, one per
 * alarm id and weekday bit, where Monday is 1 and each following day doubles up to Sunday at 64.
 * rescheduleAlarms first cancels every day for the id, then calls scheduleAlarm for each repeat
 * day set in the AlarmData. Timer ids 1 to 3 record each day's computed time in scheduledTimes,
 * previousTimes and committedTimes respectively. Ids 2 to 4 register a day only if its time is
 * more than 10 seconds from the times recorded by lower ids. These arrays live on the instance, so
 * each comparison uses whatever the lower ids last recorded on this same scheduler.
 */
package com.dalratix.av.dtacontroller.Alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;

import java.util.Calendar;

/**
 * Supplies AlarmManager with device alarm times so they can be scheduled.
 */
public class AlarmScheduler {

	/** Time alarm. */
	public long[] scheduledTimes = new long[7];
	/** Time alarm. */
	public long[] previousTimes = new long[7];
	/** Time alarm. */
	public long[] committedTimes = new long[7];

	/** Alarm manager. */
	private AlarmManager alarmManager;

	/** Context of application. */
	private Context context;

	/**
	 * Constructor for self
	 *
	 * @param context
	 *            context to use
	 *
	 */
	public AlarmScheduler(Context context) {
		// The AlarmManager and context are kept for the life of the scheduler; every cancel and
		// schedule call builds its PendingIntent from this context.
		alarmManager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);

		this.context = context;
	}

	// //////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Stops alarm manager to wake up at a specific time for specific id and
	 * target.
	 *
	 * @param id
	 *            for alarm
	 * @param target
	 *            for alarm
	 *            调用以取消alarm，因为alarm被取消了，所以将不再这个时间唤醒设备了
	 */
	private void cancelAlarm(int id, int target) {
		// Cancel AlarmReceiver
		Intent myIntent = new Intent(context, AlarmBroadcastReceiver.class);
		// Action, component and data URI must match scheduleAlarm exactly, because
		// AlarmManager.cancel finds an alarm by Intent.filterEquals, which compares these but
		// ignores extras; that is why this intent can leave out the extras and still cancel.
		myIntent.setAction("com.dalratix.av.dtacontroller.ACTION_WAKE_ALARM");
		myIntent.setData(buildAlarmUri(id, target));
		// Request code is always 0, so the data URI alone tells apart the PendingIntents of
		// different ids and days; FLAG_UPDATE_CURRENT returns the existing matching one if there
		// is one.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		alarmManager.cancel(pendingIntent);
	}

	// ////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Build the data uri for the alarm broadcast
	 *
	 * @param id
	 *            Id of alarm
	 * @param target
	 *            Target day of alarm
	 * @return Uri identifying the alarm
	 */
	private Uri buildAlarmUri(int id, int target) {
		return Uri.parse("ALARM://" + Integer.toString(id) + "/"
				+ Integer.toString(target));
	}

	// ///////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Stop all alarm for a given id in each days.
	 *
	 * @param id
	 *            to cancel alarm for
	 */
	public void cancelAllAlarms(int id) {
		// Target 0 is cancelled too, although scheduleAlarm never registers a day of 0; the next
		// seven calls cover Monday (1) through Sunday (64).
		cancelAlarm(id, 0);
		cancelAlarm(id, 1);
		cancelAlarm(id, 2);
		cancelAlarm(id, 4);
		cancelAlarm(id, 8);
		cancelAlarm(id, 16);
		cancelAlarm(id, 32);
		cancelAlarm(id, 64);
	}

	// /////////////////////////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * Schedules the next alarm for a device
	 *
	 * @param data
	 *            of alarm to schedules
	 */
	public void rescheduleAlarms(AlarmData data) {
		// Cancelling everything first means a day removed from the repeat set stops firing; only
		// days still set are registered again below.
		cancelAllAlarms(data.getId());

		// A disabled alarm or a status of 0 leaves the id with no alarms at all after the cancel
		// above.
		if (data.isEnabled()
				&& data.getStatus() != 0)
		{
			// Each set day triggers its own scheduleAlarm call; an alarm repeating on Monday and
			// Friday gives two calls, with 1 and 16.
			if (data.isRepeatMonday()) {
				scheduleAlarm(data, 1);
			}
			if (data.isRepeatTuesday()) {
				scheduleAlarm(data, 2);
			}
			if (data.isRepeatWednesday()) {
				scheduleAlarm(data, 4);
			}
			if (data.isRepeatThursday()) {
				scheduleAlarm(data, 8);
			}
			if (data.isRepeatFriday()) {
				scheduleAlarm(data, 16);
			}
			if (data.isRepeatSaturday()) {
				scheduleAlarm(data, 32);
			}
			if (data.isRepeatSunday()) {
				scheduleAlarm(data, 64);
			}
		}
	}

	/**
	 * Schedules on alarm for day
	 *
	 * @param data
	 *            of alarm
	 * @param dayOfWeek
	 *            to set alarm for
	 */
	private void scheduleAlarm(AlarmData data, int dayOfWeek) {
		// Set alarm
		Intent myIntent = new Intent(context, AlarmBroadcastReceiver.class);
		// Built the same way as in cancelAlarm so that the cancel below and later cancelAllAlarms
		// calls match this alarm; the extras only carry the id and day to the receiver.
		myIntent.setAction("com.dalratix.av.dtacontroller.ACTION_WAKE_ALARM");
		myIntent.setData(buildAlarmUri(data.getId(), dayOfWeek));
		myIntent.putExtra("extra_alarm_id", data.getId());
		myIntent.putExtra("extra_alarm_target", dayOfWeek);
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				myIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Clears any alarm still registered for this id and day, so a day that ends up not
		// registered below has no leftover broadcast.
		alarmManager.cancel(pendingIntent);
		// rescheduleAlarms has already checked isEnabled and never passes 0, so from there this
		// test always passes.
		if (data.isEnabled() && dayOfWeek != 0) {
			// Set hour and minute
			int hourToSend = data.getHour();
			int minuteToSend = data.getMinute();

			// Get today's date
			Calendar rightNow = Calendar.getInstance();

			// Set the alarm to go off next week
			Calendar alarmDay = Calendar.getInstance();
			// Maps the day bit to the Calendar constant, e.g. 16 gives Calendar.FRIDAY and 64
			// gives Calendar.SUNDAY.
			int targetDay;
			switch (dayOfWeek) {
			case 1:
				targetDay = Calendar.MONDAY;
				break;
			case 2:
				targetDay = Calendar.TUESDAY;
				break;
			case 4:
				targetDay = Calendar.WEDNESDAY;
				break;
			case 8:
				targetDay = Calendar.THURSDAY;
				break;
			case 16:
				targetDay = Calendar.FRIDAY;
				break;
			case 32:
				targetDay = Calendar.SATURDAY;
				break;
			case 64:
				targetDay = Calendar.SUNDAY;
				break;
			// Any other value leaves targetDay 0; rescheduleAlarms only passes the seven day bits.
			default:
				targetDay = 0;
				break;
			}

			// Setting DAY_OF_WEEK moves the date within the current calendar week, which may land
			// before today: on a Wednesday, Monday resolves to two days ago.
			alarmDay.set(Calendar.DAY_OF_WEEK, targetDay);
			alarmDay.set(Calendar.HOUR_OF_DAY, hourToSend);
			alarmDay.set(Calendar.MINUTE, minuteToSend);
			alarmDay.set(Calendar.SECOND, 0);
			alarmDay.set(Calendar.MILLISECOND, 0);

			// If the day we are trying to set it for is before this day set it
			// for next week.
			if (alarmDay.before(rightNow)) {
				// Because the set date stays within the current week, it is at most six days back,
				// so one step of 7 days is enough. Example: on Wednesday at 10:00, a Monday 07:00
				// target resolves to this week's Monday, which has passed, so it becomes next
				// Monday 07:00; today's day with a time already gone also moves a week on.
				alarmDay.add(Calendar.DATE, 7);
			}

			// Seconds and milliseconds are zeroed, so two timers set to the same hour and minute
			// on the same day yield exactly equal values here.
			long time = alarmDay.getTimeInMillis();

			// Ids 1 to 4 each take their own branch below; any other id has its alarm cancelled
			// but none registered.
			int timerId = data.getId();

			if (timerId == 1)
			{
				if (data.getTargets().size() > 0)
				{
					if (data.getSound() != 0)
					{
						// Registers only with at least one target and a non-zero sound, but the
						// time below is recorded either way. The repeat is every 7 days, i.e.
						// 604,800,000 ms.
						alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
								AlarmManager.INTERVAL_DAY * 7, pendingIntent);
					}
				}

				// The slot index is the bit position, from 1 to slot 0 through 64 to slot 6; the
				// time is stored even when no alarm was registered above, so later ids still
				// compare against it.
				switch (dayOfWeek) {
				case 1:
					scheduledTimes[0] = time;
					break;
				case 2:
					scheduledTimes[1] = time;
					break;
				case 4:
					scheduledTimes[2] = time;
					break;
				case 8:
					scheduledTimes[3] = time;
					break;
				case 16:
					scheduledTimes[4] = time;
					break;
				case 32:
					scheduledTimes[5] = time;
					break;
				case 64:
					scheduledTimes[6] = time;
					break;
				default:
					break;
				}
			}
			else if (timerId == 2)
			{
				// Id 2 registers a day only if its time is more than 10000 ms (10 s) from the time
				// id 1 last stored in the same slot. The same hour and minute gives a difference
				// of 0, so nothing is registered; a slot id 1 never filled holds 0, and the
				// difference is then huge.
				boolean timeChanged = false;
				if (dayOfWeek == 1)
				{
					if (Math.abs(scheduledTimes[0] - time) > 10000)
					{
						timeChanged = true;
					}

					// A changed time still registers nothing unless the alarm has at least one
					// target and a non-zero sound.
					if (timeChanged && data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}

					// Stored whether or not the alarm was registered, so ids 3 and 4 can compare
					// against it.
					previousTimes[0] = time;
				}
				else if (dayOfWeek == 2)
				{
					if (Math.abs(scheduledTimes[1] - time) > 10000)
					{
						timeChanged = true;
					}

					if (timeChanged && data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}

					// Tuesday's record; each following branch repeats this pattern with the next
					// slot.
					previousTimes[1] = time;
				}
				else if (dayOfWeek == 4)
				{
					if (Math.abs(scheduledTimes[2] - time) > 10000)
					{
						timeChanged = true;
					}

					if (timeChanged && data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}

					previousTimes[2] = time;
				}
				else if (dayOfWeek == 8)
				{
					if (Math.abs(scheduledTimes[3] - time) > 10000)
					{
						timeChanged = true;
					}

					if (timeChanged && data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}

					previousTimes[3] = time;
				}
				else if (dayOfWeek == 16)
				{
					if (Math.abs(scheduledTimes[4] - time) > 10000)
					{
						timeChanged = true;
					}

					if (timeChanged && data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}

					previousTimes[4] = time;
				}
				else if (dayOfWeek == 32)
				{
					if (Math.abs(scheduledTimes[5] - time) > 10000)
					{
						timeChanged = true;
					}

					if (timeChanged && data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}

					previousTimes[5] = time;
				}
				else if (dayOfWeek == 64)
				{
					if (Math.abs(scheduledTimes[6] - time) > 10000)
					{
						timeChanged = true;
					}

					if (timeChanged && data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}

					previousTimes[6] = time;
				}
			}
			else if (timerId == 3)
			{
				// Id 3 needs both differences above 10 s: with id 1 at 07:00 and ids 2 and 3 both
				// at 07:30, changed2 is 0 and id 3 is not registered for that day.
				boolean timeChanged = false;
				if (dayOfWeek == 1)
				{
					// The differences are signed, so Math.abs counts an earlier or a later time
					// the same way.
					long changed1 = scheduledTimes[0] - time;
					long changed2 = previousTimes[0] - time;

					if (Math.abs(changed1) > 10000 && Math.abs(changed2) > 10000)
					{
						timeChanged = true;
					}

					if (timeChanged && data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}

					// Stored unconditionally, like the other records, for id 4 to compare against.
					committedTimes[0] = time;
				}
				else if (dayOfWeek == 2)
				{
					long changed1 = scheduledTimes[1] - time;
					long changed2 = previousTimes[1] - time;

					if (Math.abs(changed1) > 10000 && Math.abs(changed2) > 10000)
					{
						timeChanged = true;
					}

					if (timeChanged && data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}

					committedTimes[1] = time;
				}
				else if (dayOfWeek == 4)
				{
					long changed1 = scheduledTimes[2] - time;
					long changed2 = previousTimes[2] - time;

					if (Math.abs(changed1) > 10000 && Math.abs(changed2) > 10000)
					{
						timeChanged = true;
					}

					if (timeChanged && data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}

					committedTimes[2] = time;
				}
				else if (dayOfWeek == 8)
				{
					long changed1 = scheduledTimes[3] - time;
					long changed2 = previousTimes[3] - time;

					if (Math.abs(changed1) > 10000 && Math.abs(changed2) > 10000)
					{
						timeChanged = true;
					}

					if (timeChanged && data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}

					committedTimes[3] = time;
				}
				else if (dayOfWeek == 16)
				{
					long changed1 = scheduledTimes[4] - time;
					long changed2 = previousTimes[4] - time;

					if (Math.abs(changed1) > 10000 && Math.abs(changed2) > 10000)
					{
						timeChanged = true;
					}

					if (timeChanged && data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}

					committedTimes[4] = time;
				}
				else if (dayOfWeek == 32)
				{
					long changed1 = scheduledTimes[5] - time;
					long changed2 = previousTimes[5] - time;

					if (Math.abs(changed1) > 10000 && Math.abs(changed2) > 10000)
					{
						timeChanged = true;
					}

					if (timeChanged && data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}

					committedTimes[5] = time;
				}
				else if (dayOfWeek == 64)
				{
					long changed1 = scheduledTimes[6] - time;
					long changed2 = previousTimes[6] - time;

					if (Math.abs(changed1) > 10000 && Math.abs(changed2) > 10000)
					{
						timeChanged = true;
					}

					if (timeChanged && data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}

					committedTimes[6] = time;
				}
			}
			else if (timerId == 4)
			{
				// Id 4 returns as soon as any of the three recorded times lies within 10 s of its
				// own, so it registers only a time distinct from ids 1 to 3, and it records
				// nothing.
				if (dayOfWeek == 1)
				{
					long changed1 = scheduledTimes[0] - time;
					long changed2 = previousTimes[0] - time;
					long changed3 = committedTimes[0] - time;

					if((Math.abs(changed1) <= 10000) || (Math.abs(changed2) <= 10000) || (Math.abs(changed3) <= 10000))
					{
						return;
					}

					// The same target and sound conditions as the other ids.
					if(data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}
				}
				else if (dayOfWeek == 2)
				{
					long changed1 = scheduledTimes[1] - time;
					long changed2 = previousTimes[1] - time;
					long changed3 = committedTimes[1] - time;

					if((Math.abs(changed1) <= 10000) || (Math.abs(changed2) <= 10000) || (Math.abs(changed3) <= 10000))
					{
						return;
					}

					if(data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}
				}
				else if (dayOfWeek == 4)
				{
					long changed1 = scheduledTimes[2] - time;
					long changed2 = previousTimes[2] - time;
					long changed3 = committedTimes[2] - time;

					if((Math.abs(changed1) <= 10000) || (Math.abs(changed2) <= 10000) || (Math.abs(changed3) <= 10000))
					{
						return;
					}

					if(data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}
				}
				else if (dayOfWeek == 8)
				{
					long changed1 = scheduledTimes[3] - time;
					long changed2 = previousTimes[3] - time;
					long changed3 = committedTimes[3] - time;

					if((Math.abs(changed1) <= 10000) || (Math.abs(changed2) <= 10000) || (Math.abs(changed3) <= 10000))
					{
						return;
					}

					if(data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}
				}
				else if (dayOfWeek == 16)
				{
					long changed1 = scheduledTimes[4] - time;
					long changed2 = previousTimes[4] - time;
					long changed3 = committedTimes[4] - time;

					if((Math.abs(changed1) <= 10000) || (Math.abs(changed2) <= 10000) || (Math.abs(changed3) <= 10000))
					{
						return;
					}

					if(data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}
				}
				else if (dayOfWeek == 32)
				{
					long changed1 = scheduledTimes[5] - time;
					long changed2 = previousTimes[5] - time;
					long changed3 = committedTimes[5] - time;

					if((Math.abs(changed1) <= 10000) || (Math.abs(changed2) <= 10000) || (Math.abs(changed3) <= 10000))
					{
						return;
					}

					if(data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}
				}
				else if (dayOfWeek == 64)
				{
					long changed1 = scheduledTimes[6] - time;
					long changed2 = previousTimes[6] - time;
					long changed3 = committedTimes[6] - time;

					if((Math.abs(changed1) <= 10000) || (Math.abs(changed2) <= 10000) || (Math.abs(changed3) <= 10000))
					{
						return;
					}

					if(data.getTargets().size() > 0)
					{
						if (data.getSound() != 0)
						{
							alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, time,
									AlarmManager.INTERVAL_DAY * 7, pendingIntent);
						}
					}
				}
			}
		}
	}
}
