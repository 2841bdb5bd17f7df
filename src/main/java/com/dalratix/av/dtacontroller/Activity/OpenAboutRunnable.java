/*
 * Runnable that, when run, starts the AboutIntelliAlarm activity from the IntelliAlarm activity it
 * was given.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.content.Intent;

class OpenAboutRunnable implements Runnable {

    final IntelliAlarm activity;

    OpenAboutRunnable(IntelliAlarm activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        final Intent intent = new Intent(activity, AboutIntelliAlarm.class);
        activity.startActivity(intent);
    }
}
