/*
 * Shows the smart timers of the connected device that fall today and tomorrow, in two disabled
 * list views with a date heading over each. onCreate binds the views, gives each list an adapter
 * over a static row list, and registers the activity as battery and update listener. Each onResume
 * rebuilds both lists. It scans the stored timers of slots 8 down to 1 twice, once for today's
 * weekday and once for tomorrow's, and records matching slot numbers in the todaySlot fields.
 * After each scan it calls updateTodayList or updateTomorrowList, which turn those slot numbers
 * into rows sorted by time.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.support.AppInfo;
import alarm.list.TimerListAdapter;
import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.device.connection.BatteryListener;
import app.rate.SettingsStore;
import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmData;

public class ScheduleB700 extends Activity implements BatteryListener, RefreshListener
{
	/**
	 * Static, so these point at the views of whichever instance ran onCreate last.
	 */
	public static ListView todayList;
	public static ListView tomorrowList;
	/**
	 * These are the row lists handed to the two adapters in onCreate. onResume clears them and the
	 * update methods refill the same objects in place, and neither replaces them.
	 */
	private static List          todayAlarms;
	private static List          tomorrowAlarms;
	/**
	 * Scratch holder for the timer being tested in each onResume scan; it is overwritten on every
	 * loop pass.
	 */
	private AlarmData      alarm;
	private TimerListAdapter     todayAdapter;
	private TimerListAdapter     tomorrowAdapter;
	private TextView             titleView;
	/**
	 * Sort buffers. updateTodayList collects today's times in tomorrowTimes, and
	 * updateTomorrowList collects tomorrow's in todayTimes. Both are created anew only in
	 * updateTodayList, so they stay null until it has run once.
	 */
	private static ArrayList todayTimes, tomorrowTimes;

	/**
	 * Slot numbers (1 to 8) kept by the current onResume scan, filled in the order found, with 0
	 * marking an empty position. Because the scan runs from slot 8 down, todaySlot1 holds the
	 * highest kept slot. Both scans reuse these fields, and each scan resets them first.
	 */
	private int todaySlot1;
	private int todaySlot2;
	private int todaySlot3;
	private int todaySlot4;
	private int todaySlot5;
	private int todaySlot6;
	private int todaySlot7;
	private int todaySlot8;

	/**
	 * Per position, false when the today scan recorded it and true when the tomorrow scan did.
	 * Each update method reads only the positions carrying its own flag value.
	 */
	private boolean slot1Flag;
	private boolean slot2Flag;
	private boolean slot3Flag;
	private boolean slot4Flag;
	private boolean slot5Flag;
	private boolean slot6Flag;
	private boolean slot7Flag;
	private boolean slot8Flag;
	/**
	 * Set while testing one timer when the store reports a conflict and the timer also has a lower
	 * slot flag of its group set. It is cleared after every timer that repeats on the tested day.
	 */
	private boolean skip = false;

	/**
	 * Epoch milliseconds built by updateTodayList for each position, with 0 meaning unused. A
	 * binary search for each value in the sorted buffer gives that timer's row index.
	 */
	private long todayTime1;
	private long todayTime2;
	private long todayTime3;
	private long todayTime4;
	private long todayTime5;
	private long todayTime6;
	private long todayTime7;
	private long todayTime8;
	/**
	 * Same role as the todayTime fields, but filled by updateTomorrowList and searched in the
	 * todayTimes buffer.
	 */
	private long slotTime1;
	private long slotTime2;
	private long slotTime3;
	private long slotTime4;
	private long slotTime5;
	private long slotTime6;
	private long slotTime7;
	private long slotTime8;

	/**
	 * The timer most recently loaded for each position by either update method.
	 */
	private AlarmData slotAlarm1;
	private AlarmData slotAlarm2;
	private AlarmData slotAlarm3;
	private AlarmData slotAlarm4;
	private AlarmData slotAlarm5;
	private AlarmData slotAlarm6;
	private AlarmData slotAlarm7;
	private AlarmData slotAlarm8;

	/**
	 * Reset to 0 at the start of onResume. updateTodayList ends by subtracting the current time
	 * from it.
	 */
	private long nearestTime;
	/**
	 * Created in onCreate; its state supplies the connected address, model, charging flag and
	 * battery level read throughout this class.
	 */
	private DtaController       controller;
	/**
	 * Resumed in onResume and asked to schedule its timeout in onPause, so it follows this
	 * activity's lifecycle.
	 */
	private BluetoothConnector  connector;
	private TextView weekTextView,todayDayView,todaySuffixView;
	private TextView tomorrowWeekView,tomorrowDayView,tomorrowSuffixView;

	@Override
	public void onUpdate()
	{
		// The stored demo mode is touched only outside demo mode. For a wireless model it is reset
		// to 0, and the app restarted at Main, only when it is non-zero. Other models restart it on
		// every update.
		if (!controller.isDemoMode())
		{
			if (SettingsStore.isWirelessModel(controller.getState().connectedModel))
			{	
				if (SettingsStore.getDemoMode(this) != 0)
					{
						SettingsStore.setDemoMode(this, 0);
						AppInfo.restartApp(this);
					}
			}
			else
			{
				AppInfo.restartApp(this);
			}
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The connector is resumed before the connected address is read from the controller state
		// below.
		connector.onResume();

		String address = controller.getState().connectedAddress;
		Calendar cal = Calendar.getInstance();

		// inc is the slot number walked by both scan loops.
		int inc = 8;
		Calendar cal1 = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();
		Calendar cal3 = Calendar.getInstance();
		// cal4 is a scratch calendar shared by both scans. Each kept timer moves it to its
		// weekday, hour and minute, and the second scan starts from wherever the first left it,
		// plus one day.
		Calendar cal4 = Calendar.getInstance();
		// cal3: 47h55m from now, cal1: today at 23:56, cal2: tomorrow
		cal3.add(Calendar.HOUR_OF_DAY ,47);
		cal3.add(Calendar.MINUTE ,55);
		cal1.set(Calendar.HOUR_OF_DAY, 23);
		cal1.set(Calendar.MINUTE, 56);
		cal2.add(Calendar.DATE, 1);	

		// cal1 still carries today's date, so it drives the today heading. Day 22, for example,
		// gives "22" with suffix "nd", and the other line reads like "Tue / Mar" in English.
		String daySuffix = getDaySuffix(cal1.get(Calendar.DAY_OF_MONTH));
		String dayOfMonth = new SimpleDateFormat("d",Locale.ENGLISH).format(cal1.getTime());
		String weekAndMonth = new SimpleDateFormat("EEE / MMM",Locale.ENGLISH).format(cal1.getTime());
		
		todayDayView.setText(dayOfMonth);
		weekTextView.setText(weekAndMonth);
		todaySuffixView.setText(daySuffix);

		nearestTime = 0;

		// Tomorrow's heading comes from cal2, one calendar day after now, so month and year roll
		// over. After the 31st, for example, it shows "1" with "st".
		daySuffix = getDaySuffix(cal2.get(Calendar.DAY_OF_MONTH));
		dayOfMonth = new SimpleDateFormat("d",Locale.ENGLISH).format(cal2.getTime());
		weekAndMonth = new SimpleDateFormat("EEE / MMM",Locale.ENGLISH).format(cal2.getTime());
		
		tomorrowDayView.setText(dayOfMonth);
		tomorrowWeekView.setText(weekAndMonth);
		tomorrowSuffixView.setText(daySuffix);

		// Positions are cleared before the today scan, so results from an earlier resume never
		// leak into this one.
		todaySlot1 = 0;
		todaySlot2 = 0;
		todaySlot3 = 0;
		todaySlot4 = 0;
		todaySlot5 = 0;
		todaySlot6 = 0;
		todaySlot7 = 0;
		todaySlot8 = 0;

		// currDay and nextDay are Calendar weekday constants, from SUNDAY = 1 through SATURDAY =
		// 7, matched against each timer's repeat days.
		long currentTime = cal.getTimeInMillis();
		int currDay = 0;
		currDay = cal.get(cal.DAY_OF_WEEK);
		int nextDay = 0;
		nextDay = cal2.get(cal2.DAY_OF_WEEK);

		// Window bounds for both scans: modCurrentTime is today at 23:56 and modNextCountTime is
		// 47 hours 55 minutes after now.
		long modCurrentTime = cal1.getTimeInMillis();
		long modNextCountTime = cal3.getTimeInMillis();

		// Emptied here; updateTodayList and updateTomorrowList add the rows back.
		todayAlarms.clear();
		tomorrowAlarms.clear();

		// One status value, read once for this address, is put onto every timer loaded in both
		// scans.
		int mCurrentStatus = SettingsStore.getSmartTimerOneStatus(this, address);

		for (inc = 8; inc > 0; inc--) {
			alarm = SettingsStore.loadSmartTimer(
					super.getApplicationContext(), address, inc,
					false);
			alarm.setStatus(mCurrentStatus);

			// A timer is considered only when its own slot flag matches the slot number it was
			// loaded from. Slot 3, for example, needs isSlot3.
			if (((inc == 1 && alarm.isSlot1()) || (inc == 2 && alarm.isSlot2())
					|| (inc == 3 && alarm.isSlot3()) || (inc == 4 && alarm.isSlot4()) ||
					(inc == 5 && alarm.isSlot5()) ||
					(inc == 6 && alarm.isSlot6()) || (inc == 7 && alarm.isSlot7()) ||
					(inc == 8 && alarm.isSlot8()))) {

				if (((currDay == Calendar.MONDAY)&&(alarm.isRepeatMonday())) ||
						((currDay == Calendar.TUESDAY)&&(alarm.isRepeatTuesday())) ||
						((currDay == Calendar.WEDNESDAY)&&(alarm.isRepeatWednesday())) ||
						((currDay == Calendar.THURSDAY)&&(alarm.isRepeatThursday())) ||
						((currDay == Calendar.FRIDAY)&&(alarm.isRepeatFriday())) ||
						((currDay == Calendar.SATURDAY)&&(alarm.isRepeatSaturday())) ||
						((currDay ==  Calendar.SUNDAY)&&(alarm.isRepeatSunday())))
				{
					// Slots 1-4 and 5-8 form two groups. When the store reports a conflict for
					// this slot and day, the timer is dropped if it also carries the flag of a
					// lower slot in its group. Slots 1 and 5 have no lower slot, so they are never
					// dropped this way.
					if (0 < inc && inc < 5) {
						if (SettingsStore.hasLowerSlotTypedConflict(this, controller.getState().connectedAddress, inc, currDay)) {
							if (inc == 2) {
								if (alarm.isSlot1())
									skip = true;
								else
									skip = false;
							}
							if (inc == 3) {
								if (alarm.isSlot1() || alarm.isSlot2())
									skip = true;
								else
									skip = false;
							}
							if (inc == 4) {
								if (alarm.isSlot1() || alarm.isSlot2() || alarm.isSlot3())
									skip = true;
								else
									skip = false;
							}
						}
					} else if (4 < inc && inc < 9) {
						if (SettingsStore.hasEarlierTypedConflict(this, controller.getState().connectedAddress, inc, currDay)){
							if (inc == 6) {
								if (alarm.isSlot5())
									skip = true;
								else
									skip = false;
							}
							if (inc == 7) {
								if (alarm.isSlot5() || alarm.isSlot6())
									skip = true;
								else
									skip = false;
							}
							if (inc == 8) {
								if (alarm.isSlot5() || alarm.isSlot6() || alarm.isSlot7())
									skip = true;
								else
									skip = false;
							}
						}
					}
					// Each weekday constant equals the number passed to set, for example MONDAY =
					// 2, so cal4 moves to the day being tested.
					if (!skip) {
						if ((currDay == Calendar.MONDAY)&&(alarm.isRepeatMonday()))
							cal4.set(Calendar.DAY_OF_WEEK, 2);
	
						if ((currDay == Calendar.TUESDAY)&&(alarm.isRepeatTuesday()))
							cal4.set(Calendar.DAY_OF_WEEK, 3);
	
						if ((currDay == Calendar.WEDNESDAY)&&(alarm.isRepeatWednesday()))
							cal4.set(Calendar.DAY_OF_WEEK, 4);
	
						if ((currDay == Calendar.THURSDAY)&&(alarm.isRepeatThursday()))
							cal4.set(Calendar.DAY_OF_WEEK, 5);
	
						if ((currDay == Calendar.FRIDAY)&&(alarm.isRepeatFriday()))
							cal4.set(Calendar.DAY_OF_WEEK, 6);
	
						if ((currDay == Calendar.SATURDAY)&&(alarm.isRepeatSaturday()))
							cal4.set(Calendar.DAY_OF_WEEK, 7);
	
						if ((currDay ==  Calendar.SUNDAY)&&(alarm.isRepeatSunday()))
							cal4.set(Calendar.DAY_OF_WEEK, 1);
	
						cal4.set(Calendar.HOUR_OF_DAY, alarm.getHour());
						cal4.set(Calendar.MINUTE, alarm.getMinute());
	
						Integer today = cal.get(cal.DATE);
						Integer tomor = cal4.get(cal4.DATE);
						// The timer's moment on the weekday just set, at its hour and minute, in
						// epoch milliseconds.
						long alarmTime = cal4.getTimeInMillis();
	
						// still ahead today: up to 23:56, or at least 47h55m from now
						if ((currentTime < alarmTime)&&((modCurrentTime >= alarmTime)||(alarmTime >= modNextCountTime)))
						{
							// The timer takes the first empty position, and flag false marks it
							// for updateTodayList. At most one timer is added per slot across
							// eight passes, so a free position always exists.
							if (todaySlot1 == 0) {
								todaySlot1 = inc;
								slot1Flag = false;
							}else if (todaySlot2 == 0) {
								todaySlot2 = inc;
								slot2Flag = false;
							}else if (todaySlot3 == 0) {
								todaySlot3 = inc;
								slot3Flag = false;
							}else if (todaySlot4 == 0) {
								todaySlot4 = inc;
								slot4Flag = false;
							}else if (todaySlot5 == 0) {
								todaySlot5 = inc;
								slot5Flag = false;
							}else if (todaySlot6 == 0) {
								todaySlot6 = inc;
								slot6Flag = false;
							}else if (todaySlot7 == 0) {
								todaySlot7 = inc;
								slot7Flag = false;
							}else if (todaySlot8 == 0) {
								todaySlot8 = inc;
								slot8Flag = false;
							}
						}
					}
					// Cleared so the next slot's test starts without this timer's result.
					skip = false;
				}
			}
		}
		// This call must come before the positions are reset below, because it reads the todaySlot
		// and flag values this scan produced.
		updateTodayList();

		// Advances the scratch calendar one day before the tomorrow scan sets weekday, hour and
		// minute on it.
		cal4.add(Calendar.DATE, 1);
		Integer tomorr = cal4.get(cal4.DATE);

		todaySlot1 = 0;
		todaySlot2 = 0;
		todaySlot3 = 0;
		todaySlot4 = 0;
		todaySlot5 = 0;
		todaySlot6 = 0;
		todaySlot7 = 0;
		todaySlot8 = 0;

		// Same slot, repeat-day and conflict filters as the today scan, tested against nextDay.
		for (inc = 8; inc > 0; inc--) {
			alarm = SettingsStore.loadSmartTimer(
					super.getApplicationContext(), address, inc,
					false);
			alarm.setStatus(mCurrentStatus);

			if (((inc == 1 && alarm.isSlot1()) || (inc == 2 && alarm.isSlot2())
					|| (inc == 3 && alarm.isSlot3()) || (inc == 4 && alarm.isSlot4()) ||
					(inc == 5 && alarm.isSlot5()) ||
					(inc == 6 && alarm.isSlot6()) || (inc == 7 && alarm.isSlot7()) ||
					(inc == 8 && alarm.isSlot8()))) {

				if (((nextDay == Calendar.MONDAY)&&(alarm.isRepeatMonday())) ||
						((nextDay == Calendar.TUESDAY)&&(alarm.isRepeatTuesday())) ||
						((nextDay == Calendar.WEDNESDAY)&&(alarm.isRepeatWednesday())) ||
						((nextDay == Calendar.THURSDAY)&&(alarm.isRepeatThursday())) ||
						((nextDay == Calendar.FRIDAY)&&(alarm.isRepeatFriday())) ||
						((nextDay == Calendar.SATURDAY)&&(alarm.isRepeatSaturday())) ||
						((nextDay ==  Calendar.SUNDAY)&&(alarm.isRepeatSunday())))
				{

					if (0 < inc && inc < 5) {
						if (SettingsStore.hasLowerSlotTypedConflict(this, controller.getState().connectedAddress, inc, nextDay)) {
							if (inc == 2) {
								if (alarm.isSlot1())
									skip = true;
								else
									skip = false;
							}
							if (inc == 3) {
								if (alarm.isSlot1() || alarm.isSlot2())
									skip = true;
								else
									skip = false;
							}
							if (inc == 4) {
								if (alarm.isSlot1() || alarm.isSlot2() || alarm.isSlot3())
									skip = true;
								else
									skip = false;
							}
						}
					} else if (4 < inc && inc < 9) {
						if (SettingsStore.hasEarlierTypedConflict(this, controller.getState().connectedAddress, inc, nextDay)){
							if (inc == 6) {
								if (alarm.isSlot5())
									skip = true;
								else
									skip = false;
							}
							if (inc == 7) {
								if (alarm.isSlot5() || alarm.isSlot6())
									skip = true;
								else
									skip = false;
							}
							if (inc == 8) {
								if (alarm.isSlot5() || alarm.isSlot6() || alarm.isSlot7())
									skip = true;
								else
									skip = false;
							}
						}
					}

					if (!skip) {
						if ((nextDay == Calendar.MONDAY)&&(alarm.isRepeatMonday()))
							cal4.set(Calendar.DAY_OF_WEEK, 2);
	
						if ((nextDay == Calendar.TUESDAY)&&(alarm.isRepeatTuesday()))
							cal4.set(Calendar.DAY_OF_WEEK, 3);
	
						if ((nextDay == Calendar.WEDNESDAY)&&(alarm.isRepeatWednesday()))
							cal4.set(Calendar.DAY_OF_WEEK, 4);
	
						if ((nextDay == Calendar.THURSDAY)&&(alarm.isRepeatThursday()))
							cal4.set(Calendar.DAY_OF_WEEK, 5);
	
						if ((nextDay == Calendar.FRIDAY)&&(alarm.isRepeatFriday()))
							cal4.set(Calendar.DAY_OF_WEEK, 6);
	
						if ((nextDay == Calendar.SATURDAY)&&(alarm.isRepeatSaturday()))
							cal4.set(Calendar.DAY_OF_WEEK, 7);
	
						if ((nextDay ==  Calendar.SUNDAY)&&(alarm.isRepeatSunday()))
							cal4.set(Calendar.DAY_OF_WEEK, 1);
	
						cal4.set(Calendar.HOUR_OF_DAY, alarm.getHour());
						cal4.set(Calendar.MINUTE, alarm.getMinute());
	
						Integer today = cal.get(cal.DATE);
						Integer tomor = cal4.get(cal4.DATE);
						long alarmTime = cal4.getTimeInMillis();
	
	
						// Example: if now is Monday 10:00, modCurrentTime is Monday 23:56 and
						// modNextCountTime is Wednesday 09:55, so a Tuesday 07:00 timer passes the
						// inner test.
						if (currentTime < alarmTime)
						{
							int alarmHour = alarm.getHour();
							int modAlarm = cal4.get(Calendar.HOUR_OF_DAY);
							int alarmMin  = alarm.getMinute();
							int modMin = cal4.get(Calendar.MINUTE);
	
							// after 23:56 today and before 47h55m from now
							if(((modCurrentTime<alarmTime)&&(alarmTime<modNextCountTime)))
							{
								// Flag true marks the position for updateTomorrowList; as in the
								// today scan, a free position always exists.
								if (todaySlot1 == 0) {
									todaySlot1 = inc;
									slot1Flag = true;
								}else if (todaySlot2 == 0) {
									todaySlot2 = inc;
									slot2Flag = true;
								}else if (todaySlot3 == 0) {
									todaySlot3 = inc;
									slot3Flag = true;
								}else if (todaySlot4 == 0) {
									todaySlot4 = inc;
									slot4Flag = true;
								}else if (todaySlot5 == 0) {
									todaySlot5 = inc;
									slot5Flag = true;
								}else if (todaySlot6 == 0) {
									todaySlot6 = inc;
									slot6Flag = true;
								}else if (todaySlot7 == 0) {
									todaySlot7 = inc;
									slot7Flag = true;
								}else if (todaySlot8 == 0) {
									todaySlot8 = inc;
									slot8Flag = true;
								}
							}
						}
					}
					skip = false;
				}
			}
		}
		// Reads the positions just filled. It adds to the todayTimes buffer that updateTodayList
		// created.
		updateTomorrowList();
	}
	/**
	 * Returns the English ordinal ending for a day of the month. Days 11, 12 and 13 give "th";
	 * every other day follows its last digit, so 21 gives "st", 22 "nd", 23 "rd" and 24 "th".
	 */
	private String getDaySuffix(int intDate) {

		if (intDate>=11 && intDate<=13) {
			return "th";
		}
    		
		switch (intDate % 10) {
    	        case 1:
    	            return "st";
    	        case 2:
    	            return "nd";
    	        case 3:
    	            return "rd";
    	        default:
    	            return "th";
		}
	}

	/**
	 * Turns the positions flagged false into today's rows. It loads each timer, builds its time on
	 * today's date, sorts the times, places each timer at its sorted index in todayAlarms, and
	 * then stretches todayList to fit every row.
	 */
	public void updateTodayList() {

		String address = controller.getState().connectedAddress;

		// Both buffers are replaced here, which is why updateTomorrowList depends on this method
		// running first.
		todayTimes = new ArrayList();
		tomorrowTimes = new ArrayList();

		todayTime1 = 0;
		todayTime2 = 0;
		todayTime3 = 0;
		todayTime4 = 0;
		todayTime5 = 0;
		todayTime6 = 0;
		todayTime7 = 0;				
		todayTime8 = 0;


		// Only positions filled by the today scan are taken here.
		if ((todaySlot1 != 0)&&(!slot1Flag)&&(!slot1Flag)){
			slotAlarm1 = SettingsStore.loadSmartTimer(super.getApplicationContext(), address, todaySlot1, false);
			Calendar cal = Calendar.getInstance();
			int slot1Hour = slotAlarm1.getHour();
			int slot1Min  = slotAlarm1.getMinute();

			// Example: a type 0 timer and a timer of another type, both at 07:30, become 07:30:00
			// and 07:30:01, so the type 0 timer sorts first.
			int slot1Sec;

			// the second field orders alarms that share the same minute
			if (slotAlarm1.getTimerType() == 0)
				slot1Sec = 00;
			else
				slot1Sec = 01;

			// The Calendar keeps today's date; only hour, minute and second are replaced.
			cal.set(cal.HOUR_OF_DAY, slot1Hour);
			cal.set(cal.MINUTE, slot1Min);
			cal.set(cal.SECOND, slot1Sec);

			slotAlarm1.getId();
			
			slot1Hour = cal.get(cal.HOUR_OF_DAY);
			slot1Min  = cal.get(cal.MINUTE);

			long tempTime = cal.getTimeInMillis();
			// The time goes into the sort buffer and into todayTime1, the key later used to find
			// this timer's sorted index.
			tomorrowTimes.add(tempTime);
			todayTime1 = tempTime;

			if (nearestTime > tempTime) {
					nearestTime = tempTime;
			}
		}

		// Positions 2 to 8 repeat the steps of position 1, each with its own fields.
		if ((todaySlot2 != 0)&&(!slot2Flag)&&(!slot2Flag)){

			slotAlarm2 = SettingsStore.loadSmartTimer(super.getApplicationContext(), address, todaySlot2, false);
			Calendar cal = Calendar.getInstance();
			int slot2Hour = slotAlarm2.getHour();
			int slot2Min  = slotAlarm2.getMinute();
			int slot2Sec;

			if (slotAlarm2.getTimerType() == 0)
				slot2Sec = 00;
			else
				slot2Sec = 01;

			cal.set(cal.HOUR_OF_DAY, slot2Hour);
			cal.set(cal.MINUTE, slot2Min);
			cal.set(cal.SECOND, slot2Sec);
			long tempTime = cal.getTimeInMillis();
			tomorrowTimes.add(tempTime);
			todayTime2 = tempTime;

			if (nearestTime > tempTime) {
					nearestTime = tempTime;
			}
		}

		if ((todaySlot3 != 0)&&(!slot3Flag)&&(!slot3Flag)) {

			slotAlarm3 = SettingsStore.loadSmartTimer(super.getApplicationContext(), address, todaySlot3, false);
			Calendar cal = Calendar.getInstance();

			int slot3Hour, slot3Min;
			int slot3Sec;

			slot3Hour = slotAlarm3.getHour();
			slot3Min  = slotAlarm3.getMinute();
			if (slotAlarm3.getTimerType() == 0)
				slot3Sec = 00;
			else
				slot3Sec = 01;

			cal.set(Calendar.HOUR_OF_DAY, slot3Hour);
			cal.set(Calendar.MINUTE, slot3Min);
			cal.set(Calendar.SECOND, slot3Sec);

			long tempTime = cal.getTimeInMillis();
			tomorrowTimes.add(tempTime);
			todayTime3 = tempTime;

			if (nearestTime > tempTime) {
					nearestTime = tempTime;
			}
		}

		if ((todaySlot4 != 0)&&(!slot4Flag)&&(!slot4Flag)) {

			slotAlarm4 = SettingsStore.loadSmartTimer(super.getApplicationContext(), address, todaySlot4, false);
			Calendar cal = Calendar.getInstance();

			int slot4Hour, slot4Min;
			int slot4Sec;

			slot4Hour = slotAlarm4.getHour();
			slot4Min  = slotAlarm4.getMinute();
			if (slotAlarm4.getTimerType() == 0)
				slot4Sec = 00;
			else
				slot4Sec = 01;

			cal.set(Calendar.HOUR_OF_DAY, slot4Hour);
			cal.set(Calendar.MINUTE, slot4Min);
			cal.set(Calendar.SECOND, slot4Sec);

			long tempTime = cal.getTimeInMillis();
			tomorrowTimes.add(tempTime);
			todayTime4 = tempTime;

			if (nearestTime > tempTime) {
					nearestTime = tempTime;
			}
		}

		if ((todaySlot5 != 0)&&(!slot5Flag)&&(!slot5Flag)) {

			slotAlarm5 = SettingsStore.loadSmartTimer(super.getApplicationContext(), address, todaySlot5, false);
			Calendar cal = Calendar.getInstance();

			int slot5Hour, slot5Min;
			int slot5Sec;

			slot5Hour = slotAlarm5.getHour();
			slot5Min  = slotAlarm5.getMinute();
			if (slotAlarm5.getTimerType() == 0)
				slot5Sec = 00;
			else
				slot5Sec = 01;

			cal.set(Calendar.HOUR_OF_DAY, slot5Hour);
			cal.set(Calendar.MINUTE, slot5Min);
			cal.set(Calendar.SECOND, slot5Sec);

			long tempTime = cal.getTimeInMillis();
			tomorrowTimes.add(tempTime);
			todayTime5 = tempTime;

			if (nearestTime > tempTime) {
					nearestTime = tempTime;
			}
		}

		if ((todaySlot6 != 0)&&(!slot6Flag)&&(!slot6Flag)) {

			slotAlarm6 = SettingsStore.loadSmartTimer(super.getApplicationContext(), address, todaySlot6, false);
			Calendar cal = Calendar.getInstance();

			int slot6Hour, slot6Min;
			int slot6Sec;

			slot6Hour = slotAlarm6.getHour();
			slot6Min  = slotAlarm6.getMinute();
			if (slotAlarm6.getTimerType() == 0)
				slot6Sec = 00;
			else
				slot6Sec = 01;

			cal.set(Calendar.HOUR_OF_DAY, slot6Hour);
			cal.set(Calendar.MINUTE, slot6Min);
			cal.set(Calendar.SECOND, slot6Sec);

			long tempTime = cal.getTimeInMillis();
			tomorrowTimes.add(tempTime);
			todayTime6 = tempTime;

			if (nearestTime > tempTime) {
					nearestTime = tempTime;
			}
		}

		if ((todaySlot7 != 0)&&(!slot7Flag)&&(!slot7Flag)) {

			slotAlarm7 = SettingsStore.loadSmartTimer(super.getApplicationContext(), address, todaySlot7, false);
			Calendar cal = Calendar.getInstance();

			int slot7Hour, slot7Min;
			int slot7Sec;

			slot7Hour = slotAlarm7.getHour();
			slot7Min  = slotAlarm7.getMinute();
			if (slotAlarm7.getTimerType() == 0)
				slot7Sec = 00;
			else
				slot7Sec = 01;

			cal.set(Calendar.HOUR_OF_DAY, slot7Hour);
			cal.set(Calendar.MINUTE, slot7Min);
			cal.set(Calendar.SECOND, slot7Sec);

			long tempTime = cal.getTimeInMillis();
			tomorrowTimes.add(tempTime);
			todayTime7 = tempTime;

			if (nearestTime > tempTime) {
					nearestTime = tempTime;
			}
		}

		if ((todaySlot8 != 0)&&(!slot8Flag)&&(!slot8Flag)) {

			slotAlarm8 = SettingsStore.loadSmartTimer(super.getApplicationContext(), address, todaySlot8, false);
			Calendar cal = Calendar.getInstance();

			int slot8Hour, slot8Min;
			int slot8Sec;

			slot8Hour = slotAlarm8.getHour();
			slot8Min  = slotAlarm8.getMinute();
			if (slotAlarm8.getTimerType() == 0)
				slot8Sec = 00;
			else
				slot8Sec = 01;

			cal.set(Calendar.HOUR_OF_DAY, slot8Hour);
			cal.set(Calendar.MINUTE, slot8Min);
			cal.set(Calendar.SECOND, slot8Sec);

			long tempTime = cal.getTimeInMillis();
			tomorrowTimes.add(tempTime);
			todayTime8 = tempTime;

			if (nearestTime > tempTime) {
					nearestTime = tempTime;
			}
		}

		// Ascending time order becomes the row order.
		Collections.sort(tomorrowTimes);

		if ( (0 != tomorrowTimes.size()) ){
			if (0 < tomorrowTimes.size())
			{
			}

			// fill with placeholders, then put each alarm at its sorted position
			for (int j = 0; tomorrowTimes.size() > j; j++)
			{
				// One placeholder is added per collected time, so every index the binary search
				// returns already exists when set is called.
				todayAlarms.add(SettingsStore.loadSmartTimer(
						super.getApplicationContext(), address, todaySlot1,
						false));
			}

			int index;
			index = 0;

			if (todayTime1 != 0) {
				// Example: with sorted times [07:00, 09:30, 18:00] and todayTime1 at 18:00, the
				// index is 2, so the position-1 timer becomes the third row.
				index = Collections.binarySearch(tomorrowTimes, todayTime1);
				todayAlarms.set(index, SettingsStore.loadSmartTimer(
						super.getApplicationContext(), address, todaySlot1,
						false));
					}
			if (todayTime2 != 0) {
				index = Collections.binarySearch(tomorrowTimes, todayTime2);
				todayAlarms.set(index, SettingsStore.loadSmartTimer(
						super.getApplicationContext(), address, todaySlot2,
						false));
					}
			if (todayTime3 != 0) {
				index = Collections.binarySearch(tomorrowTimes, todayTime3);
				todayAlarms.set(index, SettingsStore.loadSmartTimer(
						super.getApplicationContext(), address, todaySlot3,
						false));
					}
			if (todayTime4 != 0) {
				index = Collections.binarySearch(tomorrowTimes, todayTime4);
				todayAlarms.set(index, SettingsStore.loadSmartTimer(
						super.getApplicationContext(), address, todaySlot4,
						false));
					}
			if (todayTime5 != 0) {
				index = Collections.binarySearch(tomorrowTimes, todayTime5);
				todayAlarms.set(index, SettingsStore.loadSmartTimer(
						super.getApplicationContext(), address, todaySlot5,
						false));
					}
			if (todayTime6 != 0) {
				index = Collections.binarySearch(tomorrowTimes, todayTime6);
				todayAlarms.set(index, SettingsStore.loadSmartTimer(
						super.getApplicationContext(), address, todaySlot6,
						false));
					}
			if (todayTime7 != 0) {
				index = Collections.binarySearch(tomorrowTimes, todayTime7);
				todayAlarms.set(index, SettingsStore.loadSmartTimer(
						super.getApplicationContext(), address, todaySlot7,
						false));
					}
			if (todayTime8 != 0) {
				index = Collections.binarySearch(tomorrowTimes, todayTime8);
				todayAlarms.set(index, SettingsStore.loadSmartTimer(
						super.getApplicationContext(), address, todaySlot8,
						false));
					}
		} else {
			// When no timer is recorded for today, the list gets a single row: a timer loaded for
			// slot 0.
			todayAlarms.add(SettingsStore.loadSmartTimer(
					super.getApplicationContext(), address, 0,
					false));
		}

		// The rows changed in place, so the adapter is notified before the list is measured.
		todayAdapter.notifyDataSetChanged();

		long countTime = Calendar.getInstance().getTimeInMillis();
		nearestTime = nearestTime - countTime ;


		// Without an adapter there is nothing to measure, and the list height is left unchanged.
		ListAdapter listAdapter = todayList.getAdapter();
		if (listAdapter == null) {
			return;
		}

		// size the list to show all rows without scrolling
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, todayList);
			// measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = todayList.getLayoutParams();
		int height = todayList.getDividerHeight();

		// The height is the rows plus one divider between each pair. For example, 3 rows of 120 px
		// with 2 px dividers give 360 + 4 = 364; a single row adds no divider.
		params.height = totalHeight + (height * (listAdapter.getCount() - 1));
		todayList.setLayoutParams(params);
	}

	/**
	 * Counterpart of updateTodayList for the positions flagged true. It sorts their times in
	 * todayTimes, places the timers in tomorrowAlarms in that order, and stretches tomorrowList.
	 * The recorded timers all fall on the same next day, so ordering by time of day on today's
	 * date gives the same order.
	 */
	public void updateTomorrowList() {
		// Cleared so positions unused in this pass keep key 0 and are skipped during placement.
		slotTime1 = 0;
		slotTime2 = 0;
		slotTime3 = 0;
		slotTime4 = 0;
		slotTime5 = 0;
		slotTime6 = 0;
		slotTime7 = 0;				
		slotTime8 = 0;

		String address = controller.getState().connectedAddress;

		// Only positions filled by the tomorrow scan are taken here.
		if ((todaySlot1 != 0)&&(slot1Flag)){
			slotAlarm1 = SettingsStore.loadSmartTimer(super.getApplicationContext(), address, todaySlot1, false);
			Calendar cal = Calendar.getInstance();

			int slot1Hour = slotAlarm1.getHour();
			int slot1Min  = slotAlarm1.getMinute();
			int slot1Sec;
			if (slotAlarm1.getTimerType() == 0)
				slot1Sec = 00;
			else
				slot1Sec = 01;

			cal.set(cal.HOUR_OF_DAY, slot1Hour);
			cal.set(cal.MINUTE, slot1Min);
			cal.set(cal.SECOND, slot1Sec);

			long tempTime = cal.getTimeInMillis();
			// The time is stored as both the sort entry and the slotTime1 search key.
			todayTimes.add(tempTime);
			slotTime1 = tempTime;

			if (nearestTime > tempTime) {
					nearestTime = tempTime;
			}
		}

		// Positions 2 to 8 repeat these steps with their own fields.
		if ((todaySlot2 != 0)&&(slot2Flag)){
			slotAlarm2 = SettingsStore.loadSmartTimer(super.getApplicationContext(), address, todaySlot2, false);
			Calendar cal = Calendar.getInstance();

			int slot2Hour = slotAlarm2.getHour();
			int slot2Min  = slotAlarm2.getMinute();
			int slot2Sec;

			if (slotAlarm2.getTimerType() == 0)
				slot2Sec = 00;
			else
				slot2Sec = 01;

			cal.set(cal.HOUR_OF_DAY, slot2Hour);
			cal.set(cal.MINUTE, slot2Min);
			cal.set(cal.SECOND, slot2Sec);

			long tempTime = cal.getTimeInMillis();
			todayTimes.add(tempTime);
			slotTime2 = tempTime;

			if (nearestTime > tempTime) {
					nearestTime = tempTime;
			}
		}

		if ((todaySlot3 != 0)&&(slot3Flag)) {

			slotAlarm3 = SettingsStore.loadSmartTimer(super.getApplicationContext(), address, todaySlot3, false);
			Calendar cal = Calendar.getInstance();

			int slot3Hour, slot3Min;
			int slot3Sec;

			slot3Hour = slotAlarm3.getHour();
			slot3Min  = slotAlarm3.getMinute();
			if (slotAlarm3.getTimerType() == 0)
				slot3Sec = 00;
			else
				slot3Sec = 01;

			cal.set(Calendar.HOUR_OF_DAY, slot3Hour);
			cal.set(Calendar.MINUTE, slot3Min);
			cal.set(Calendar.SECOND, slot3Sec);

			long tempTime = cal.getTimeInMillis();
			todayTimes.add(tempTime);
			slotTime3 = tempTime;

			if (nearestTime > tempTime) {
					nearestTime = tempTime;
			}
		}

		if ((todaySlot4 != 0)&&(slot4Flag)) {

			slotAlarm4 = SettingsStore.loadSmartTimer(super.getApplicationContext(), address, todaySlot4, false);
			Calendar cal = Calendar.getInstance();

			int slot4Hour, slot4Min;
			int slot4Sec;

			slot4Hour = slotAlarm4.getHour();
			slot4Min  = slotAlarm4.getMinute();
			if (slotAlarm4.getTimerType() == 0)
				slot4Sec = 00;
			else
				slot4Sec = 01;

			cal.set(Calendar.HOUR_OF_DAY, slot4Hour);
			cal.set(Calendar.MINUTE, slot4Min);
			cal.set(Calendar.SECOND, slot4Sec);

			long tempTime = cal.getTimeInMillis();
			todayTimes.add(tempTime);
			slotTime4 = tempTime;

			if (nearestTime > tempTime) {
					nearestTime = tempTime;
			}
		}

		if ((todaySlot5 != 0)&&(slot5Flag)) {

			slotAlarm5 = SettingsStore.loadSmartTimer(super.getApplicationContext(), address, todaySlot5, false);
			Calendar cal = Calendar.getInstance();

			int slot5Hour, slot5Min;
			int slot5Sec;

			slot5Hour = slotAlarm5.getHour();
			slot5Min  = slotAlarm5.getMinute();
			if (slotAlarm5.getTimerType() == 0)
				slot5Sec = 00;
			else
				slot5Sec = 01;

			cal.set(Calendar.HOUR_OF_DAY, slot5Hour);
			cal.set(Calendar.MINUTE, slot5Min);
			cal.set(Calendar.SECOND, slot5Sec);

			long tempTime = cal.getTimeInMillis();
			todayTimes.add(tempTime);
			slotTime5 = tempTime;

			if (nearestTime > tempTime) {
					nearestTime = tempTime;
			}
		}

		if ((todaySlot6 != 0)&&(slot6Flag)) {

			slotAlarm6 = SettingsStore.loadSmartTimer(super.getApplicationContext(), address, todaySlot6, false);
			Calendar cal = Calendar.getInstance();

			int slot6Hour, slot6Min;
			int slot6Sec;

			slot6Hour = slotAlarm6.getHour();
			slot6Min  = slotAlarm6.getMinute();
			if (slotAlarm6.getTimerType() == 0)
				slot6Sec = 00;
			else
				slot6Sec = 01;

			cal.set(Calendar.HOUR_OF_DAY, slot6Hour);
			cal.set(Calendar.MINUTE, slot6Min);
			cal.set(Calendar.SECOND, slot6Sec);

			long tempTime = cal.getTimeInMillis();
			todayTimes.add(tempTime);
			slotTime6 = tempTime;

			if (nearestTime > tempTime) {
					nearestTime = tempTime;
			}
		}

		if ((todaySlot7 != 0)&&(slot7Flag)) {

			slotAlarm7 = SettingsStore.loadSmartTimer(super.getApplicationContext(), address, todaySlot7, false);
			Calendar cal = Calendar.getInstance();

			int slot7Hour, slot7Min;
			int slot7Sec;

			slot7Hour = slotAlarm7.getHour();
			slot7Min  = slotAlarm7.getMinute();
			if (slotAlarm7.getTimerType() == 0)
				slot7Sec = 00;
			else
				slot7Sec = 01;

			cal.set(Calendar.HOUR_OF_DAY, slot7Hour);
			cal.set(Calendar.MINUTE, slot7Min);
			cal.set(Calendar.SECOND, slot7Sec);

			long tempTime = cal.getTimeInMillis();
			todayTimes.add(tempTime);
			slotTime7 = tempTime;

			if (nearestTime > tempTime) {
					nearestTime = tempTime;
			}
		}

		if ((todaySlot8 != 0)&&(slot8Flag)) {

			slotAlarm8 = SettingsStore.loadSmartTimer(super.getApplicationContext(), address, todaySlot8, false);
			Calendar cal = Calendar.getInstance();

			int slot8Hour, slot8Min;
			int slot8Sec;

			slot8Hour = slotAlarm8.getHour();
			slot8Min  = slotAlarm8.getMinute();
			if (slotAlarm8.getTimerType() == 0)
				slot8Sec = 00;
			else
				slot8Sec = 01;

			cal.set(Calendar.HOUR_OF_DAY, slot8Hour);
			cal.set(Calendar.MINUTE, slot8Min);
			cal.set(Calendar.SECOND, slot8Sec);

			long tempTime = cal.getTimeInMillis();
			todayTimes.add(tempTime);
			slotTime8 = tempTime;

			if (nearestTime > tempTime) {
					nearestTime = tempTime;
			}
		}

		String before = "Before:" + todayTimes;
		// Ascending time order becomes the row order of tomorrowAlarms.
		Collections.sort(todayTimes);
		String after = "After:" + todayTimes;

		if ( (0 != todayTimes.size()) ){

			tomorrowAlarms.size();
			todayAlarms.size();

			if (0 < todayAlarms.size()){
				todayAlarms.size();
			}

			// fill with placeholders, then put each alarm at its sorted position
			for (int j = 1; todayTimes.size() + 1 > j; j++)
			{
				tomorrowAlarms.add(SettingsStore.loadSmartTimer(
						super.getApplicationContext(), address, 0,
						false));
			}

			tomorrowAlarms.size();
			todayAlarms.size();
			todayTimes.size();

			int index; 

			index = 0;

			if (slotTime1 != 0) {
				// The sorted index of this time picks which placeholder the position-1 timer
				// replaces.
				index = Collections.binarySearch(todayTimes, slotTime1);
				tomorrowAlarms.set(index, SettingsStore.loadSmartTimer(
						super.getApplicationContext(), address, todaySlot1,
						false));
					}
			if (slotTime2 != 0) {
				index = Collections.binarySearch(todayTimes, slotTime2);
				tomorrowAlarms.set(index, SettingsStore.loadSmartTimer(
						super.getApplicationContext(), address, todaySlot2,
						false));
					}
			if (slotTime3 != 0) {
				index = Collections.binarySearch(todayTimes, slotTime3);
				tomorrowAlarms.set(index, SettingsStore.loadSmartTimer(
						super.getApplicationContext(), address, todaySlot3,
						false));
					}
			if (slotTime4 != 0) {
				index = Collections.binarySearch(todayTimes, slotTime4);
				tomorrowAlarms.set(index, SettingsStore.loadSmartTimer(
						super.getApplicationContext(), address, todaySlot4,
						false));
					}
			if (slotTime5 != 0) {
				index = Collections.binarySearch(todayTimes, slotTime5);
				tomorrowAlarms.set(index, SettingsStore.loadSmartTimer(
						super.getApplicationContext(), address, todaySlot5,
						false));
					}
			if (slotTime6 != 0) {
				index = Collections.binarySearch(todayTimes, slotTime6);
				tomorrowAlarms.set(index, SettingsStore.loadSmartTimer(
						super.getApplicationContext(), address, todaySlot6,
						false));
					}
			if (slotTime7 != 0) {
				index = Collections.binarySearch(todayTimes, slotTime7);
				tomorrowAlarms.set(index, SettingsStore.loadSmartTimer(
						super.getApplicationContext(), address, todaySlot7,
						false));
					}
			if (slotTime8 != 0) {
				index = Collections.binarySearch(todayTimes, slotTime8);
				tomorrowAlarms.set(index, SettingsStore.loadSmartTimer(
						super.getApplicationContext(), address, todaySlot8,
						false));
					}
		} else {
			// When no timer is recorded for tomorrow, the list gets a single row loaded for slot
			// 0.
			tomorrowAlarms.add(SettingsStore.loadSmartTimer(
					super.getApplicationContext(), address, 0,
					false));
		}

		// The adapter is notified before measuring, so the row count below reflects the new rows.
		tomorrowAdapter.notifyDataSetChanged();
		ListAdapter listAdapter = tomorrowList.getAdapter();

		if (listAdapter == null) {
			return;
		}

		// size the list to show all rows without scrolling
		int totalHeight = 0;
		for (int i = 0; i < listAdapter.getCount(); i++) {
			View listItem = listAdapter.getView(i, null, tomorrowList);
			// As in updateTodayList, each row is measured with unspecified specs.
			listItem.measure(0, 0);
			totalHeight += listItem.getMeasuredHeight();
		}

		ViewGroup.LayoutParams params = tomorrowList.getLayoutParams();
		int height = tomorrowList.getDividerHeight();

		// Row heights plus dividers between rows; for example, 2 rows of 100 px with 1 px dividers
		// give 201.
		params.height = totalHeight + (height * (listAdapter.getCount() - 1));
		tomorrowList.setLayoutParams(params);
	}

	/**
	 * Sets up the views, row lists, adapters, controller and connector that onResume and the
	 * update methods use.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Title removal has to be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alarmlist_day_b700);

		titleView = (TextView) findViewById(R.id.txt_title);
		titleView.setText("Today");

		todayList = (ListView) findViewById(R.id.weekly_today);
		tomorrowList = (ListView) findViewById(R.id.weekly_tomorrow);

		weekTextView = (TextView) findViewById(R.id.text_week);
		todayDayView = (TextView) findViewById(R.id.text_today_month);
		todaySuffixView = (TextView) findViewById(R.id.text_suffix);

		tomorrowWeekView = (TextView) findViewById(R.id.text_tomorrow_week);
		tomorrowDayView = (TextView) findViewById(R.id.text_tomorrow_month);
		tomorrowSuffixView = (TextView) findViewById(R.id.text_tomorrow_suffix);

		todayList = (ListView) findViewById(R.id.weekly_today);
		todayAlarms = new ArrayList();
		todayAdapter = new TimerListAdapter(this.getApplicationContext(), 0,
				todayAlarms);
		todayList.setAdapter(todayAdapter);
		// Both lists are disabled, so their rows are for display only.
		todayList.setEnabled(false);

		tomorrowList = (ListView) findViewById(R.id.weekly_tomorrow);
		tomorrowAlarms = new ArrayList();
		tomorrowAdapter = new TimerListAdapter(getApplicationContext(), 0, tomorrowAlarms);
		tomorrowList.setAdapter(tomorrowAdapter);
		tomorrowList.setEnabled(false);

		// The controller reports back through onBatteryChanged and the connector through onUpdate; this
		// activity is both listeners.
		controller = new DtaController(this.getApplicationContext());
		controller.setBatteryListener(this);
		connector = new BluetoothConnector(this, controller);
		connector.setListener(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		View view = findViewById(android.R.id.content);
	}

	/**
	 * Back finishes the activity with its own exit animation. Returning true consumes the key, so
	 * the default back handling does not also run.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			finish();
			// Called right after finish so the transition applies to this exit.
			this.overridePendingTransition(R.anim.no_animation,R.anim.activity_to_bottomside);
			return true;
		}
		else
		{
			return super.onKeyUp(keyCode, event);
		}
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Each pause schedules the connector's timeout; onResume resumes the connector again.
		connector.scheduleTimeout();
	}

	@Override
	public void onBatteryChanged()
	{
		// The battery alert is shown only when not charging, the battery level is 1, and the
		// alert is enabled in settings.
		if (!controller.getState().charging)
		{
			if (controller.getState().batteryLevel == 1)
			{
				if (SettingsStore.isBatteryAlertEnabled(this.getApplicationContext()))
				{
					SettingsStore.showBatteryAlert(this, controller.getState().connectedModel);
				}
			}
		}

	}

}
