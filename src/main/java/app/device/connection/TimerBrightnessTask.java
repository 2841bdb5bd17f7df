/*
 * The value, flag and timestamp it uses are the controller's pendingSource, volumePending and
 * lastVolumeTime, shared with whatever schedules this task. The value is read at run time, so the
 * latest pendingSource is the one sent.
 */
package app.device.connection;

/**
 * Sends the deferred timer brightness for pendingSource, clears volumePending and records the time
 * taken before sending.
 */
class TimerBrightnessTask implements Runnable {
    final DtaController controller;

    TimerBrightnessTask(DtaController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        long currentTime = System.currentTimeMillis();
        controller.sendPacket(CommandBuilder.buildTimerBrightness(controller.pendingSource));
        controller.volumePending = false;
        controller.lastVolumeTime = currentTime;
    }
}
