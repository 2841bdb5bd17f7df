/*
 * A Runnable that, when run, cancels the wait of the static DtaController.alarmWaitingCallback if
 * one is set; it does not keep its constructor argument.
 */
package app.device.connection;

import com.dalratix.av.dtacontroller.Alarm.ISXB700.AlarmWatingService;

class AlarmWaitTask implements Runnable {
    AlarmWaitTask(DtaController controller) {
    }

    @Override
    public void run() {
        if (DtaController.alarmWaitingCallback != null) {
            ((AlarmWatingService) DtaController.alarmWaitingCallback).cancelWait();
        }
    }
}
