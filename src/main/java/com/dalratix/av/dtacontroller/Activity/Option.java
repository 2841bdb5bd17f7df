/*
 * Options screen that shows the connected device's power and sleep-timer state and sends power and
 * sleep keys to it. onCreate binds the views and builds a DtaController and a BluetoothConnector
 * that both report back to this activity. The connector is told about resume and pause and gets
 * every activity result. Each state update may restart the app, depending on the model and the
 * stored demo setting, and then redraws the power icon.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import app.support.AppInfo;
import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.device.connection.RemoteAction;
import app.device.connection.RemoteKey;
import app.rate.SettingsStore;

import com.dalratix.av.dtacontroller.R;

public class Option extends Activity implements View.OnClickListener, RefreshListener, RemoteAction {

    private DtaController remote;
    private BluetoothConnector connector;
    private TextView titleView;
    private TextView sleepValue;
    private View powerButton;
    private ImageView powerIcon;
    private View sleepButton;

    /**
     * Outside demo mode, a wireless model always restarts the app. A non-wireless model restarts
     * it only while a nonzero demo setting is stored, and that setting is reset to 0 first. In
     * demo mode no restart is checked, and the icon is redrawn in every case.
     */
    @Override
    public void onUpdate() {
        if (!remote.isDemoMode()) {
            if (!SettingsStore.isWirelessModel(remote.getState().connectedModel)) {
                if (!SettingsStore.isWirelessModel(remote.getState().connectedModel)
                        && SettingsStore.getDemoMode(this) != 0) {
                    SettingsStore.setDemoMode(this, 0);
                    AppInfo.restartApp(this);
                }
            } else {
                AppInfo.restartApp(this);
            }
        }
        updatePowerIcon();
    }

    /**
     * The icon shows on only when music is on and, in demo mode, the stored demo setting is also
     * 0. For example, demo mode with setting 2 and music on still shows off.
     */
    public void updatePowerIcon() {
        if (remote.isDemoMode()) {
            // While a demo is running the icon is shown as off
            if (SettingsStore.getDemoMode(getApplicationContext()) != 0 || !remote.getState().musicOn) {
                powerIcon.setImageResource(R.drawable.nav_power_off);
            } else {
                powerIcon.setImageResource(R.drawable.nav_power_on);
            }
        } else if (remote.getState().musicOn) {
            powerIcon.setImageResource(R.drawable.nav_power_on);
        } else {
            powerIcon.setImageResource(R.drawable.nav_power_off);
        }
    }

    /**
     * The exact values 30, 60, 90 and 120 are tested first, so model 5 with sleep 60 still shows
     * the 60 label. A negative value blanks the label, as does model 5 when isTargetModel is true.
     * Any other value, such as 0 or 45, shows the off text.
     */
    public void updateSleepText() {
        int sleep = remote.getState().sleepTime;

        if (sleep == 30) {
            sleepValue.setText(R.string.text_sleep_30);
        } else if (sleep == 60) {
            sleepValue.setText(R.string.text_sleep_60);
        } else if (sleep == 90) {
            sleepValue.setText(R.string.text_sleep_90);
        } else if (sleep == 120) {
            sleepValue.setText(R.string.text_sleep_120);
        } else if (sleep < 0
                || remote.getState().connectedModel == 5 && remote.isTargetModel()) {
            sleepValue.setText("");
        } else {
            sleepValue.setText(R.string.text_sleep_off);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        connector.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * No view changes here; the power icon is redrawn only when the controller next calls
     * onUpdate.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_option_power:
                remote.sendRemoteKey(RemoteKey.DCP_RMC_KEY_POWER);
                break;
            case R.id.btn_option_sleep:
                remote.sendRemoteKey(RemoteKey.DCP_RMC_KEY_SNOOZE_SLEEP);
                break;
            default:
                break;
        }
    }

    /**
     * The views are bound before the controller and connector are built, because the onUpdate
     * callback reaches powerIcon through updatePowerIcon.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.option);

        titleView = (TextView) findViewById(R.id.txt_title);
        titleView.setText(getString(R.string.text_option));
        powerButton = (FrameLayout) findViewById(R.id.btn_option_power);
        powerButton.setOnClickListener(this);

        powerIcon = (ImageView) findViewById(R.id.img_power);

        sleepButton = (FrameLayout) findViewById(R.id.btn_option_sleep);
        sleepButton.setOnClickListener(this);
        sleepValue = (TextView) findViewById(R.id.text_option_sleep_value);

        remote = new DtaController(getApplicationContext());
        remote.setOptionListener(this);
        connector = new BluetoothConnector(this, remote);
        connector.setListener(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        findViewById(android.R.id.content);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the connector's onResume in onResume.
        connector.scheduleTimeout();
    }

    /**
     * Redraws both labels from the controller's current state. This is the only place the sleep
     * label is updated.
     */
    @Override
    protected void onResume() {
        super.onResume();
        connector.onResume();
        updatePowerIcon();
        updateSleepText();
    }
}
