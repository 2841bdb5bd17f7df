/*
 * Declares a one-method callback that reports a state change and whether it succeeded.
 */
package app.device.connection;

public interface StateListener {
    void onStateChanged(boolean success);
}
