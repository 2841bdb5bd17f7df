/*
 * Reports the end of a slide's outgoing half: when its animation set finishes, it detaches itself
 * from that set and tells the owner's callback with direction 0.
 */
package com.dalratix.av.dtacontroller.view;

import android.view.animation.Animation;
import android.view.animation.AnimationSet;

class HideAnimationListener implements Animation.AnimationListener {
    final AnimationSet animationSet;
    final TransitionAnimation owner;

    HideAnimationListener(TransitionAnimation transitionAnimation, AnimationSet animationSet) {
        this.owner = transitionAnimation;
        this.animationSet = animationSet;
    }

    public void onAnimationStart(Animation animation) {
    }

    public void onAnimationEnd(Animation animation) {
        // Clearing the listener keeps a later run of the same set from reporting again.
        this.animationSet.setAnimationListener(null);
        this.owner.callback.onSlideComplete(0);
    }

    public void onAnimationRepeat(Animation animation) {
    }
}
