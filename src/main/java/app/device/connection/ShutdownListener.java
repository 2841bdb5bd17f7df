package app.device.connection;

/**
 * Callback with no arguments, invoked when a shutdown is signalled.
 */
public interface ShutdownListener {
    void onShutdown();
}
