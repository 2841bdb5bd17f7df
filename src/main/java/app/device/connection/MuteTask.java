package app.device.connection;

/**
 * Sends one packet built by buildSetCode4 from the shared state's bootLevel.
 */
class MuteTask implements Runnable {
    final DtaController controller;

    MuteTask(DtaController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.sendPacket(CommandBuilder.buildSetCode4(DtaController.state.bootLevel));
    }
}
