/*
 * Starting from a count of 0, the first three runs resend controller.lastPacket with a 3000 ms
 * timeout and count up; the fourth run resets retryCount and calls handleSendFailure.
 */
package app.device.connection;

class RetryTask implements Runnable {
    final DtaController controller;

    RetryTask(DtaController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (controller.retryCount < 3) {
            controller.sendWithTimeout(controller.lastPacket, 3000);
            controller.retryCount++;
        } else {
            controller.retryCount = 0;
            DtaController.handleSendFailure(controller);
        }
    }
}
