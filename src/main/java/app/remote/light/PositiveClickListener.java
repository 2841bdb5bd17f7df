/*
 * Forwards a positive-button click to the dialog's listener, if one is set, then always dismisses
 * and resets the dialog.
 */
package app.remote.light;

import android.view.View;

class PositiveClickListener implements View.OnClickListener {
    final CustomDialog dialog;

    PositiveClickListener(CustomDialog d) {
        dialog = d;
    }

    @Override
    public void onClick(View view) {
        if (dialog.listener != null) {
            dialog.listener.onPositive();
        }
        dialog.dismissDialog();
    }
}
