package com.dalratix.av.dtacontroller.view;

import android.view.View;
import android.view.animation.AnimationSet;

/**
 * Runnable that starts the prepared looping pulse on its transparent view when the posted message
 * is handled.
 */
final class TransparentPulseStarter implements Runnable {
    final AnimationSet animationSet;
    final View view;

    TransparentPulseStarter(View view, AnimationSet animationSet) {
        this.view = view;
        this.animationSet = animationSet;
    }

    public void run() {
        this.view.startAnimation(this.animationSet);
    }
}
