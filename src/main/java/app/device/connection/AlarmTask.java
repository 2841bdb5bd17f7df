package app.device.connection;

/**
 * Sends the alarm remote key once each time it is run.
 */
class AlarmTask implements Runnable {
    final DtaController controller;

    AlarmTask(DtaController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.sendRemoteKey(RemoteKey.DCP_RMC_KEY_ALARM);
    }
}
