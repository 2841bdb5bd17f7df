package com.dalratix.av.dtacontroller.Activity;

/**
 * Redraws the battery bar in a loop while setting.progressRunning is set and the device reports a
 * ready battery.
 */
class ProgressRunner implements Runnable
{
    final Setting setting;

    ProgressRunner(Setting setting)
    {
        this.setting = setting;
    }

    @Override
    public void run()
    {
        while (setting.progressRunning && setting.deviceController.getState().batteryReady
                && setting.deviceController.getState().batteryReady)
        {
            try
            {
                Thread.sleep(400L);
            }
            catch (InterruptedException e)
            {
            }
            Setting.batteryBar.setProgress(0);
            // Each pass sends indices 0 to batteryScale*20-1 to uiHandler, 2 ms apart, so a scale
            // of 5 sends 100 messages. If readiness drops partway, the bar is set once and the
            // pass ends.
            for (int i = 0; i < setting.deviceController.getState().batteryScale * 20; i++)
            {
                if (!setting.deviceController.getState().batteryReady)
                {
                    Setting.setBatteryProgress(setting);
                    break;
                }
                try
                {
                    Thread.sleep(2L);
                }
                catch (InterruptedException e)
                {
                }
                Setting.uiHandler.sendEmptyMessage(i);
            }
        }
    }
}
