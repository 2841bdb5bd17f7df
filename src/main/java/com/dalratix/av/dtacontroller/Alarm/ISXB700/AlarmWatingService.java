/*
 * Started with an alarm id extra, this service holds a partial wake lock, opens the Bluetooth
 * controller and, depending on the connected model, either waits on the device or stops at once.
 * If not yet connected, it starts a connection to the saved address and continues in onConnected.
 * For models 6, 9 and 10, startWaiting shows an ongoing foreground notification, posts a timeout
 * or retry runnable on the handler and starts a per-minute countdown timer. Controller callbacks,
 * cancelWait and dismissAlarm end the wait through stopAlarmService. onStartCommand creates the
 * handler, notification manager and controller that the later methods use, so it must run first.
 */
package com.dalratix.av.dtacontroller.Alarm.ISXB700;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.text.format.DateFormat;

import app.data.alarm.store.ScheduledTimerStore;
import app.device.connection.DtaController;
import app.device.connection.ServiceHook;
import app.rate.SettingsStore;

import com.dalratix.av.dtacontroller.Activity.Main;
import com.dalratix.av.dtacontroller.BlueTooth.BluetoothCallback;
import com.dalratix.av.dtacontroller.BlueTooth.BluetoothConnectionListener;
import com.dalratix.av.dtacontroller.BlueTooth.BluetoothResponseListener;
import com.dalratix.av.dtacontroller.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.Timer;

/**
 * The controller reports back through these interfaces once onStartCommand registers this service
 * as its error, connect, alarm-waiting and device listener; onDestroy removes all four.
 */
public class AlarmWatingService extends Service implements BluetoothResponseListener, BluetoothConnectionListener, BluetoothCallback, ServiceHook
{
	private NotificationManager notificationManager;

	// Alarm being waited on.
	private AlarmData alarmData;

	int waitMinutes = 5;

	Timer timer;

	Handler handler;

	/**
	 * ID 1 is the ongoing foreground notification, which cancelNotification removes; ID 2 is the
	 * auto-cancelling one shown when showNotification is not ongoing.
	 */
	private static final int NOTIFICATION_ID = 1;

	private static final int NOTIFICATION_ID_2 = 2;

	// Intent that started this service.
	private Intent alarmIntent;

	// The alarm id that was passed to this service.
	private int alarmId = 0;

	// The alarm hour, used when the wait times out.
	int alarmHour = 0;

	// The alarm minute, used when the wait times out.
	int alarmMinute = 0;

	// Indicates if we are waiting on a result or not.
	boolean waiting = false;

	// Bluetooth adapter.
	private BluetoothAdapter bluetoothAdapter;

	/**
	 * Created in onCreate, acquired without a timeout in onStartCommand and released only in
	 * onDestroy, so the CPU stays awake for the whole life of the service.
	 */
	private PowerManager.WakeLock wakeLock;

	/**
	 * Both runnables receive this service and are posted on handler by startWaiting, onError or
	 * onMessageReceived; stopAlarmService removes any that are still pending.
	 */
	private Runnable retryRunnable = new RetryTimeoutRunnable(this);

	private Runnable timeoutRunnable = new WaitTimeoutRunnable(this);

	DtaController controller;

	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		String logStr = "service receivedIntent=" + intent + ":" + startId;

		// Intent should not be empty. If it is, don't do anything
		// with this request.
		if (intent != null)
		{
			// isHeld guards the acquire, so a second start command does not add a second count to
			// the reference-counted lock, which onDestroy releases once.
			if (!wakeLock.isHeld())
			{
				// Keep the device awake while this service works.
				wakeLock.acquire();
			}

			bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			alarmIntent = intent;
			alarmId = intent.getIntExtra("extra_alarm_id", 0);

			handler = new Handler();

			controller = new DtaController(getApplicationContext());
			// discovering is a static flag shared across controller instances; it stays true until
			// one of the stop paths below clears it.
			DtaController.discovering = true;
			controller.setErrorListener(this);
			controller.setConnectListener(this);
			controller.setAlarmWaitingCallback(this);
			controller.setDeviceListener(this);

			if (bluetoothAdapter != null && bluetoothAdapter.isEnabled())
			{
				// Not yet connected: start the connection and, if an address was saved, connect to
				// it; the service then returns and continues in onConnected.
				if (!controller.isBluetoothConnected())
				{
					// If we aren't connected, start connecting.
					controller.startConnection();

					String addr = SettingsStore.getConnectedAddress(this.getApplicationContext());
					if (!((addr == null) || addr.equals("")))
					{
						controller.connectTo(addr);
					}

					return 0;
				}

				// Already connected: models 6, 9 and 10 wait with the timeout runnable rather than
				// the retry one; any other model only loads the alarm data before stopping.
				if ((controller.getState().connectedModel == 6)
					|| (controller.getState().connectedModel == 9)
					|| (controller.getState().connectedModel == 10))
				{
					startWaiting(false);
					return 0;
				}

				updateData();

				DtaController.discovering = false;

				if (timer != null)
				{
					timer.cancel();
				}

				stopAlarmService();
				return 0;
			}
			else
			{
				updateData();

				DtaController.discovering = false;

				if (timer != null)
				{
					timer.cancel();
				}

				stopAlarmService();
				return 0;
			}
		}

