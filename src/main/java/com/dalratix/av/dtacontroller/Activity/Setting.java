/*
 * Runs the settings screen, showing either a live device connection or a demo setup, and sends
 * taps on its rows to other screens or actions. onCreate binds the rows, then builds a
 * DtaController and a BluetoothConnector with this activity as their battery and refresh listener.
 * onResume resumes the connector and calls refreshUi, which picks the visible rows from demo mode,
 * the saved demo setting and a model code. refreshBattery shows battery values at 20 per step and,
 * while the device is charging, starts a polling thread whose status is held in m_bBattery.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;
import com.dalratix.av.dtacontroller.view.ConnectionStatusView;

import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.device.connection.BatteryListener;
import app.remote.light.CustomDialog;
import app.rate.RateLimiter;
import app.rate.SettingsStore;
import app.support.AppInfo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class Setting extends Activity implements RefreshListener,BatteryListener, View.OnClickListener {
	private BluetoothConnector	mConnector;
	/**
	 * Static, so every instance shares it; refreshUi writes it only in the connecting branch, from
	 * the saved connected model.
	 */
	private static int m_modelcode;
	private static int m_nDemoMode;
	private FrameLayout	web_frame, m_FrameBTAuto, m_FrameVersionInfo, m_FrameSelectSystem, m_FrameTimeSync, m_FrameBatteryStatus, m_FrameAlertMusicMode, m_FrameAlertBattery, m_FrameLicense, m_FrameConnectDisconnect;
	private ConnectionStatusView m_ImageSpeaker;
	private TextView m_tvConnectDisconnect;
	private CheckBox m_ChkAlertBattery;
	/**
	 * Counts taps on the version text and is never reset. Taps one to five raise it from 0 to 5
	 * and return; the sixth and each later tap open the device info screen.
	 */
	private int m_nClickVersion = 0;
	private TextView m_tvDemoText, m_tvSyncYamaha, m_tvClockSync, m_tvVersion, m_tvVersionNo;
	DtaController perfDevice;

	// Guards against rapid repeated taps
	private RateLimiter m_ClickRateGuard = new RateLimiter();

	/**
	 * Static and reassigned on each onCreate, so the static setBatteryProgress can reach the
	 * current bar without an instance field.
	 */
	static ProgressBar	m_ProgBatt;		//Battery indictor

	boolean m_bBattery = false;		// for Set Battery thread status
	private Thread m_thBattery;
	/**
	 * Holds this activity. refreshBattery runs it on m_thBattery while the device is charging.
	 */
	private Runnable pollForBatteryLevel = new ProgressRunner(this);
	static Handler uiHandler = new UiHandler();

	/**
	 * Sends level times 20 as the message code, the same scale refreshBattery uses for the
	 * maximum. For example, level 4 is sent as 80.
	 */
	static void setBatteryProgress(final Setting activity) {
		// Queued on uiHandler behind the runner's animation steps, so the level is the last value shown.
		int nValue = activity.perfDevice.getState().batteryLevel * 20;
		uiHandler.sendEmptyMessage(nValue);
	}

	@Override
	public void onUpdate() {
		// With a live connection, a connected model that differs from the saved demo model
		// restarts the app. A matching model restarts it only when the saved demo mode is not 0,
		// and the mode is set to 0 first. refreshUi still runs after either branch.
		if( !perfDevice.isDemoMode() ) {
			int nModel = perfDevice.getState().connectedModel;
			int nSelectedDemoModel = SettingsStore.getSelectedDemoModel(this);

			if( nModel == nSelectedDemoModel ) {
				int nCurrentMode = SettingsStore.getDemoMode(this);
				if( nCurrentMode != 0 ) {
					SettingsStore.setDemoMode(this, 0);
					AppInfo.restartApp(this);
				}
			} else {
				AppInfo.restartApp(this);
			}
		}
		refreshUi();    //Call redrawing for all views
	}

	@Override
	public void onBatteryChanged() {
		refreshBattery();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the result on to the connector, including the result of the DeviceList screen
		// that onClick starts with request code 1.
		mConnector.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		//No Title
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);

		((TextView) findViewById(R.id.txt_title)).setText(R.string.text_setup);

		web_frame = (FrameLayout)this.findViewById(R.id.frame_setting_web);
		web_frame.setOnClickListener(this);
		m_FrameTimeSync = (FrameLayout)this.findViewById(R.id.set_time_sync);
		m_FrameTimeSync.setOnClickListener(this);

		m_ImageSpeaker = (ConnectionStatusView)this.findViewById(R.id.img_setting_speaker);
		m_ImageSpeaker.setState(2);
		m_FrameBTAuto = (FrameLayout)this.findViewById(R.id.set_bluetooth_auto);
		m_FrameBTAuto.setOnClickListener(this);
		m_FrameSelectSystem = (FrameLayout)this.findViewById(R.id.frame_select_system);
		m_FrameSelectSystem.setOnClickListener(this);
		m_FrameSelectSystem.setClickable(true);
		m_FrameBatteryStatus = (FrameLayout)this.findViewById(R.id.frame_battery_status);
		m_FrameBatteryStatus.setOnClickListener(this);
		m_FrameAlertMusicMode = (FrameLayout)this.findViewById(R.id.frame_setting_mode_alert);

		m_FrameAlertBattery = (FrameLayout)this.findViewById(R.id.frame_battery_alert);
		m_FrameAlertBattery.setOnClickListener(this);

		m_FrameLicense = (FrameLayout)this.findViewById(R.id.frame_license);
		m_FrameLicense.setOnClickListener(this);
		m_FrameConnectDisconnect = (FrameLayout)this.findViewById(R.id.frame_connect_disconnect);
		m_FrameConnectDisconnect.setOnClickListener(this);

		m_tvConnectDisconnect = (TextView)this.findViewById(R.id.text_connect_disconnect);
		m_ChkAlertBattery = (CheckBox)this.findViewById(R.id.chk_battery_alert);

		m_tvDemoText = (TextView) findViewById(R.id.text_setting_demo);
		m_tvSyncYamaha = (TextView) findViewById(R.id.text_setting_sync_yamaha_audio);
		m_tvClockSync = (TextView) findViewById(R.id.text_setting_clocksync_on);
		m_tvVersion = (TextView) findViewById(R.id.text_setting_version);
		m_tvVersion.setOnClickListener(this);

		// If the package name cannot be found, the version text keeps its value from the layout.
		try {
			String version = AppInfo.getVersionName(this);
			m_tvVersion.setText(" v" + version);
		} catch (PackageManager.NameNotFoundException e) {
		}

		m_tvVersionNo =(TextView) findViewById(R.id.text_version_no); 
		m_FrameVersionInfo = (FrameLayout) findViewById(R.id.frame_info_version);

		// The controller gets its listener before the connector exists. refreshUi and
		// refreshBattery read the controller's state, and they first run from onResume, after this
		// setup.
		perfDevice = new DtaController(this.getApplicationContext());
		perfDevice.setBatteryListener(this);
		mConnector = new BluetoothConnector(this, perfDevice);
		mConnector.setListener(this);
		m_ProgBatt = (ProgressBar)findViewById(R.id.bar_battery);
	}

	/** Called when the activity is paused */
	@Override
	protected void onPause() {
		super.onPause();
		// Dropping the thread reference lets refreshBattery start a new poller the next time
		// charging is seen. m_bBattery set to false is the thread status that refreshBattery also
		// clears.
		mConnector.scheduleTimeout();
		if (m_thBattery != null) {
			m_thBattery = null;
		}
		m_bBattery = false;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		findViewById(android.R.id.content);
		if(m_thBattery != null) {
			m_thBattery = null;
		}
		m_bBattery = false;
	}

	/** Called when the activity is resumed */
	@Override
	protected void onResume() {
		super.onResume();
		mConnector.onResume();

		refreshUi();
	}

	/**
	 * Handles three cases: demo controller with saved demo mode 0 (connecting), demo controller
	 * with any other saved mode (demo), and live connection. Each case sets nModel, which then
	 * chooses the clock-sync text and whether the battery rows appear. If nModel is still 0, the
	 * rows are chosen for model code 0.
	 */
	private void refreshUi() {
		int nModel = 0;

		if( perfDevice.isDemoMode() ) {
			m_nDemoMode = SettingsStore.getDemoMode(this.getApplicationContext());
			m_FrameSelectSystem.setOnClickListener(this);
			m_FrameSelectSystem.setClickable(true);
			m_ImageSpeaker.setConnected(false);
			m_tvConnectDisconnect.setText(R.string.text_connect);
			m_FrameBTAuto.setVisibility(View.GONE);
			m_FrameVersionInfo.setVisibility(View.GONE);
			if (m_nDemoMode == 0) { // Connecting Mode
				m_FrameAlertMusicMode.setVisibility(View.VISIBLE);
				m_FrameBatteryStatus.setVisibility(View.GONE);
				m_FrameAlertBattery.setVisibility(View.GONE);
				m_FrameBTAuto.setVisibility(View.GONE);

				// An empty saved model name falls back to the controller's own label and model
				// code. Otherwise the saved code is used.
				m_modelcode = SettingsStore.getConnectedModel(this.getApplicationContext());
				String strConnectModel = SettingsStore.getModelName(m_modelcode);
				if(strConnectModel.equals("")) {
					strConnectModel = perfDevice.getState().modelLabel;
					nModel = perfDevice.getState().connectedModel;
				}
				else {
					nModel = m_modelcode;
				}

				m_tvDemoText.setText(strConnectModel);
				m_tvSyncYamaha.setText(getString(R.string.text_sync_with_yamaha));
				String sDemo = "Demo";
				// A label equal to "Demo" is replaced with the name for nModel, and firmware is
				// not shown. Any other label shows the firmware row.
				if( strConnectModel.equals(sDemo) ) {
					m_tvDemoText.setText(SettingsStore.getModelName(nModel));
				} else {
					String strVersion;
					// A firmware minor below 10 is printed as two hex digits, and 10 or more as
					// plain decimal. For example, 9 gives "1.09", 10 gives "1.10" and 26 gives
					// "1.26". Below 10, hex and decimal digits match, so the effect is zero
					// padding.
					if( perfDevice.getState().firmwareMinor < 0x0a ) {
						strVersion = String.format("%02x", perfDevice.getState().firmwareMinor);
					} else {
						strVersion = String.valueOf(perfDevice.getState().firmwareMinor);
					}
					m_tvVersionNo.setText("1."+strVersion);
					m_FrameVersionInfo.setVisibility(View.VISIBLE);
				}
			}
			else { //Demo mode
				m_FrameAlertMusicMode.setVisibility(View.GONE);
				nModel = SettingsStore.getSelectedDemoModel(this.getApplicationContext());
				m_tvDemoText.setText(getString(R.string.text_demo, SettingsStore.getModelName(nModel)));

				if( SettingsStore.isSpecialModel(nModel) ) {
					m_FrameBTAuto.setVisibility(View.VISIBLE);
				}
				else {
					m_FrameBTAuto.setVisibility(View.GONE);
				}
			}
		}
		else {
			m_FrameAlertMusicMode.setVisibility(View.GONE);
			nModel = perfDevice.getState().connectedModel;
			m_ImageSpeaker.setConnected(true);
			m_tvConnectDisconnect.setText(R.string.text_disconnect);
			m_tvDemoText.setText(perfDevice.getState().modelLabel);

			String strVersion;
			if( perfDevice.getState().firmwareMinor < 0x0a ) {
				strVersion = String.format("%02x", perfDevice.getState().firmwareMinor);
			}
			else {
				strVersion = String.valueOf(perfDevice.getState().firmwareMinor);
			}
			m_tvVersionNo.setText("1."+strVersion);
			m_FrameVersionInfo.setVisibility(View.VISIBLE);
			// Turns off the select-system row while connected. The demo branch turns it back on
			// and sets its listener again.
			m_FrameSelectSystem.setClickable(false);
			if( SettingsStore.isSpecialModel(nModel) ) {
				m_FrameBTAuto.setVisibility(View.VISIBLE);
			}
			else {
				m_FrameBTAuto.setVisibility(View.GONE);
			}
		}

		//Check Clock Synchronized On/Off
		final boolean bClock;
		// Group A models read the clock-sync setting stored for the connected device address. All
		// other models always show On.
		if ( SettingsStore.isGroupA(nModel) ) {
			bClock = SettingsStore.isClockSyncEnabled(this.getApplicationContext(), perfDevice.getState().connectedAddress);
		} else {
			bClock = true;
		}
		m_tvClockSync.setText(bClock?R.string.text_on:R.string.text_off);

		//Battery status and alert settings
		if( SettingsStore.isLsx70Model(nModel) ) {
			m_FrameBatteryStatus.setVisibility(View.VISIBLE);

			m_FrameAlertBattery.setVisibility(View.VISIBLE);
			final boolean bAlert = SettingsStore.isBatteryAlertEnabled(this.getApplicationContext());		
			m_ChkAlertBattery.setChecked(bAlert);

			refreshBattery();
		}
		else {
			m_FrameBatteryStatus.setVisibility(View.GONE);
			m_FrameAlertBattery.setVisibility(View.GONE);
		}
	}

	private void refreshBattery() {
		// The maximum is set before any progress so that a new level is not clamped to the old
		// maximum. Both use the same scale of 20 per step, e.g. batteryMax 10 gives a maximum of
		// 200, and level (batteryLevel) 3 shows as 60.
		m_ProgBatt.setMax(perfDevice.getState().batteryMax * 20);
		// In demo mode no thread is kept. The progress bar is set straight from the state's
		// battery level.
		if( perfDevice.isDemoMode() ) {
			m_bBattery = false;				//terminate thread
			final int nValue = perfDevice.getState().batteryLevel * 20;
			m_ProgBatt.setProgress(nValue);
		} else {
			if (perfDevice.getState().charging) {		//Now, Charging
				m_bBattery  = true;						//Continue thread
				// Starts a poller only if no thread reference is held, so repeated charging
				// updates do not start a second one.
				if (m_thBattery == null) {
					m_thBattery = new Thread(pollForBatteryLevel);
					m_thBattery.start();
				}
			} else {
				if (m_thBattery != null) {
					m_thBattery = null;
				}
				m_bBattery = false;						//terminate thread
				if (!perfDevice.getState().charging) {
					final int nValue = perfDevice.getState().batteryLevel * 20;
					m_ProgBatt.setProgress(nValue);
				}
			}
			// Each call with a live connection, no charging and battery level 1 shows the alert,
			// provided the alert setting is enabled.
			if( !perfDevice.getState().charging && (perfDevice.getState().batteryLevel == 1) ) {
				if( SettingsStore.isBatteryAlertEnabled(this.getApplicationContext()) ) {
					SettingsStore.showBatteryAlert(this, perfDevice.getState().connectedModel);
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		
		// Most rows must pass m_ClickRateGuard first. The battery-alert row and the version text
		// skip it, so every version tap is counted.
		switch (v.getId()) {
		case R.id.frame_setting_web:
			if( !m_ClickRateGuard.tryAcquire() ) return;
			boolean bOffical = false;
			if(Locale.JAPANESE.toString().equals(Locale.getDefault().getLanguage())) {
				bOffical = true;
			}
			else if(Locale.FRENCH.toString().equals(Locale.getDefault().getLanguage())) {
				bOffical = true;			
			}
			else if(Locale.GERMAN.toString().equals(Locale.getDefault().getLanguage())) {
				bOffical = true;
			}
			else if("es".equals(Locale.getDefault().getLanguage())) {
				bOffical = true;	
			}
			else if("ru".equals(Locale.getDefault().getLanguage())) {
			}
			bOffical = true;	
			
			// Opens the site through an ACTION_VIEW intent, which the system hands to an app that
			// can show the link.
			if( bOffical ) {
				Uri uri = Uri.parse("http://www.audio-maker.example/");
				Intent i = new Intent();
				i.setAction(android.content.Intent.ACTION_VIEW);
				i.setData(uri);
				startActivity(i);		
			}
			break;
		case R.id.set_bluetooth_auto:
			if( !m_ClickRateGuard.tryAcquire() ) return;
			intent = new Intent(this, ConnectSetup.class);
			startActivity(intent);
			break;
		case R.id.set_time_sync:
			if( !m_ClickRateGuard.tryAcquire() ) return;
			intent = new Intent(this, ClockSync.class);
			startActivity(intent);
			break;
		case R.id.frame_select_system:
			if( !m_ClickRateGuard.tryAcquire() ) return;
			// While connected the row does nothing, but the tap still uses up the rate guard.
			if( perfDevice.isDemoMode() ) {
			intent = new Intent(this, AudioSystem.class);
			startActivity(intent);
			}
			break;
			
		case R.id.frame_license:
			if( !m_ClickRateGuard.tryAcquire() ) return;
			showLicense();
			break;
			
		case R.id.frame_connect_disconnect:
			if( !m_ClickRateGuard.tryAcquire() ) return;
			// In demo mode, this opens the device list for a result, which reaches the connector
			// through onActivityResult. With a live connection, it disconnects instead.
			if( perfDevice.isDemoMode() ) {
				intent = new Intent(this, DeviceList.class);
				startActivityForResult(intent, 1);
			} else {
				perfDevice.disconnect(true);
			}
			break;
			
		case R.id.frame_battery_alert:
			// Toggles the box first, so its new state is what gets saved. commit writes the
			// preference synchronously before the case ends.
			m_ChkAlertBattery.toggle();
			final boolean bAlert = m_ChkAlertBattery.isChecked();
			Context context = this.getApplicationContext();
			SharedPreferences preferences = context.getSharedPreferences("file_battery_disp_setting", Context.MODE_PRIVATE);
			SharedPreferences.Editor prefEditor = preferences.edit();
			prefEditor.putBoolean("key_bat_alert_display", bAlert);		// boolean is displayed Battery Alert dialog. 
			prefEditor.commit();
			break;
		case R.id.text_setting_version:
			if( m_nClickVersion < 5 ) {
				m_nClickVersion++;
				return;
			}
			intent = new Intent(this, AndroidDeviceInfo.class);
			startActivity(intent);					
			break;
		}
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	private void showLicense() {
		LayoutInflater inflater = getLayoutInflater();
		final AssetManager am = getResources().getAssets();
		InputStream is = null;
		final StringBuilder buf = new StringBuilder();

		try {
			is = am.open("font/OFL.txt");
			if(is != null){
				BufferedReader reader = new BufferedReader(new InputStreamReader(is));
				try{
					String str;
					while((str = reader.readLine()) != null){
						buf.append(str + "\n");
					}
				}finally{
					reader.close();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		ScrollView sv = new ScrollView(this);

		// Inflated with no parent, then placed inside the ScrollView so long license text can
		// scroll.
		TextView txtView = (TextView) inflater.inflate(R.layout.dialog_text, null);

		txtView.setText(buf.toString());
		
       	txtView.setTextColor(getResources().getColorStateList(R.color.active, null));
		sv.addView(txtView);

		CustomDialog dialog = new CustomDialog();
		dialog.setTitle(getString(R.string.text_license));

       	dialog.setIcon(getResources().getDrawable(R.drawable.ic_dialog_info, null));

		dialog.setContentView(sv);
		dialog.setPositiveText(getString(R.string.text_ok));
		dialog.showDialog(this);
	}

	@Override
	public boolean onCreateOptionsMenu(android.view.Menu menu) {
		// Item id 0 is the value onOptionsItemSelected checks to open the license dialog.
		final  int Menu_License = 0;
		menu.add(0, Menu_License, 0, R.string.text_license).setIcon(
				android.R.drawable.ic_menu_info_details);

		return true;
	}
	
	// Lisence 
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int nID = item.getItemId();
		if(nID == 0) {
			showLicense();
		}
		// Returns true for every item, so all items count as handled even when nothing is done.
		return true;
	}
}
