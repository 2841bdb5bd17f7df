package app.device.connection;

/**
 * Sends one packet built by buildSetCode4 from the shared state's bootLevel.
 */
class StatusPollTask implements Runnable {
    final DtaController controller;

    StatusPollTask(DtaController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.sendPacket(CommandBuilder.buildSetCode4(DtaController.state.bootLevel));
    }
}
