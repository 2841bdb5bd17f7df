/*
 * muteSetting is read from the static state at run time, so the packet carries the value current
 * at that moment, not at construction.
 */
package app.device.connection;

/**
 * Sends one packet built by buildMute from the shared state's muteSetting.
 */
class MuteTask implements Runnable {
    final DtaController controller;

    MuteTask(DtaController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.sendPacket(CommandBuilder.buildMute(DtaController.state.muteSetting));
    }
}
