/*
 * DialogListener for dialogs that only need closing; the activity argument is accepted but not
 * kept.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.app.Activity;

import app.remote.light.CustomDialog;
import app.remote.light.DialogListener;

/**
 * Positive and cancel both dismiss the dialog; negative leaves it open.
 */
class DismissDialogListener implements DialogListener {
    final CustomDialog dialog;

    DismissDialogListener(Activity activity, CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onPositive() {
        dialog.dismissDialog();
    }

    @Override
    public void onNegative() {

    }

    @Override
    public void onCancel() {
        dialog.dismissDialog();
    }
}
