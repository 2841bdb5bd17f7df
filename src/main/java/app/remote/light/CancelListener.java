/*
 * Forwards a cancel of the dialog to its listener, if one is set, and then dismisses and resets
 * the CustomDialog.
 */
package app.remote.light;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {
    final CustomDialog dialog;

    CancelListener(CustomDialog d) {
        dialog = d;
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        if (dialog.listener != null) {
            dialog.listener.onCancel();
        }
        // Dismissal happens only when a non-null interface is passed; the listener call does not
        // depend on it.
        if (dialogInterface != null) {
            dialog.dismissDialog();
        }
    }
}
