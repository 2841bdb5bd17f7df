/*
 * Handler that sets the Setting screen's battery progress bar to each message's what value,
 * ignoring messages while the bar is null.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.os.Handler;
import android.os.Message;

final class UiHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        if (Setting.m_ProgBatt == null)
            return;

        Setting.m_ProgBatt.setProgress(msg.what);
    }
}
