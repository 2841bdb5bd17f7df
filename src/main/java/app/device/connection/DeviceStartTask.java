package app.device.connection;

/**
 * Records lastSeekTime, sends the retryIntervalSeconds packet, then clears seekPending.
 */
class DeviceStartTask implements Runnable {
    final DtaController controller;

    DeviceStartTask(DtaController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        long currentTime = System.currentTimeMillis();
        controller.lastSeekTime = currentTime;
        controller.sendPacket(CommandBuilder.buildSetCode3(DtaController.state.retryIntervalSeconds));
        controller.seekPending = false;
    }
}
