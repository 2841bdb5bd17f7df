package com.dalratix.av.dtacontroller.Activity;

/**
 * Redraws the battery bar in a loop while setting.m_bBattery is set and the device reports that
 * it is charging, then leaves it at the battery level.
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
        while (setting.m_bBattery && setting.perfDevice.getState().charging
                && setting.perfDevice.getState().charging)
        {
            try
            {
                Thread.sleep(400L);
            }
            catch (InterruptedException e)
            {
            }
            Setting.m_ProgBatt.setProgress(0);
            // Each pass sends indices 0 to batteryMax*20-1 to uiHandler, 2 ms apart, so a limit
            // of 10 sends 200 messages. If charging stops partway, the bar is set once and the
            // pass ends.
            for (int i = 0; i < setting.perfDevice.getState().batteryMax * 20; i++)
            {
                if (!setting.perfDevice.getState().charging)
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
        Setting.setBatteryProgress(setting);
    }
}
