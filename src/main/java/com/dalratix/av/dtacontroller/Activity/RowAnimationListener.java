/*
 * Gates the list's reveal on the end of every row animation. The count is compared with weekList's
 * child count, so each child row must have an animation reporting here, or the list is never
 * shown. Start and repeat events are ignored.
 */
package com.dalratix.av.dtacontroller.Activity;

import android.view.animation.Animation;

/**
 * Counts finished row animations on Alarm. The end of the last animated week row shows the list
 * and resets the count to 0 for the next run.
 */
class RowAnimationListener implements Animation.AnimationListener {
    final Alarm alarm;

    RowAnimationListener(Alarm alarm) {
        this.alarm = alarm;
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        alarm.endedRowAnimations++;
        if (alarm.endedRowAnimations == alarm.weekList.getChildCount()) {
            alarm.updateListVisibility(true);
            alarm.endedRowAnimations = 0;
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }
}
