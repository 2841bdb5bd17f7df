package com.dalratix.av.dtacontroller.view;

/**
 * Posted task that starts one new random animation for a single strip index.
 */
class StripAnimationTask implements Runnable {
    final int index;
    final MoveBackgroundView owner;

    StripAnimationTask(MoveBackgroundView view, int i) {
        owner = view;
        index = i;
    }

    public void run() {
        MoveBackgroundView.animateStrip(owner, index);
    }
}
