/*
 * Runnable wrapper around controller.disconnect(true). The true flag separates it from the
 * disconnect(false) that DisconnectTask issues through the connector's service.
 */
package app.device.connection;

/**
 * Forces a disconnect each time it is run. Closing the socket fails the pending read, and that
 * lost-link report (message 5) ends a pending connect attempt.
 */
class ForceDisconnectTask implements Runnable {
    final DtaController controller;

    ForceDisconnectTask(DtaController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.disconnect(true);
    }
}
