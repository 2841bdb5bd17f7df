/*
 * Deferred sender for light brightness. It reads pendingBrightness when it runs, not when it is
 * built, so several changes made before then go out as one packet with the latest value. The
 * value, flag and timestamp are fields shared with the controller.
 */
package app.device.connection;

/**
 * Sends the deferred packet for pendingBrightness, clears brightnessPending and records the
 * pre-send time.
 */
class LightBrightnessTask implements Runnable {
    final DtaController controller;

    LightBrightnessTask(DtaController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        long currentTime = System.currentTimeMillis();
        controller.sendPacket(CommandBuilder.buildLightBrightness(controller.pendingBrightness));
        controller.brightnessPending = false;
        controller.lastBrightnessTime = currentTime;
    }
}
