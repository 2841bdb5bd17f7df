/*
 * When run, replaces the SyncTimer's arrow animation set with a new one holding only the timer's
 * blink animation and starts it on the timer's arrow view.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.view.animation.AnimationSet;

class AnimationStarter implements Runnable {

    final SyncTimer timer;

    AnimationStarter(SyncTimer timer) {
        this.timer = timer;
    }

    @Override
    public void run() {
        timer.arrowAnimationSet = new AnimationSet(false);
        timer.arrowAnimationSet.addAnimation(timer.blinkAnimation);
        timer.arrowView.startAnimation(timer.arrowAnimationSet);
    }
}
