/*
 * Handles the three outcomes of a Bluetooth prompt dialog. Accepting opens the system Bluetooth
 * settings screen for a result with request code 2. Declining or cancelling switches the
 * connector's service to demo mode and finishes the connection step. Every path dismisses the
 * dialog.
 */
package app.device.connection;

import android.app.Activity;
import android.content.Intent;

import app.remote.light.CustomDialog;
import app.remote.light.DialogListener;

class BluetoothPrompt implements DialogListener
{
    final BluetoothConnector connector;
    final CustomDialog dialog;

    BluetoothPrompt(BluetoothConnector owner, CustomDialog dialog)
    {
        this.connector = owner;
        this.dialog = dialog;
    }

    public void onPositive()
    {
        Intent enableBtIntent = new Intent("android.settings.BLUETOOTH_SETTINGS");

        ((Activity) connector.context).startActivityForResult(enableBtIntent, 2);

        dialog.dismissDialog();
    }

    public void onNegative()
    {
        connector.service.setDemoMode(true);
        dialog.dismissDialog();
        // Demo mode is set before onConnectFinished runs, so the finish step already sees it.
        connector.onConnectFinished();
    }

    public void onCancel()
    {
        connector.service.setDemoMode(true);
        dialog.dismissDialog();
        connector.onConnectFinished();
    }
}
