/*
 * Callbacks a CustomDialog reports: positive button, cancel, negative button.
 */
package app.remote.light;

public interface DialogListener {
    void onPositive();

    void onCancel();

    void onNegative();
}
