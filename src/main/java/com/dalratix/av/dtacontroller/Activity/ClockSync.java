/*
 * Shows clock sync controls for the connected device or the selected demo model. Tapping the sync
 * frame sends the clock through DtaController, with or without weekday depending on the model.
 * Tapping the settings frame toggles a checkbox whose listener stores the sync choice per
 * connected address in SettingsStore. updateView picks which controls show; it runs on resume and
 * on each onUpdate from BluetoothConnector. Battery updates may raise an alert.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.device.connection.BluetoothConnector;
import app.device.connection.ConnectionSettings;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.device.connection.BatteryListener;
import app.rate.SettingsStore;
import app.support.AppInfo;

import com.dalratix.av.dtacontroller.R;

public class ClockSync extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, RefreshListener, BatteryListener {
	private TextView titleText;
	private FrameLayout nowSyncFrame;
	private FrameLayout syncSettingFrame;
	private CheckBox syncCheckBox;
	private TextView clockSyncOnText;
    private TextView lastSyncText;
    private TextView syncCountText;

    private BluetoothConnector activityHelper;
    private DtaController deviceManager;
		
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.frame_now_sync:

            // Models 1 to 5, 7 and 8 get the clock without weekday; any other code, including
            // unknown ones, gets it with weekday.
            boolean withWeekday = true;

            final int model = deviceManager.getState().connectedModel;
            switch (model) {
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                case 7:
                case 8:
                    withWeekday = false;
                    break;
            }

            if (withWeekday)
                deviceManager.sendClockWithWeekday();
            else {
                deviceManager.sendClock();
                // Only this branch changes the visibility of the count and last sync texts, hiding
                // them while ConnectionSettings.defaultText is empty.
                final int visibility = ConnectionSettings.defaultText.equals("") ? View.GONE : View.VISIBLE;
                syncCountText.setVisibility(visibility);
                lastSyncText.setVisibility(visibility);
            }

            // Runs on both branches, so the last sync text mirrors defaultText after either send.
            lastSyncText.setText(ConnectionSettings.defaultText);

			break;
		case R.id.frame_sync_setting:
			// setChecked fires onCheckedChanged when the state changes, and that listener stores
			// the new value.
			syncCheckBox.setChecked(!syncCheckBox.isChecked());
			break;
		default:
			break;
		}
	}
	
	private void updateView() {
        int model;
        // In demo mode the model comes from the stored demo selection, and the sync-now controls
        // are hidden.
        if (deviceManager.isDemoMode()) {
            nowSyncFrame.setVisibility(View.GONE);
            syncCountText.setVisibility(View.GONE);
            lastSyncText.setVisibility(View.GONE);
            model = SettingsStore.getSelectedDemoModel(getApplicationContext());
        } else {
            nowSyncFrame.setVisibility(View.VISIBLE);
            lastSyncText.setText(ConnectionSettings.defaultText);
            final int visibility = ConnectionSettings.defaultText.equals("") ? View.GONE : View.VISIBLE;
            syncCountText.setVisibility(visibility);
            lastSyncText.setVisibility(visibility);
            model = deviceManager.getState().connectedModel;
        }
        // Models outside group A hide the checkbox, make the settings frame unclickable, and show
        // clockSyncOnText instead.
        if (!SettingsStore.isGroupA(model)) {
            syncCheckBox.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.text_system)).setGravity(Gravity.BOTTOM);
            syncSettingFrame.setClickable(false);
            clockSyncOnText.setVisibility(View.VISIBLE);
        }
        else {
            syncCheckBox.setVisibility(View.VISIBLE);
            ((TextView)findViewById(R.id.text_system)).setGravity(Gravity.CENTER_VERTICAL);
            syncSettingFrame.setClickable(true);
            clockSyncOnText.setVisibility(View.GONE);
        }
		// The stored value is keyed by the connected address; if this changes the box,
		// onCheckedChanged writes the same value back for that address.
		syncCheckBox.setChecked(SettingsStore.isClockSyncEnabled(getApplicationContext(), deviceManager.getState().connectedAddress));
	}
	
	@Override
	public void onUpdate() {
        // If the device has left demo mode while a demo selection is still stored, the selection
        // is cleared and the app is restarted before the redraw.
        if (!deviceManager.isDemoMode()) {
            if (SettingsStore.getDemoMode(this) != 0) {
                SettingsStore.setDemoMode(this, 0);
                AppInfo.restartApp(this);
            }
        }
		updateView();
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Passes every result on to the connector after the default handling.
        activityHelper.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.checkBox_setting_sync:
			// Saved under the address current at the time of the change, so each device keeps its
			// own setting.
			SettingsStore.setClockSync(getApplicationContext(), deviceManager.getState().connectedAddress, isChecked);
		break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sync_clock);
		
		titleText = (TextView)findViewById(R.id.txt_title);
		titleText.setText(getString(R.string.text_clock_sync));
		nowSyncFrame = (FrameLayout)findViewById(R.id.frame_now_sync);
		nowSyncFrame.setOnClickListener(this);
		syncSettingFrame = (FrameLayout)findViewById(R.id.frame_sync_setting);
		syncSettingFrame.setOnClickListener(this);
		syncCheckBox = (CheckBox)findViewById(R.id.checkBox_setting_sync);
		syncCheckBox.setOnCheckedChangeListener(this);
		clockSyncOnText = (TextView)findViewById(R.id.text_setting_clocksync_on);
        lastSyncText = (TextView)findViewById(R.id.text_last_sync);
        syncCountText = (TextView)findViewById(R.id.text_syncs);

        deviceManager = new DtaController(getApplicationContext());
        // Registers this screen for battery updates, which arrive in onBatteryChanged.
        deviceManager.setBatteryListener(this);

        activityHelper = new BluetoothConnector(this, deviceManager);
        activityHelper.setListener(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		activityHelper.scheduleTimeout();
    }
	
	@Override
	protected void onResume() {
		super.onResume();

        activityHelper.onResume();
		updateView();
	}
	
	@Override
	public void onBatteryChanged() {
        final ConnectionSettings state = deviceManager.getState();

		// The alert needs all three: not charging, battery level exactly 1, and the user's battery
		// alert setting on.
		if (!state.charging
                && state.batteryLevel == 1
                && (SettingsStore.isBatteryAlertEnabled(getApplicationContext()))) {
            // The alert uses the connected model from the device state.
            SettingsStore.showBatteryAlert(this, deviceManager.getState().connectedModel);
		}
	}
}