		return 0;
	}

	/**
	 * Reads the alarm for the connected device address and alarmId from SettingsStore, so
	 * controller and alarmId must already be set.
	 */
	private void updateData()
	{
		// Load alarm setting value.
		alarmData = SettingsStore.loadSmartTimer(getApplicationContext(),
									controller.getState().connectedAddress,				// device id
									alarmId,										// alarm id
									false);
		Calendar now = Calendar.getInstance();

		int hour = alarmData.getHour();
		int minute = alarmData.getMinute();

		// Build the alarm time text.
		StringBuffer textBuffer = new StringBuffer();
		// In 12-hour mode an hour above 12 drops by 12: 14 gives 2, while 12 and 0 stay as they
		// are.
		if (!DateFormat.is24HourFormat(getBaseContext()) && hour > 12)
		{
			hour -= 12;
		}

		textBuffer.append(hour).append(":");

		if (minute < 10)
		{
			textBuffer.append("0");
		}

		textBuffer.append(minute);

		String language = "Language" + Locale.getDefault();

		SimpleDateFormat dateFormat;
		if (!DateFormat.is24HourFormat(getBaseContext()))
		{
			if (Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE))
			{
				dateFormat = new SimpleDateFormat("MMMMd日 a ", Locale.getDefault());
			}
			else
			{
				dateFormat = new SimpleDateFormat("MMM d, a ", Locale.getDefault());
			}

			dateFormat.format(now.getTime());
		}
		else
		{
			if (Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE))
			{
				dateFormat = new SimpleDateFormat("MMMMd日 ", Locale.getDefault());
			}
			else
			{
				dateFormat = new SimpleDateFormat("MMM d, ", Locale.getDefault());
			}

			language = "Language" + Locale.getDefault();

			dateFormat.format(now.getTime());
		}
	}
	// The user has cancelled, stop the service from waiting.
	public void cancelWait()
	{
		// Acts only while a wait is running; clearing waiting first makes a repeated call do
		// nothing.
		if (waiting && alarmIntent != null)
		{
			waiting = false;
			cancelNotification();

			DtaController.discovering = false;

			if (timer != null)
			{
				timer.cancel();
			}

			controller.disconnect(false);

			stopAlarmService();
		}
	}

	public void dismissAlarm()
	{
		cancelNotification();

		DtaController.discovering = false;

		if (timer != null)
		{
			timer.cancel();
		}

		stopAlarmService();
	}

	@Override
	public IBinder onBind(Intent intent)
	{
		return null;
	}

	@Override
	public void onCreate ()
	{
		super.onCreate();

		wakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE))
				.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, AlarmWatingService.class.getSimpleName());
	}

	/**
	 * Detaching the listeners keeps the controller from calling back into a destroyed service.
	 */
	@Override
	public void onDestroy ()
	{
		super.onDestroy ();

		if (controller != null)
		{
			controller.setErrorListener(null);
			controller.setConnectListener(null);
			controller.setDeviceListener(null);
			controller.setAlarmWaitingCallback(null);
			controller = null;
		}

		if(wakeLock.isHeld())
		{
			wakeLock.release();
		}
	}

	/**
	 * Passing null removes every pending runnable and message, so no timeout or retry runs after
	 * the service has asked to stop.
	 */
	final void stopAlarmService()
	{
		if (handler != null)
		{
			handler.removeCallbacksAndMessages(null);
		}

		// Passing true also removes the waiting notification, which the timeout paths do not
		// cancel themselves.
		stopForeground(true);
		stopSelf();
	}

	private void cancelNotification()
	{
		notificationManager.cancel(NOTIFICATION_ID);

		stopForeground(true);
	}

	// Display a notification to inform the user an alarm is running.
	final void showNotification(String text, final boolean ongoing)
	{
		// Set the icon, scrolling text and timestamp
		Notification notification;

		// Leaves the foreground without removing its notification, so a plain notice can follow
		// while the ongoing one stays until it is cancelled.
		if (!ongoing)
		{
			stopForeground(false);
		}

		notification = new Notification(R.drawable.icon_notification, text,System.currentTimeMillis());

		// The PendingIntent to launch our activity
		Intent launchIntent = new Intent(this, Main.class);

		// Set default action when click notification.
		launchIntent.setAction(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		notification.contentIntent = contentIntent;

		// Ongoing text replaces ID 1 and keeps the service in the foreground; otherwise an
		// auto-cancelling notice goes under ID 2 and leaves ID 1 alone.
		if (ongoing)
		{
			notification.flags = Notification.FLAG_ONGOING_EVENT;

			notificationManager.notify(NOTIFICATION_ID, notification);

			startForeground(NOTIFICATION_ID, notification);
		}
		else
		{
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			notificationManager.notify(NOTIFICATION_ID_2, notification);
		}
	}

	// Shows the remaining wait, counted down by CountdownRunnable, in the waiting notification.
	final void setTimeText(String title, String text, final boolean ongoing)
	{
		showNotification(title + " " + text, ongoing);
	}

	// Shows a notification and sets the timeout.
	private void startWaiting(final boolean retry)
	{
		Calendar now = Calendar.getInstance();

		// Minutes to the next multiple of five: at 10:07 it is 5 - 2 = 3, and at 10:10 it is 5.
		waitMinutes = (5) - (now.get(Calendar.MINUTE) % 5);

		if (timer != null)
		{
			timer.cancel();
		}

		// Hold onto the alarm that represents this alarmId.
		alarmId = alarmIntent.getIntExtra("extra_alarm_id", 0);

		// Loaded from ScheduledTimerStore, not SettingsStore as in updateData, keyed by the
		// connected address and the alarm id.
		alarmData = ScheduledTimerStore.loadAlarm(getApplicationContext(),
				controller.getState().connectedAddress,								// device id
				alarmId,									// alarm id
				false);

		alarmHour = alarmData.getHour();

		alarmMinute = alarmData.getMinute() + 4;

		// The stored time is four minutes early: 06:56 gives 7:00, not 6:60, and 23:56 gives 0:00.
		if (alarmMinute >= 60)
		{
			alarmMinute -= 60;
			alarmHour = (alarmHour + 1) % 24;
		}

		// handler is null only before onStartCommand has run; in that case no notification,
		// timeout or countdown starts and waiting stays false.
		if (handler != null)
		{
			waiting = true;

			String startText;

			// Locale.CHINESE.toString() is zh, so this compares language codes; the Chinese text
			// puts text_in only before a single minute, and the other text only before several
			// minutes.
			if (Locale.CHINESE.toString().equals(Locale.getDefault().getLanguage()))
			{
				if (waitMinutes == 1)
				{
					startText = getString(R.string.text_alarm_wait) + " " + getString(R.string.text_in)
							+ waitMinutes + getString(R.string.text_minute);
				}
				else
				{
					startText = getString(R.string.text_alarm_wait) + " " + waitMinutes + getString(R.string.text_minutes);
				}
			}
			else
			{
				startText = getString(R.string.text_alarm_wait) + " ";
				if (waitMinutes == 1)
				{
					startText += waitMinutes + getString(R.string.text_minute);
				}
				else
				{
					startText += getString(R.string.text_in) + waitMinutes + getString(R.string.text_minutes);
				}
			}

			showNotification(startText, true);

			// The delay is 5 minutes if the wait started between multiples of five, else 6: at
			// 10:07 waitMinutes is 3 and the delay is 5 minutes; at 10:10 it is 5 and the delay is
			// 6 minutes.
			if (retry)
			{
				if (waitMinutes < 5)
				{
					handler.postDelayed(retryRunnable, 300000L); // 5 minutes in milliseconds
				}
				else
				{
					handler.postDelayed(retryRunnable, 360000L); // 6 minutes in milliseconds
				}
			}
			else
			{
				if (waitMinutes < 5)
				{
					handler.postDelayed(timeoutRunnable, 300000L); // 5 minutes in milliseconds
				}
				else
				{
					handler.postDelayed(timeoutRunnable, 360000L); // 6 minutes in milliseconds
				}
			}

			// Run the countdown task every minute.
			timer = new Timer(true);
			// A daemon Timer thread runs CountdownTask first after one minute and then each
			// minute; it is cancelled on the stop paths and replaced on the next startWaiting.
			timer.schedule(new CountdownTask(this), 60000L, 60000L);
		}
	}

	@Override
	public void onError(String rspString)
	{
		boolean tproReceived = controller.getState().responseReceived;

		// Stop all awake activities.
		if (timer != null)
		{
			timer.cancel();
		}

		cancelNotification();

		// The timeout runnable is posted to run at once instead of after its delay, so an error
		// ends the wait through the same path as a timeout.
		handler.post(timeoutRunnable);
	}

	@Override
	public void onConnected()
	{
		if ((controller.getState().connectedModel == 6)
				|| (controller.getState().connectedModel == 9)
				|| (controller.getState().connectedModel == 10))
		{
			// The connection that onStartCommand started is up: the wait begins now, and its
			// retryRunnable disconnects again at the end.
			if (!waiting)
			{
				// The speaker's ack of the clock reports the same link again: that is not a reply.
				controller.setConnectListener(null);
				startWaiting(true);
				return;
			}

			// Once waiting, a connection reporting both responseReceived and retryRequested
			// restarts the wait with the retry runnable; every other case disconnects and stops.
			if (controller.getState().responseReceived)
			{
				if (controller.getState().retryRequested)
				{
					startWaiting(true);
					return;
				}

				cancelNotification();

				DtaController.discovering = false;

				controller.disconnect(false);

				if (timer != null)
				{
					timer.cancel();
				}
			}
			else
			{
				cancelNotification();

				DtaController.discovering = false;

				controller.disconnect(false);

				if (timer != null)
				{
					timer.cancel();
				}
			}

			stopAlarmService();
			return;
		}
		else
		{
			Calendar now = Calendar.getInstance();
			int hour = alarmHour;

			StringBuffer textBuffer = new StringBuffer();
			if (!DateFormat.is24HourFormat(getBaseContext()) && hour > 12)
			{
				hour -= 12;
			}

			textBuffer.append(hour).append(":");

			if (alarmMinute < 10)
			{
				textBuffer.append("0");
			}

			textBuffer.append(alarmMinute);

			String language = "Language" + Locale.getDefault();

			SimpleDateFormat dateFormat;
			if (!DateFormat.is24HourFormat(getBaseContext()))
			{
				if (Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE))
				{
					dateFormat = new SimpleDateFormat("MMMMd日 a ", Locale.getDefault());
				}
				else
				{
					dateFormat = new SimpleDateFormat("MMM d, a ", Locale.getDefault());
				}

				dateFormat.format(now.getTime());
			}
			else
			{
				if (Locale.getDefault().equals(Locale.JAPAN) || Locale.getDefault().equals(Locale.JAPANESE))
				{
					dateFormat = new SimpleDateFormat("MMMMd日 ", Locale.getDefault());
				}
				else
				{
					dateFormat = new SimpleDateFormat("MMM d, ", Locale.getDefault());
				}

				language = "Language" + Locale.getDefault();

				dateFormat.format(now.getTime());
			}


			DtaController.discovering = false;

			controller.disconnect(false);

			if (timer != null)
			{
				timer.cancel();
			}
		}

		stopAlarmService();
	}

	/**
	 * Handled exactly like onError: the countdown and the ongoing notification end, and the
	 * timeout runnable runs at once.
	 */
	public void onMessageReceived(String rspString)
	{
		boolean tproReceived = controller.getState().responseReceived;

		// Stop all awake activities.
		if (timer != null)
		{
			timer.cancel();
		}

		cancelNotification();

		handler.post(timeoutRunnable);
	}

	public void onConnectionChanged(boolean connected)
	{
		// Only a lost connection ends the service here; a connected report does nothing.
		if (!connected)
		{
			cancelNotification();

			DtaController.discovering = false;

			controller.disconnect(false);

			if (timer != null)
			{
				timer.cancel();
			}

			stopAlarmService();
		}
	}
}
