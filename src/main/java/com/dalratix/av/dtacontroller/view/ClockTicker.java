package com.dalratix.av.dtacontroller.view;

class ClockTicker implements Runnable {
    final ClockView clockView;

    ClockTicker(ClockView view) {
        this.clockView = view;
    }

    /**
     * refreshClock returns the delay to the next tick. Rescheduling happens only while running.
     */
    public void run() {
        long ticks = ClockView.refreshClock(clockView);
        if (clockView.running) {
            clockView.handler.postDelayed(clockView.ticker, ticks);
        }
    }
}
