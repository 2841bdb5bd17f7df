/*
 * Wraps one sendRemoteKey call in a Runnable so it can be posted or scheduled; it holds only the
 * controller.
 */
package app.device.connection;

/**
 * Sends the alarm remote key once each time it is run.
 */
class AlarmKeyTask implements Runnable {
    final DtaController controller;

    AlarmKeyTask(DtaController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.sendRemoteKey(RemoteKey.DCP_RMC_KEY_ALARM);
    }
}
