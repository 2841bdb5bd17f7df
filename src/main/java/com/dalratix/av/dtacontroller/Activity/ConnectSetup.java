/*
 * Shows three Bluetooth options for the connected device: automatic connect, automatic disconnect
 * and standby. Each is stored in SettingsStore per connected address and, outside demo mode, sent
 * to the device through DtaController; in demo mode a click only toggles the box. The boxes have
 * no listeners of their own: clicks arrive on their frames. updateView reloads the boxes from the
 * store on resume, on refresh and on each onUpdate.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.TextView;

import app.device.connection.BluetoothConnector;
import app.device.connection.ConnectionHook;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.rate.SettingsStore;
import app.support.AppInfo;

import com.dalratix.av.dtacontroller.R;

public class ConnectSetup extends Activity implements View.OnClickListener, RefreshListener, ConnectionHook {

	private TextView titleText;
	private FrameLayout autoFrame;
	private FrameLayout autoDisFrame;
	private FrameLayout standbyFrame;
	private CheckBox autoCheckBox;
	private CheckBox autoDisCheckBox;
	private CheckBox standbyCheckBox;

    private BluetoothConnector activityHelper;
    private DtaController deviceManager;
	
	private void updateView() {
		if (deviceManager.isDemoMode()) {
			// Only the second demo group with a supporting model keeps this screen open
			if (SettingsStore.getDemoMode(getApplicationContext()) != 2
                    || !SettingsStore.isSpecialModel(SettingsStore.getSelectedDemoModel(getApplicationContext()))) {
				finish();
			}
		} else {
			// Reads each option for the current connected address, so each device shows its own
			// values.
			autoCheckBox.setChecked(SettingsStore.isBluetoothAuto(this, deviceManager.getState().connectedAddress));
			autoDisCheckBox.setChecked(SettingsStore.isBluetoothAutoDisconnect(this, deviceManager.getState().connectedAddress));
			standbyCheckBox.setChecked(SettingsStore.isBluetoothStandby(this, deviceManager.getState().connectedAddress));
		}
	}
	
	/**
	 * Re-reads the stored options into the boxes. Outside demo mode a click does not change a box,
	 * so its new state appears only after updateView runs.
	 */
	public void refresh() {
		updateView();
	}
		
	@Override
	public void onUpdate() {
		// The device still reports demo mode while the stored mode is 0, so this screen closes and
		// the connected flag is cleared.
		if (deviceManager.isDemoMode() && SettingsStore.getDemoMode(getApplicationContext()) == 0) {
			finish();
			SettingsStore.setConnected(this, false);
		} else if (!deviceManager.isDemoMode() || SettingsStore.getDemoMode(getApplicationContext()) != 0) {
            // Otherwise, once the device has left demo mode with a demo selection still stored,
            // the selection is reset to 0 and the app is restarted.
            if (!deviceManager.isDemoMode()) {
                if (SettingsStore.getDemoMode(this) != 0) {
                    SettingsStore.setDemoMode(this, 0);
                    AppInfo.restartApp(this);
                }
            }
        }
		// Runs even after finish(), so the boxes are still refreshed on the closing screen.
		updateView();
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        activityHelper.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.set_bluetooth_auto:
			if (deviceManager.isDemoMode())
				autoCheckBox.toggle();
            else {
                // The new auto value is the inverse of the box, and both flags go out in one
                // sendParameter call; for example, a checked box with auto disconnect stored on
                // sends (0, 1).
                final boolean nextAuto = !autoCheckBox.isChecked();
                final boolean autoDisconnect = SettingsStore.isBluetoothAutoDisconnect(getApplicationContext(), deviceManager.getState().connectedAddress);
                SettingsStore.setBluetoothAuto(getApplicationContext(), deviceManager.getState().connectedAddress, nextAuto);
                deviceManager.sendParameter(nextAuto ? 1 : 0, autoDisconnect ? 1 : 0);
            }
			break;
		case R.id.set_bluetooth_standby:
			if (deviceManager.isDemoMode())
				standbyCheckBox.toggle();
            else {
                // Stores the inverse of the box and sends that same new value as 1 or 0; a checked
                // box stores false and sends 0.
                SettingsStore.setBluetoothStandby(getApplicationContext(), deviceManager.getState().connectedAddress,
                        !standbyCheckBox.isChecked());
                deviceManager.sendIndex(standbyCheckBox.isChecked() ? 0 : 1);
            }
			break;
		case R.id.set_bluetooth_autodis:
			if (deviceManager.isDemoMode())
                autoDisCheckBox.toggle();
			else {
                // Auto connect is read from the store, not from its box, and is paired with the
                // new auto disconnect flag; auto stored on with this box unchecked sends (1, 1).
                final boolean autoConnect = SettingsStore.isBluetoothAuto(getApplicationContext(), deviceManager.getState().connectedAddress);
                final boolean nextAutoDisconnect = !autoDisCheckBox.isChecked();

                SettingsStore.setBluetoothAutoDisconnect(getApplicationContext(), deviceManager.getState().connectedAddress, nextAutoDisconnect);

                deviceManager.sendParameter(autoConnect ? 1 : 0, nextAutoDisconnect ? 1 : 0);
            }
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.connect_setting);
		
		titleText = (TextView)findViewById(R.id.txt_title);
		titleText.setText(getString(R.string.text_bluetooth_setup));
		autoFrame = (FrameLayout)findViewById(R.id.set_bluetooth_auto);
		autoFrame.setOnClickListener(this);
		standbyFrame = (FrameLayout)findViewById(R.id.set_bluetooth_standby);
		standbyFrame.setOnClickListener(this);
		autoDisFrame = (FrameLayout)findViewById(R.id.set_bluetooth_autodis);
		autoDisFrame.setOnClickListener(this);
		autoCheckBox = (CheckBox)findViewById(R.id.chk_bluetooth_auto);
		autoDisCheckBox = (CheckBox)findViewById(R.id.chk_bluetooth_autodis);
		standbyCheckBox = (CheckBox)findViewById(R.id.chk_bluetooth_standby);
		
		deviceManager = new DtaController(getApplicationContext());
		// Registers this screen as the controller's setup hook.
		deviceManager.setSetupListener(this);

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

	
}
