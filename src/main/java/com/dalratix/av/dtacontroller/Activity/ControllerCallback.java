package com.dalratix.av.dtacontroller.Activity;

import android.app.Activity;

import app.remote.light.CustomDialog;
import app.remote.light.DialogListener;

/**
 * Positive and cancel both dismiss the dialog; negative leaves it open.
 */
class ControllerCallback implements DialogListener {
    final CustomDialog controller;

    ControllerCallback(Activity adjust, CustomDialog dialog) {
        controller = dialog;
    }

    @Override
    public void onPositive() {
        controller.dismissDialog();
    }

    @Override
    public void onNegative() {

    }

    @Override
    public void onCancel() {
        controller.dismissDialog();
    }
}
