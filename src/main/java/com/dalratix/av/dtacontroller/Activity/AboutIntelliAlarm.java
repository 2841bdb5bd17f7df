/*
 * Shows an about page whose title is the IntelliAlarm about text, while keeping a Bluetooth
 * connector running for as long as the page is open. onCreate builds a DtaController, wraps it in
 * a BluetoothConnector and registers the activity as the connector's refresh listener. The
 * lifecycle callbacks and activity results are passed on to the connector. onUpdate then decides
 * whether the whole app restarts. The back key closes the page with a fade.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.TextView;

import com.dalratix.av.dtacontroller.R;
import app.device.connection.BluetoothConnector;
import app.device.connection.DtaController;
import app.device.connection.RefreshListener;
import app.rate.SettingsStore;
import app.support.AppInfo;

public class AboutIntelliAlarm extends Activity implements RefreshListener
{
    private DtaController deviceSession;
    private BluetoothConnector deviceHelper;
    private TextView titleView;

    /**
     * Outcomes: a demo session does nothing, and a non-wireless model whose stored demo mode is
     * already 0 does nothing. A non-wireless model with a nonzero demo mode has that mode reset to
     * 0 and then restarts the app. A wireless model restarts the app directly.
     */
    @Override
    public void onUpdate()
    {
        if (deviceSession.isDemoMode())
        {
            return;
        }
        if (!SettingsStore.isWirelessModel(deviceSession.getState().connectedModel))
        {
            if (SettingsStore.getDemoMode(this) != 0)
            {
                SettingsStore.setDemoMode(this, 0);
            } else {
                return;
            }
        }
        AppInfo.restartApp(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the connector unfiltered, after the superclass has handled it.
        deviceHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.help_slide);
        titleView = (TextView)findViewById(R.id.txt_title);
        titleView.setText(getString(R.string.text_about_intellialarm));
        // The session must exist before the connector, which takes it in its constructor.
        // Registering the listener is what routes refresh events to onUpdate.
        deviceSession = new DtaController(getApplicationContext());
        deviceHelper = new BluetoothConnector(this, deviceSession);
        deviceHelper.setListener(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        findViewById(android.R.id.content);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                // The fade pair is applied right after finish() so that it replaces the default
                // close transition.
                overridePendingTransition(R.anim.act_close_enter_fade, R.anim.act_close_exit_fade);
                return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Leaving the foreground asks the connector to schedule its timeout; onResume hands
        // control back to it.
        deviceHelper.scheduleTimeout();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        deviceHelper.onResume();
    }
}
