package app.device.connection;

/**
 * Forces a disconnect each time it is run.
 */
class ForceRefreshTask implements Runnable {
    final DtaController controller;

    ForceRefreshTask(DtaController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.disconnect(true);
    }
}
