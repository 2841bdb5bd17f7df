/*
 * Deferred volume sender. It reads the static state's volume at run time, sets lastSeekTime before
 * the send and clears seekPending after it.
 */
package app.device.connection;

/**
 * Records lastSeekTime, sends the shared state's volume, then clears seekPending.
 */
class VolumeTask implements Runnable {
    final DtaController controller;

    VolumeTask(DtaController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        long currentTime = System.currentTimeMillis();
        controller.lastSeekTime = currentTime;
        controller.sendPacket(CommandBuilder.buildVolume(DtaController.state.volume));
        controller.seekPending = false;
    }
}
