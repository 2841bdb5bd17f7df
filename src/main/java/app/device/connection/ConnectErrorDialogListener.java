/*
 * Button handler for a connection error dialog that reads the connector's package-visible watcher
 * and listener fields. Positive and negative do the same three steps in order: dismiss, re-enable
 * the sync arrows, then notify the listener. Cancel does nothing.
 */
package app.device.connection;

import com.dalratix.av.dtacontroller.Activity.SyncTimer;

import app.remote.light.CustomDialog;
import app.remote.light.DialogListener;

class ConnectErrorDialogListener implements DialogListener
{
    final BluetoothConnector connector;
    final CustomDialog dialog;

    ConnectErrorDialogListener(BluetoothConnector owner, CustomDialog dialog)
    {
        this.connector = owner;
        this.dialog = dialog;
    }

    public void onPositive()
    {
        dialog.dismissDialog();

        // The cast requires any non-null watcher to be a SyncTimer; another type would throw
        // ClassCastException.
        if (connector.watcher != null)
        {
            ((SyncTimer) connector.watcher).updateArrowEnabled();
        }

        if (connector.listener != null)
        {
            // Runs after the dialog is gone, so the listener's refresh happens with the dialog
            // already dismissed.
            connector.listener.onUpdate();
        }
    }

    public void onNegative()
    {
        dialog.dismissDialog();

        if (connector.watcher != null)
        {
            ((SyncTimer) connector.watcher).updateArrowEnabled();
        }

        if (connector.listener != null)
        {
            connector.listener.onUpdate();
        }
    }

    public void onCancel()
    {
    }
}
