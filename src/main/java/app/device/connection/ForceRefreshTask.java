package app.device.connection;

import com.dalratix.av.dtacontroller.R;

/**
 * Forces a disconnect each time it is run, and reports it to the error listener so that a
 * pending connect attempt ends.
 */
class ForceRefreshTask implements Runnable {
    final DtaController controller;

    ForceRefreshTask(DtaController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.disconnect(true);
        if (controller.errorListener != null) {
            controller.errorListener.onError(controller.context.getString(R.string.text_can_not_connect_title));
        }
    }
}
