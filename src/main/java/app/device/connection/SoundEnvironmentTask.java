/*
 * Deferred sender for the sound environment. It reads the three pending values together at run
 * time, so the packet reflects the latest position, distance and wall set before it ran. Unlike
 * LightBrightnessTask, the timestamp field is written before the send.
 */
package app.device.connection;

/**
 * Records lastPositionTime, sends the pending position, distance and wall values, then clears
 * positionPending.
 */
class SoundEnvironmentTask implements Runnable {
    final DtaController controller;

    SoundEnvironmentTask(DtaController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        long currentTime = System.currentTimeMillis();
        controller.lastPositionTime = currentTime;
        controller.sendPacket(CommandBuilder.buildSoundEnvironment(controller.pendingPosition, controller.pendingDistance, controller.pendingWall));
        controller.positionPending = false;
    }
}
