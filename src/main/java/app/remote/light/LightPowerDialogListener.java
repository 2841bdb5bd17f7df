package app.remote.light;

class LightPowerDialogListener implements DialogListener {
    final MusicFragment owner;
    final CustomDialog dialog;

    LightPowerDialogListener(MusicFragment owner, CustomDialog d) {
        this.owner = owner;
        dialog = d;
    }

    @Override
    public void onPositive() {
        // OK clears musicOn, passes the new value to applyMusicState and sends seek input 1.
        // Every outcome closes the dialog.
        owner.remoteController.getState().musicOn = false;
        owner.applyMusicState(owner.remoteController.getState().musicOn);
        owner.remoteController.onSeekInput(1);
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
