package app.remote.light;

class ConfirmDialogListener implements DialogListener {
    final LightFragment fragment;
    final CustomDialog dialog;

    ConfirmDialogListener(LightFragment f, CustomDialog d) {
        fragment = f;
        dialog = d;
    }

    @Override
    public void onPositive() {
        // OK switches lightOn off, refreshes the toggle, then sends command 1. Every outcome
        // closes the dialog.
        fragment.remoteState.getState().lightOn = false;
        fragment.updateToggleState(fragment.remoteState.getState().lightOn);
        LightFragment.notifyRemote(fragment, 1);
        dialog.dismissDialog();
    }

    @Override
    public void onCancel() {
        dialog.dismissDialog();
    }

    @Override
    public void onNegative() {
        dialog.dismissDialog();
    }
}
